/*
 * Keeps system definitions fetched from a repository in memory so an editor reuses one copy per
 * handle or UUID instead of asking the server again. Each lookup creates the backing map on first
 * use and checks it. Only on a miss does it call a client library of the repository given at
 * construction. A non-null result from a single lookup is stored under the key it was requested
 * by, and clear empties the map so later lookups fetch again.
 */
package com.ibm.team.enterprise.internal.definitions.ui.editors;

import com.ibm.team.enterprise.internal.definitions.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EditorSystemDefinitionCache implements ISystemDefinitionCache
{
    private ITeamRepository fRepository;
    /**
     * Created lazily by the first lookup and null until then, which is why clear checks for null
     * before clearing.
     */
    private ItemHandleAwareHashMap fEditorCache;

    /**
     * Constructs a SystemDefinitionCache
     * @param repository containing the SystemDefinitions
     */
    public EditorSystemDefinitionCache(ITeamRepository repository)
    {
        fRepository = repository;
    }

    @Override
    public ISystemDefinition getSystemDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        if (fEditorCache == null)
        {
            fEditorCache = new ItemHandleAwareHashMap();
        }
        // Keyed by the handle passed in. A null here means the handle was never fetched or its
        // earlier fetch gave null, and both cases go to the server.
        ISystemDefinition def = (ISystemDefinition) fEditorCache.get(handle);
        if (def == null)
        {
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fRepository);
            // Fetches the complete definition. A null result is not stored, so a handle that
            // yields nothing is fetched again on each call.
            def = client.fetchSystemDefinitionComplete(handle, true, monitor);
            if (def != null)
            {
                fEditorCache.put(handle, def);
            }
        }        
        return def;
    }

    @Override
    public com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition getSystemDefinition(UUID uuid, String type, IProgressMonitor monitor) throws TeamRepositoryException
    {
        if (fEditorCache == null)
        {
            fEditorCache = new ItemHandleAwareHashMap();
        }
        // Shares the map with the handle overload, but the key here is the UUID itself.
        com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition def = (com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition) fEditorCache.get(uuid);
        if (def == null)
        {
            ISystemDefinitionClient client = (ISystemDefinitionClient) fRepository.getClientLibrary(ISystemDefinitionClient.class);
            // Any type not named here is fetched as a resource definition.
            if ("languagedefinition".equals(type)) //$NON-NLS-1$
            {
                def = client.getLanguageDefinition(uuid, monitor);
            }
            else if ("translator".equals(type)) //$NON-NLS-1$
            {
                def = client.getTranslator(uuid, monitor);
            }
            else if ("searchpath".equals(type)) //$NON-NLS-1$
            {
                def = client.getSearchPath(uuid, monitor);
            }
            else
            {
                def = client.getResourceDefinition(uuid, monitor);
            }
            if (def != null)
            {
                fEditorCache.put(uuid, def);
            }
        }
        return def;
    }

    @Override
    public void clear()
    {
        if (fEditorCache != null)
        {
            fEditorCache.clear();
        }
        
    }
    
    @Override
    public List<ISystemDefinition> getSystemDefinitions(List<ISystemDefinitionHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException
{
    if (fEditorCache == null)
    {
        fEditorCache = new ItemHandleAwareHashMap();
    }
    // The result holds cache hits first, in the order of the handles, followed by whatever the
    // server returns for the misses. Positions therefore do not line up with handles when some
    // handles were missing from the cache.
    List<ISystemDefinition> result = new ArrayList<ISystemDefinition>();
    List<ISystemDefinitionHandle> toFetch = new ArrayList<ISystemDefinitionHandle>();
    
    //look in the cache to see which ones we have to actually fetch
    for (int i=0; i<handles.size(); i++)
    {
        ISystemDefinition def = (ISystemDefinition) fEditorCache.get(handles.get(i));
        if (def == null)
        {
            toFetch.add(handles.get(i));
        }
        else
        {
            result.add(def);
        }
    }

    // Skips the server round trip when every handle was found in the cache. An empty handles list
    // returns an empty list.
    if (!toFetch.isEmpty())
    {
        // fetch from server
        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fRepository);                
        // All misses are fetched in one call rather than one call per handle.
        List<ISystemDefinition> defs = client.fetchSystemDefinitionsComplete(toFetch, true, monitor);
        result.addAll(defs);
    }

    return  result;
}


}
