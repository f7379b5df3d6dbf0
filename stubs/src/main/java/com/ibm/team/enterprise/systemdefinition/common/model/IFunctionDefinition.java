// Stand-in for the team platform: one kind of system definition item.
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.client.internal.ItemType;
import com.ibm.team.repository.common.IItemType;

public interface IFunctionDefinition extends ISystemDefinition {

    IItemType ITEM_TYPE = new ItemType("FunctionDefinition"); //$NON-NLS-1$
}
