// Stand-in for the team platform: contributes the actions for a selection of team artifacts
// nodes to their context menu. The host's own actions are not rebuilt: the base adds none.
package com.ibm.team.enterprise.internal.common.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;

public class EnterpriseExtensionsDomainActionHelper {

    protected IMenuManager fMenuManager;
    protected IStructuredSelection fSelection;
    protected IWorkbenchPartSite fPartSite;

    public EnterpriseExtensionsDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection, IWorkbenchPartSite site) {
        fMenuManager = menuManager;
        fSelection = selection;
        fPartSite = site;
    }

    public void contributeActions() {
    }
}
