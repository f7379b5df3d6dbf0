// Stand-in for the team platform: a node that a plug-in contributes to the team artifacts tree
// (extension point team.platform.standin.nodes); the tree shows it under each project area and
// team area, asks it for its context menu actions and fetches its children in the background.
package com.ibm.team.enterprise.common.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.IElementCollector;

public abstract class AbstractEnterpriseExtensionsNode {

    private DomainSubtreeRoot domainSubtreeRoot;

    public abstract Image getIcon();

    public abstract String getLabel();

    /** @return the ids of the operations of the node; none by default */
    protected String[] getOperationIds() {
        return new String[0];
    }

    /** Adds the node's actions to its context menu; none by default. */
    public void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection) {
    }

    /** @return where the node stands in the tree; null for a node that the tree did not create */
    public DomainSubtreeRoot getDomainSubtreeRoot() {
        return domainSubtreeRoot;
    }

    public void setDomainSubtreeRoot(DomainSubtreeRoot domainSubtreeRoot) {
        this.domainSubtreeRoot = domainSubtreeRoot;
    }

    /** Adds the node's children to the collector; it has none by default. */
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
    }

    /** The project area or team area above a node, and the tree it is shown in. */
    public static class DomainSubtreeRoot {

        private final Object categoryElement;
        private final Domain domain;

        public DomainSubtreeRoot(Object categoryElement, Domain domain) {
            this.categoryElement = categoryElement;
            this.domain = domain;
        }

        public Object getCategoryElement() {
            return categoryElement;
        }

        public Domain getDomain() {
            return domain;
        }
    }

    /** The tree of team artifacts, shown by a workbench part. */
    public static class Domain {

        private final IWorkbenchPart workbenchPart;

        public Domain(IWorkbenchPart workbenchPart) {
            this.workbenchPart = workbenchPart;
        }

        public IWorkbenchPart getWorkbenchPart() {
            return workbenchPart;
        }
    }
}
