package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.ItemHandleAwareHashMap;
import com.ibm.team.enterprise.systemdefinition.common.util.SysDefArrayList;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Fills a tree lazily: repository, then its project areas holding System Definitions of the type,
 * then those definitions. Results are cached per repository and per project area until dispose.
 */
public class SystemDefinitionDeferredContentProvider implements
        ITreeContentProvider, IDeferredWorkbenchAdapter {
    
    protected IItemType type;
    protected ITeamRepository repository;
    protected String[] propertiesToFetch;    
    
    
    // Keep track of which elements are currently being fetched
    private ConcurrentMap<Object,AtomicBoolean> fObjectFetchMap = new ConcurrentHashMap<Object, AtomicBoolean>();

    private ItemHandleAwareHashMap<ITeamRepository,List<IProjectArea>> fFetchedProjectAreasPerRepository =
            new ItemHandleAwareHashMap<ITeamRepository,List<IProjectArea>>();
    
    private ItemHandleAwareHashMap<IProjectArea,SysDefArrayList<ISystemDefinition>> fFetchedDefinitionsPerProject = 
            new ItemHandleAwareHashMap<IProjectArea,SysDefArrayList<ISystemDefinition>>();

    // Guards both caches, which the fetch jobs fill while the UI thread reads and clears them.
    private final Object fCacheLock = new Object();

    /**
     * Counts every element handed to a collector, from cache or from the server.
     */
    private AtomicInteger fFetchTotal = new AtomicInteger(0);
    private AtomicInteger fAddTotal = new AtomicInteger(0);
    
    
	protected DeferredTreeContentManager deferredTreeManager;    
    protected TreeViewer treeViewer;

    public static final String[] MINIMUM_PROPERTIES = {ISystemDefinition.NAME_PROPERTY, ISystemDefinition.DESCRIPTION_PROPERTY, ISystemDefinition.PROJECT_AREA_PROPERTY};
    
    /**
     * Create a content provider that fetches only the MINIMUM_PROPERTIES
     * of the System Definitions.
     *  
     * @param repository the repository to check for definitions to show
     * @param type the type to check for in the repository
     */
    public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type) {
        this(repository, type, false);
    }

    /**
     * Create a content provider that lists the System Definitions of the
     * given type.  Unless a full resolution is requested, only the
     * MINIMUM_PROPERTIES (name, description and project area) are fetched.
     * 
     * @param repository the repository to check for definitions to show
     * @param type the type to check for in the repository
     * @param doFullResolution causes the fetch mechanism to get the item
     *  as a complete item
     */
    public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type, boolean doFullResolution) {
        // Null properties mean complete items are fetched.
        this(repository,type, 
                doFullResolution ? null : MINIMUM_PROPERTIES);
    }
    
    /**
     * Create a content provider that lists the System Definitions of the
     * given type.  This content provider will fetch item properties in the
     * propertiesToFetch parameter, unless that parameter is null, in which
     * case it will fetch a complete item.
     * 
     * @param repository the repository to check for definitions to show
     * @param type the type to check for in the repository
     * @param propertiesToFetch the properties to fetch;
     *  or <code>null</code> to fetch a complete item
     */
    public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type, String[] propertiesToFetch) {
        this.repository = repository;
        this.type = type;
        this.propertiesToFetch = propertiesToFetch;
	}
    
    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
        // One flag per element, shared by every call for that element.
        AtomicBoolean fetchInProgress = getObjectFetched(object);
        // Locking the provider runs fetches one at a time, even for different elements.
        synchronized (this) {
            // When the flag is already set, the call returns without marking the collector or the
            // monitor done.
            if(fetchInProgress.compareAndSet(false, true)) {
                try {
                    if (object instanceof ITeamRepository) {
                        fetchRepositoryChildren((ITeamRepository) object, collector, monitor);
                    } else if (object instanceof IProjectAreaHandle) {
                        fetchProjectAreaChildren((IProjectAreaHandle)object, collector, monitor);
                    }
                } catch (TeamRepositoryException e) {
                    // A failed fetch is only logged. The node keeps whatever was added before the
                    // failure.
                    DefUIPlugin.log(e);
                } finally {
                    // Reset in finally, so a failed fetch is tried again on the next expand.
                    fetchInProgress.set(false);
                    collector.done();   // change the animation to indicate that work is done
                    monitor.done();
                }
            }
        }
    }
    
    /**
     * Collect the non-archived project areas of the repository that contain
     * System Definitions of the type, sorted by name and cached per repository.
     * @param repository
     * @param collector
     * @param monitor
     * @throws TeamRepositoryException 
     */
    protected void fetchRepositoryChildren(ITeamRepository repository, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        if(!fFetchedProjectAreasPerRepository.containsKey(repository)) {
            // Fetches every known project area as a complete item. Null entries are skipped below.
            List<IProjectArea> rawProjectAreas = repository.itemManager().fetchCompleteItems(repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2, null);
            List<IProjectArea> projectAreas = new ArrayList<IProjectArea>(rawProjectAreas.size());
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
            for (IProjectArea p : rawProjectAreas) {
                // Archived areas and areas without definitions of this type are hidden. This costs
                // one query per project area.
                if(p != null && !p.isArchived()
                        && client.hasSystemDefinitions(p, type, -1, false, monitor)) {
                        projectAreas.add(p);
                }
            }
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" ('Z' is 90, 'a'
            // is 97). A null name throws.
            Collections.sort(projectAreas, new Comparator<IProjectArea>() {

                public int compare(IProjectArea o1, IProjectArea o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            // The collector gets the list before it is cached. If adding throws, nothing is cached
            // and the next expand fetches again.
            addCollectorByArray(collector,  projectAreas.toArray(), monitor);
            synchronized (fCacheLock) {
                fFetchedProjectAreasPerRepository.put(repository, projectAreas);
            }
        } else {
            // Cached path with no server call.
            addCollectorByArray(collector, fFetchedProjectAreasPerRepository.get(repository).toArray(), monitor);
        }
    }
    
    /**
     * Collect the System Definitions of the type in the selected Project Area,
     * sorted by name and cached per project area.
     * 
     * @param projectArea the currently selected object, handled as a handle
     * @param collector where to put items as they are discovered
     * @param monitor a progress monitor to indicate to the user that work is being done
     * @throws TeamRepositoryException
     */
    protected void fetchProjectAreaChildren(IProjectAreaHandle projectArea,
            IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        // Looked up here with the handle, but stored below under the full project area. Both go
        // through ItemHandleAwareHashMap.
        if(fFetchedDefinitionsPerProject.containsKey(projectArea)) {
            addCollectorByArray(collector, fFetchedDefinitionsPerProject.get(projectArea).toArray(), monitor);
        } else {
            // 100 ticks, of which the definition query gets 80.
            SubMonitor smonitor = SubMonitor.convert(monitor, 100);
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
            
            
            // Without a client nothing is added or cached, so the next expand tries again.
            if (null != client) {
                //  let's get the project area
                IProjectArea fullProjectArea = (IProjectArea) repository.itemManager().fetchCompleteItem(projectArea, 0, smonitor);
                
                SysDefArrayList<ISystemDefinition> sysDefs =
                        new SysDefArrayList<ISystemDefinition>(client.findSystemDefinitions(type, projectArea, -1, false,
                                propertiesToFetch == null ? null : Arrays.asList(propertiesToFetch),
                                        smonitor.newChild(80)));
                // Same case-sensitive name order as the project areas.
                Collections.sort(sysDefs,new Comparator<ISystemDefinition>() {

                    public int compare(ISystemDefinition o1, ISystemDefinition o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                synchronized (fCacheLock) {
                    fFetchedDefinitionsPerProject.put(fullProjectArea, sysDefs);    // Cache the query results
                }
                addCollectorByArray(collector, sysDefs.toArray(), smonitor);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
     */
    public ISchedulingRule getRule(Object object) {
        // don't need a rule because we aren't editing anything
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#isContainer()
     */
    public boolean isContainer() {
        // Every element is reported as a container.
        return true;
    }
    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
     */
    public ImageDescriptor getImageDescriptor(Object object) {
        // We do not use imagedescriptors, so return null
        return null;
    }
    
    /**
     * Return a label for objects in the viewer
     * @param o an object from the tree
     * @return the name of the given object
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
     */
    public String getLabel(Object o) {
        if(o instanceof ITeamRepository) {
            return ((ITeamRepository)o).getName();
        } else if(o instanceof IProjectArea) {
            return ((IProjectArea)o).getName();
        }        
        // Other objects fall back to toString. Null stays null.
        return o!=null?o.toString():null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parentElement) {
        synchronized (fCacheLock) {
            // Placeholders never have children.
            if (parentElement instanceof PendingUpdateAdapter) {
                return new Object[0];
            } else if(parentElement instanceof ITeamRepository &&
                    fFetchedProjectAreasPerRepository.containsKey(parentElement)) {
                // Cached children are returned directly, without the deferred manager.
                return fFetchedProjectAreasPerRepository.get(parentElement).toArray();
            } else if(parentElement instanceof IProjectArea &&
                    fFetchedDefinitionsPerProject.containsKey(parentElement)) {
                return fFetchedDefinitionsPerProject.get(parentElement).toArray();
            }
        }
        
        if (deferredTreeManager != null) {
            // Uncached elements go to the deferred manager, which shows a pending node while
            // fetching in the background.
            return deferredTreeManager.getChildren(parentElement);
        } else {
            // no deferred manager yet, show a pending placeholder
            return new String[]{Messages.SystemDefinitionDeferredContentProvider_Pending};
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
        // parents are not tracked
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        // Repositories and project area handles always report children, even when a fetch finds
        // none. This also decides which elements getAdapter hands back to this provider.
        if (element instanceof ITeamRepository || element instanceof IProjectAreaHandle) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        // even though the tree is lazy loaded, we must first return the top-level
        // elements, hence this method returns those object that are represented
        // by the root of the tree
        if (inputElement instanceof ITeamRepository
                || inputElement instanceof IProjectAreaHandle) {
            // fetch the children elements
            return getChildren(inputElement);
        }
        return new Object[0];
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        // Drops the manager, fetch flags and both caches. The next inputChanged builds a new
        // manager.
        deferredTreeManager = null;
        fObjectFetchMap.clear();
        synchronized (fCacheLock) {
            fFetchedDefinitionsPerProject.clear();
            fFetchedProjectAreasPerRepository.clear();
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if(viewer instanceof TreeViewer) {
            treeViewer = (TreeViewer) viewer;
        }

        // make sure the tree manager is initialized
        if (deferredTreeManager == null) {
            // The viewer must be an AbstractTreeViewer, or this cast fails. The manager is built
            // once, so later input changes keep it bound to the first viewer.
            deferredTreeManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer) {

                /*
                 * (non-Javadoc)
                 * @see org.eclipse.ui.progress.DeferredTreeContentManager#getAdapter(java.lang.Object)
                 */
                protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                    if (SystemDefinitionDeferredContentProvider.this.hasChildren(element)) {
                        return SystemDefinitionDeferredContentProvider.this;
                    }

                    // We do not have an adapter for this element
                    return super.getAdapter(element);
                }
            };
        }
    }
    
    /**
     * putIfAbsent gives every caller for an element the same flag. A losing new flag is discarded.
     */
    private AtomicBoolean getObjectFetched(Object obj) {
        AtomicBoolean result = new AtomicBoolean(false);
        AtomicBoolean tempResult = fObjectFetchMap.putIfAbsent(obj, result);
        if(tempResult != null) {
            result = tempResult;
        }
        return result;
    }
    
    private void addCollectorByArray(final IElementCollector collector, final Object[] objArray,
            IProgressMonitor monitor) {
        // A null array adds nothing and leaves the total unchanged.
        if(objArray != null) {
            collector.add(objArray, monitor);
            fFetchTotal.addAndGet(objArray.length);
            fAddTotal.addAndGet(objArray.length);
        }
    }
    
    /**
     * Returns the live counter, not a snapshot.
     */
    public AtomicInteger getFetchTotal() {
        return fFetchTotal;
    }
    public AtomicInteger getAddTotal() {
        return fAddTotal;
    }
}
