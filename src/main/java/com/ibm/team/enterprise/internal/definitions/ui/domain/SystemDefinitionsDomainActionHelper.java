/*
 * Puts an "edit system definition mapping" action on a context menu when exactly one domain node
 * is selected. contributeActions first lets the superclass add its actions. It then works out the
 * project area behind the node's subtree and appends a single action to the open group. When that
 * action runs, it opens the mapping editor on the repository the project area handle came from.
 */
package com.ibm.team.enterprise.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainActionHelper;
import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.editors.SystemDefinitionMappingEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class SystemDefinitionsDomainActionHelper extends EnterpriseExtensionsDomainActionHelper {

    public SystemDefinitionsDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection, IWorkbenchPartSite site) {
        super(menuManager, selection, site);
    }

    public void contributeActions() {
        // The superclass contributes its actions before the empty check, so an empty selection
        // still gets those base actions.
        super.contributeActions();

        if (fSelection.isEmpty())
            return;

        Object selectedElement = fSelection.getFirstElement();
        // Multi-selections and elements that are not enterprise extension nodes get no mapping
        // action.
        if (fSelection.size() == 1 && selectedElement instanceof AbstractEnterpriseExtensionsNode) {

            // add the edit mapping action
            Object categoryElement = ((AbstractEnterpriseExtensionsNode) selectedElement).getDomainSubtreeRoot().getCategoryElement();
            // A team area is replaced by its owning project area, so the action always targets a
            // project area.
            if (categoryElement instanceof ITeamArea) {
                categoryElement = ((ITeamArea) categoryElement).getProjectArea();
            }
            // Precondition: the category element is a project area handle or a team area, since
            // the cast relies on it.
            IProjectAreaHandle projectAreaHandle = ((IProjectAreaHandle) categoryElement);
            // The action is appended to the group with this id, so the menu must already hold that
            // group.
            fMenuManager.appendToGroup("jazz.open.group", getEditSystemDefinitionMappingAction(projectAreaHandle)); //$NON-NLS-1$
        }
    }

    /**
     * Get the action that opens the system definition mapping editor.
     * 
     * @param projectAreaHandle the project area handle
     * @return the action
     */
    protected Action getEditSystemDefinitionMappingAction(final IProjectAreaHandle projectAreaHandle) {
        return new Action(Messages.SystemDefinitionMappingDomain_EDIT_ACTION_LABEL) {
            private SystemDefinitionMappingEditorInput input = null;
            public void run() {
                // The repository comes from the handle's origin. The editor input is built from
                // the repository alone, not from the project area.
                ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                IWorkbenchPage page = fPartSite.getPage();
                // Without an active page the action does nothing.
                if (page != null) {
                    // Any failure while opening the editor is logged.
                    try {
                        // Each run builds a fresh input, which replaces the one kept in the field.
                        input = new SystemDefinitionMappingEditorInput(teamRepository);
                        page.openEditor(input, input.getEditorId());
                    }
                    catch (Exception e) {
                        // Failures are only logged, and the user sees no message.
                        DefUIPlugin.log(e);
                    }
                }
            }
        };
    }
}
