// Stand-in for the team platform: a project area of a repository.
package com.ibm.team.process.common;

import com.ibm.team.repository.client.internal.ItemType;
import com.ibm.team.repository.common.IItemType;

public interface IProjectArea extends IProjectAreaHandle {

    IItemType ITEM_TYPE = new ItemType("ProjectArea"); //$NON-NLS-1$

    String getName();

    boolean isArchived();
}
