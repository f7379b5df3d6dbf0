/*
 * Tree node for the system definitions category in the enterprise extensions domain view. It
 * supplies a fixed icon, a label and an operation id. Its context menu is filled by a
 * SystemDefinitionsDomainActionHelper built from the workbench site of the domain's part, followed
 * by the superclass's own contributions.
 */
package com.ibm.team.enterprise.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class SystemDefinitionsNode extends AbstractEnterpriseExtensionsNode {

	@Override
	public Image getIcon() {
		return DefUIPlugin.getImage("icons/obj16/system_definitions_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Messages.System_Definitions_label;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode#getOperationIds()
	 */
	@Override
	protected String[] getOperationIds() {
		return new String[]{ "com.ibm.teamz.langdef.systemDefinitionsNode" }; //$NON-NLS-1$
	}
	
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode#contributeContextMenuActions(org.eclipse.jface.action.IMenuManager, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection){
        // With an empty selection neither the helper's nor the superclass's actions are added.
        if (selection.isEmpty())
            return;

        // The helper's actions are added before the superclass contributes, so they come first
        // within shared groups.
        SystemDefinitionsDomainActionHelper helper = new SystemDefinitionsDomainActionHelper(menuManager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        helper.contributeActions();
        
        super.contributeContextMenuActions(menuManager, selection);
    }

}
