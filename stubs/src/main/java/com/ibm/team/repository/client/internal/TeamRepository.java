// Stand-in for the team platform: one repository of the data file, with its project areas, team
// areas, system definitions and mappings.
package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamRepository implements ITeamRepository, IItemManager {

    private final String name;
    private final String uri;
    final List<Item> items = new ArrayList<Item>();
    final SystemDefinitionStore store;

    TeamRepository(String name, String uri, boolean mappingPermission) {
        this.name = name;
        this.uri = uri;
        this.store = new SystemDefinitionStore(mappingPermission);
    }

    public String getName() {
        return name;
    }

    public String getRepositoryURI() {
        return uri;
    }

    public IItemManager itemManager() {
        return this;
    }

    public Object getClientLibrary(Class<?> clientInterface) {
        return clientInterface.isInstance(store) ? store : null;
    }

    public List getKnownSharedItems(IItemType type) {
        List<Item> known = new ArrayList<Item>();
        for (Item item : items) {
            if (item.itemType == type)
                known.add(item);
        }
        return known;
    }

    /**
     * The flags and the monitor are ignored in this stub: each call reads the items loaded from
     * the data file, with no request to a server.
     */
    public List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) {
        List<Item> fetched = new ArrayList<Item>(handles.size());
        for (Object handle : handles)
            fetched.add(find((IItemHandle) handle));
        return fetched;
    }

    public Object fetchCompleteItem(IItemHandle handle, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        Item item = find(handle);
        if (item == null)
            throw new TeamRepositoryException("No item with the id " + handle.getItemId() + " in " + name); //$NON-NLS-1$ //$NON-NLS-2$
        return item;
    }

    private Item find(IItemHandle handle) {
        for (Item item : items) {
            if (item.itemId.equals(handle.getItemId()))
                return item;
        }
        return null;
    }
}
