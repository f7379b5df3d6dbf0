// Stand-in for the team platform: the tree of team artifacts. It shows the repositories of the
// data file, their project areas and team areas, and under each project area and team area the
// nodes contributed to the extension point team.platform.standin.nodes.
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode.DomainSubtreeRoot;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class TeamArtifactsView extends ViewPart {

    public static final String ID = "team.platform.standin.teamArtifacts"; //$NON-NLS-1$

    private TreeViewer viewer;
    private final Map<Object, Object[]> nodes = new HashMap<Object, Object[]>();

    @Override
    public void createPartControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        final DeferredTreeContentManager manager = new DeferredTreeContentManager(viewer) {
            @Override
            protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                return element instanceof AbstractEnterpriseExtensionsNode ? NODE_ADAPTER : super.getAdapter(element);
            }
        };
        viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            }

            public Object[] getChildren(Object element) {
                if (element instanceof ITeamRepository)
                    return ((ITeamRepository) element).itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE).toArray();
                if (element instanceof AbstractEnterpriseExtensionsNode)
                    return manager.getChildren(element);
                List<Object> children = new ArrayList<Object>();
                if (element instanceof IProjectArea) {
                    ITeamRepository repository = (ITeamRepository) ((IProjectArea) element).getOrigin();
                    for (Object teamArea : repository.itemManager().getKnownSharedItems(ITeamArea.ITEM_TYPE)) {
                        if (((ITeamArea) teamArea).getProjectArea() == element)
                            children.add(teamArea);
                    }
                }
                for (Object node : nodes(element))
                    children.add(node);
                return children.toArray();
            }

            public Object getParent(Object element) {
                return null;
            }

            public boolean hasChildren(Object element) {
                return element instanceof AbstractEnterpriseExtensionsNode ? manager.mayHaveChildren(element) : getChildren(element).length > 0;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ITeamRepository)
                    return ((ITeamRepository) element).getName();
                if (element instanceof IProjectArea)
                    return ((IProjectArea) element).getName();
                if (element instanceof ITeamArea)
                    return ((ITeamArea) element).getName();
                if (element instanceof AbstractEnterpriseExtensionsNode)
                    return ((AbstractEnterpriseExtensionsNode) element).getLabel();
                return super.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return element instanceof AbstractEnterpriseExtensionsNode ? ((AbstractEnterpriseExtensionsNode) element).getIcon() : null;
            }
        });
        viewer.setInput(TeamPlatform.getTeamRepositoryService());

        MenuManager menu = new MenuManager();
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(menuManager -> {
            menuManager.add(new GroupMarker("jazz.open.group")); //$NON-NLS-1$
            menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
            IStructuredSelection selection = viewer.getStructuredSelection();
            if (selection.getFirstElement() instanceof AbstractEnterpriseExtensionsNode)
                ((AbstractEnterpriseExtensionsNode) selection.getFirstElement()).contributeContextMenuActions(menuManager, selection);
        });
        viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
        getSite().setSelectionProvider(viewer);
    }

    /** @return the contributed nodes under a project area or team area, made once for each */
    private Object[] nodes(Object categoryElement) {
        Object[] made = nodes.get(categoryElement);
        if (made == null) {
            List<Object> list = new ArrayList<Object>();
            for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("team.platform.standin.nodes")) { //$NON-NLS-1$
                try {
                    AbstractEnterpriseExtensionsNode node = (AbstractEnterpriseExtensionsNode) element.createExecutableExtension("class"); //$NON-NLS-1$
                    node.setDomainSubtreeRoot(new DomainSubtreeRoot(categoryElement, new AbstractEnterpriseExtensionsNode.Domain(this)));
                    list.add(node);
                } catch (CoreException e) {
                    Platform.getLog(getClass()).log(e.getStatus());
                }
            }
            made = list.toArray();
            nodes.put(categoryElement, made);
        }
        return made;
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /** Fetches a node's children through the node. */
    private static final IDeferredWorkbenchAdapter NODE_ADAPTER = new IDeferredWorkbenchAdapter() {
        public void fetchDeferredChildren(Object node, IElementCollector collector, IProgressMonitor monitor) {
            ((AbstractEnterpriseExtensionsNode) node).fetchDeferredChildren(collector, monitor);
        }

        public boolean isContainer() {
            return true;
        }

        public ISchedulingRule getRule(Object node) {
            return null;
        }

        public Object[] getChildren(Object node) {
            return new Object[0];
        }

        public ImageDescriptor getImageDescriptor(Object node) {
            return null;
        }

        public String getLabel(Object node) {
            return ((AbstractEnterpriseExtensionsNode) node).getLabel();
        }

        public Object getParent(Object node) {
            return null;
        }
    };
}
