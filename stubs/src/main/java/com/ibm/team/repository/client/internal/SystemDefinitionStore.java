// Stand-in for the team platform: the system definitions of one repository of the data file and
// its mappings, served through both definition APIs and the mapping API. Mappings are kept in
// memory as long as the workbench runs.
package com.ibm.team.repository.client.internal;

import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMapping;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

class SystemDefinitionStore implements ISystemDefinitionModelClient, ISystemDefinitionClient, ISystemDefinitionMappingClient {

    final List<ModelDefinition> definitions = new ArrayList<ModelDefinition>();
    private final Map<String, ISystemDefinitionMapping> mappings = new HashMap<String, ISystemDefinitionMapping>();
    private final boolean mappingPermission;

    SystemDefinitionStore(boolean mappingPermission) {
        this.mappingPermission = mappingPermission;
    }

    private List<ModelDefinition> find(UUID projectAreaId, String platform, String type, int maxResults, boolean includeArchived) {
        List<ModelDefinition> found = new ArrayList<ModelDefinition>();
        for (ModelDefinition definition : definitions) {
            if ((projectAreaId == null || projectAreaId.equals(definition.projectArea.itemId))
                    && (platform == null || platform.equals(definition.platform))
                    && (type == null || type.equals(definition.type))
                    && (includeArchived || !definition.archived)
                    && (maxResults < 0 || found.size() < maxResults))
                found.add(definition);
        }
        return found;
    }

    private ModelDefinition get(UUID uuid, String type) throws TeamRepositoryException {
        for (ModelDefinition definition : definitions) {
            if (definition.itemId.equals(uuid) && (type == null || type.equals(definition.type)))
                return definition;
        }
        throw new TeamRepositoryException("No " + (type == null ? "system definition" : type) + " with the uuid " + uuid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static String name(Platform platform) {
        return platform == null ? null : platform.name();
    }

    private static UUID id(IItemHandle handle) {
        return handle == null ? null : handle.getItemId();
    }

    // The item type based API

    public boolean hasSystemDefinitions(IProjectAreaHandle projectArea, IItemType type, int maxResults, boolean includeArchived,
            IProgressMonitor monitor) {
        return !find(id(projectArea), null, ModelDefinition.typeName(type), maxResults, includeArchived).isEmpty();
    }

    /**
     * The properties list and the monitor are ignored in this stub: each matching definition comes
     * whole from the list in memory, with no request to a server.
     */
    public List<ISystemDefinition> findSystemDefinitions(IItemType type, IProjectAreaHandle projectArea, int maxResults,
            boolean includeArchived, List<String> properties, IProgressMonitor monitor) {
        return new ArrayList<ISystemDefinition>(find(id(projectArea), null, ModelDefinition.typeName(type), maxResults, includeArchived));
    }

    /**
     * The refresh flag is ignored here: the definition always comes from the list loaded from the
     * data file and is never fetched again from a server.
     */
    public ISystemDefinition fetchSystemDefinitionComplete(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle handle,
            boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        return get(handle.getItemId(), null);
    }

    public List<ISystemDefinition> fetchSystemDefinitionsComplete(List<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle> handles,
            boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        List<ISystemDefinition> fetched = new ArrayList<ISystemDefinition>(handles.size());
        for (com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle handle : handles)
            fetched.add(get(handle.getItemId(), null));
        return fetched;
    }

    // The platform-based API

    public boolean hasSystemDefinitions(UUID projectAreaId, Platform platform, String type, int maxResults, boolean includeArchived,
            IProgressMonitor monitor) {
        return !find(projectAreaId, name(platform), type, maxResults, includeArchived).isEmpty();
    }

    public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(UUID projectAreaId, Platform platform, String type,
            IProgressMonitor monitor) {
        List<ISystemDefinitionHandle> handles = new ArrayList<ISystemDefinitionHandle>();
        for (ModelDefinition definition : find(projectAreaId, name(platform), type, -1, true))
            handles.add(new SystemDefinitionHandle(definition.itemId, definition.name, Platform.valueOf(definition.platform),
                    definition.type, definition.projectArea.itemId, definition.archived));
        return handles;
    }

    public IResourceDefinition getResourceDefinition(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IResourceDefinition) CommonDefinition.of(get(uuid, "resourcedefinition")); //$NON-NLS-1$
    }

    public com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition getLanguageDefinition(UUID uuid, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return CommonDefinition.of(get(uuid, "languagedefinition")); //$NON-NLS-1$
    }

    public com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition getTranslator(UUID uuid, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return CommonDefinition.of(get(uuid, "translator")); //$NON-NLS-1$
    }

    public com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition getSearchPath(UUID uuid, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return CommonDefinition.of(get(uuid, "searchpath")); //$NON-NLS-1$
    }

    // The mappings

    public ISystemDefinitionMapping getSystemDefinitionMapping(IItemType type, IProgressMonitor monitor) {
        return getSystemDefinitionMapping(type.getName(), monitor);
    }

    public synchronized ISystemDefinitionMapping getSystemDefinitionMapping(String typeName, IProgressMonitor monitor) {
        ISystemDefinitionMapping stored = mappings.get(typeName);
        return stored != null ? copy(stored) : new SystemDefinitionMapping(typeName);
    }

    public synchronized void save(ISystemDefinitionMapping mapping, IProgressMonitor monitor) throws TeamRepositoryException {
        if (!mappingPermission)
            throw new TeamRepositoryException("You are not permitted to change the system definition mappings of this repository."); //$NON-NLS-1$
        mappings.put(mapping.getType(), copy(mapping));
    }

    public boolean hasPermission() {
        return mappingPermission;
    }

    private static ISystemDefinitionMapping copy(ISystemDefinitionMapping mapping) {
        SystemDefinitionMapping copy = new SystemDefinitionMapping(mapping.getType());
        for (ISystemDefinitionMappingPair pair : mapping.getPairs())
            copy.addPair(new SystemDefinitionMappingPair(pair.getSrcUUID(), pair.getSrcName(), pair.getTargetUUID(), pair.getTargetName()));
        return copy;
    }
}
