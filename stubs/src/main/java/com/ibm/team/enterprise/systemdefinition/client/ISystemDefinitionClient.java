// Stand-in for the team platform: system definitions by platform and type name
// ("resourcedefinition", "languagedefinition", "translator", "searchpath", ...).
package com.ibm.team.enterprise.systemdefinition.client;

import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISystemDefinitionClient {

    /** A null platform or type matches every one. */
    boolean hasSystemDefinitions(UUID projectAreaId, Platform platform, String type, int maxResults, boolean includeArchived,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** @return handles of the definitions of the project area, archived ones included */
    List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(UUID projectAreaId, Platform platform, String type,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** The getters throw when no definition of their type has that uuid. */
    IResourceDefinition getResourceDefinition(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException;

    ISystemDefinition getLanguageDefinition(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException;

    ISystemDefinition getTranslator(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException;

    ISystemDefinition getSearchPath(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException;
}
