// Stand-in for the team platform: reads and stores the system definition mappings of a repository.
package com.ibm.team.enterprise.systemdefinition.client.mapping;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISystemDefinitionMappingClient {

    /** @return a copy of the stored mapping of the type; one without pairs when none is stored */
    ISystemDefinitionMapping getSystemDefinitionMapping(IItemType type, IProgressMonitor monitor) throws TeamRepositoryException;

    ISystemDefinitionMapping getSystemDefinitionMapping(String typeName, IProgressMonitor monitor) throws TeamRepositoryException;

    /** Stores a copy of the mapping; throws when the user may not change mappings. */
    void save(ISystemDefinitionMapping mapping, IProgressMonitor monitor) throws TeamRepositoryException;

    /** @return whether the user may change the mappings */
    boolean hasPermission();
}
