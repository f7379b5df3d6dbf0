// Stand-in for the team platform: a team area inside a project area.
package com.ibm.team.process.common;

import com.ibm.team.repository.client.internal.ItemType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

public interface ITeamArea extends IItemHandle {

    IItemType ITEM_TYPE = new ItemType("TeamArea"); //$NON-NLS-1$

    String getName();

    IProjectAreaHandle getProjectArea();
}
