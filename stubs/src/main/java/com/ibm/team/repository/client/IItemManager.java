// Stand-in for the team platform: reads the items of a repository.
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IItemManager {

    /** @return handles of the items of the type that the repository shares */
    List getKnownSharedItems(IItemType type);

    /** @return the items of the handles, in their order; null for an item that is gone */
    List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

    Object fetchCompleteItem(IItemHandle handle, int flags, IProgressMonitor monitor) throws TeamRepositoryException;
}
