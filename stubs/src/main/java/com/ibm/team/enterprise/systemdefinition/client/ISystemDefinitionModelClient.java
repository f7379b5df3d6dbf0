// Stand-in for the team platform: finds and fetches system definition items by item type.
package com.ibm.team.enterprise.systemdefinition.client;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISystemDefinitionModelClient {

    boolean hasSystemDefinitions(IProjectAreaHandle projectArea, IItemType type, int maxResults, boolean includeArchived,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * @param projectArea the project area that holds the definitions, or null for every one
     * @param maxResults the most definitions to return, or -1 for all
     * @param properties the properties to fetch, or null for the complete items
     */
    List<ISystemDefinition> findSystemDefinitions(IItemType type, IProjectAreaHandle projectArea, int maxResults,
            boolean includeArchived, List<String> properties, IProgressMonitor monitor) throws TeamRepositoryException;

    /** @param refresh whether to read the item again rather than from a client cache */
    ISystemDefinition fetchSystemDefinitionComplete(ISystemDefinitionHandle handle, boolean refresh, IProgressMonitor monitor)
            throws TeamRepositoryException;

    List<ISystemDefinition> fetchSystemDefinitionsComplete(List<ISystemDefinitionHandle> handles, boolean refresh,
            IProgressMonitor monitor) throws TeamRepositoryException;
}
