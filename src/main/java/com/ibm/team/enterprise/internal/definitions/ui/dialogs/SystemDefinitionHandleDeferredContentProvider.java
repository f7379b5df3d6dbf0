package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A deferred tree content provider for ISystemDefinitionHandle objects. Lists the project
 * areas of a repository that contain system definitions of a given type, and the
 * ISystemDefinitionHandles of each such project area. When using this content provider with
 * a tree viewer, the viewer must be supplied to the content provider via the viewer's
 * inputChanged() method.
 *
 * @see ISystemDefinitionHandle
 */
public class SystemDefinitionHandleDeferredContentProvider implements
	ITreeContentProvider, IDeferredWorkbenchAdapter {

	protected Platform platform;
	protected String type;
	protected ITeamRepository repository;
	protected boolean doFullResolution;
	protected ISystemDefinitionCache cache;
	protected DeferredTreeContentManager deferredTreeManager;
	protected TreeViewer treeViewer;
	protected Map<Object, Object[]> fetched;

	private static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Creates an SystemDefinitionHandleDeferredContentProvider that will examine an
     * ITeamRepository to extract ISystemDefinitionHandles with a particular type. The
     * created content provider <strong>will not</strong> resolve full system definitions.
     * @param repository			The repository to query for system definitions
     * @param platform				The platform whose definitions are wanted
     * @param type					The type of SystemDefinition
     */
    public SystemDefinitionHandleDeferredContentProvider(
    		ITeamRepository repository,
    		Platform platform, String type){
    	this(repository,platform,type,false);
    }

    /**
     * Creates an SystemDefinitionHandleDeferredContentProvider that will examine an
     * ITeamRepository to extract ISystemDefinitionHandles with a particular type.
     * @param repository			The repository to query for system definitions
     * @param platform				The platform whose definitions are wanted
     * @param type					The type of SystemDefinition
     * @param doFullResolution Do a full resolution of the handle object and display
     * 	ISystemDefinition objects instead of their handle counterparts.
     */
    public SystemDefinitionHandleDeferredContentProvider(
    		ITeamRepository repository,
    		Platform platform, String type, boolean doFullResolution){
    	this(repository, platform, type, doFullResolution, null);
    }

    /**
     * Creates an SystemDefinitionHandleDeferredContentProvider that will examine an
     * ITeamRepository to extract ISystemDefinitionHandles with a particular type.
     * @param repository			The repository to query for system definitions
     * @param platform				The platform whose definitions are wanted
     * @param type					The type of SystemDefinition
     * @param doFullResolution do a full resolution of the handle object and display
     * 	ISystemDefinition objects instead of their handle counterparts.
     * @param cache An ISystemDefinitionCache to resolve the definitions with. If the cache
     * 	is null, a regular full resolution will take place.
     */
    public SystemDefinitionHandleDeferredContentProvider(
        ITeamRepository repository, Platform platform, String type, boolean doFullResolution, ISystemDefinitionCache cache) {
    	super();

    	this.repository = repository;
    	this.platform = platform;
    	this.type = type;
    	this.doFullResolution = doFullResolution;
    	this.fetched = new ConcurrentHashMap<Object, Object[]>();
    	this.cache = cache;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Only repositories and project areas have children; definitions and handles are leaves.
		if (!(parentElement instanceof ITeamRepository || parentElement instanceof IProjectArea)) return EMPTY_ARRAY;

		// A parent is fetched once: after a fetch, including one that failed, its cached array is
		// returned and the repository is not queried again for this provider.
		if (fetched.containsKey(parentElement))
			return fetched.get(parentElement);
		else if (getContentManager() != null)
			return getContentManager().getChildren(parentElement);
		else
			return new Object[] { new DummySystemDefinitionHandle() };
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// No parent links are kept, so the viewer cannot walk from a definition back to its
		// project area.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Reports true before any fetch, so an empty project area or repository still shows an
		// expand arrow until it is opened.
		if (element instanceof ITeamRepository || element instanceof IProjectArea)
			return true;
		else return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#dispose()
	 */
	public void dispose() {
		// Only the manager is dropped; if the viewer is still set, the next getChildren() builds a
		// new one.
		deferredTreeManager = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer instanceof TreeViewer)
			treeViewer = (TreeViewer)viewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		// Concurrent fetches of the same parent are serialized here, and the check below lets a
		// later job return at once once the first has stored its result.
		synchronized(object) {
			if (fetched.containsKey(object))
				return;

			try {
				if (object instanceof ITeamRepository)
					fetchRepositoryChildren((ITeamRepository)object, collector, monitor);
				else if (object instanceof IProjectArea)
					fetchProjectAreaChildren((IProjectArea)object, collector, monitor);
			} catch (Exception e) {
				DefUIPlugin.log(e);
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				// The stack trace becomes the node's only child and is cached, so a failed parent
				// keeps showing the error rather than retrying.
				Object[] error = new Object[] { new SystemDefinitionErrorNode(writer.toString()) };
				collector.add(error, monitor);
				fetched.put(object, error);
			} finally {
				// Runs on success and failure alike, so the progress monitor is always completed.
				monitor.done();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 */
	public ISchedulingRule getRule(Object object) {
		// No rule means fetches for different parents may run at the same time.
		return null;	// no required rules
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
	 */
	public boolean isContainer() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		if (o instanceof ITeamRepository)
			return ((ITeamRepository)o).getName();
		else if (o instanceof IProjectArea)
			return ((IProjectArea)o).getName();
		else if (o != null)
			return o.toString();
		else
			return null;
	}

	/**
	 * Private getter for the deferred content manager
	 * @return	The DeferredTreeContentManager tree content manager, or null if the
	 * 			set tree viewer (using this object's inputChanged() method) is null
	 */
	private DeferredTreeContentManager getContentManager() {
		if (deferredTreeManager == null && treeViewer != null) {
			// Created lazily because it needs the viewer, which is only known once inputChanged()
			// has run.
			deferredTreeManager = new DeferredTreeContentManager(treeViewer) {
				@Override
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					// Routes repositories and project areas to this provider so their fetches run
					// through fetchDeferredChildren().
					if (hasChildren(element))
						return SystemDefinitionHandleDeferredContentProvider.this;
					else
						return super.getAdapter(element);
				}
			};

			deferredTreeManager.addUpdateCompleteListener(
					new JobChangeAdapter() {
						public void done(IJobChangeEvent event) {
							// The job ends after the dialog may have closed, so a disposed tree is
							// left alone.
							if (event.getResult().isOK() && !treeViewer.getTree().isDisposed()) {
								// Two levels up from the tree is the filtered tree when one wraps
								// it; refreshing that keeps its filter applied.
								Object filteredTree = treeViewer.getTree().getParent().getParent();
								if (filteredTree instanceof FilteredSystemDefinitionTree)
									((FilteredSystemDefinitionTree)filteredTree).refresh();
								else
									treeViewer.refresh();
							}
						}
					});
		}

		return deferredTreeManager;
	}

	protected void fetchRepositoryChildren(ITeamRepository repository, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		IItemManager iManager = repository.itemManager();
		List<IProjectArea> rawProjectAreas = iManager.fetchCompleteItems(iManager.getKnownSharedItems(IProjectArea.ITEM_TYPE),
				2, null);
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>(rawProjectAreas.size());

		ISystemDefinitionClient client = (ISystemDefinitionClient)repository.getClientLibrary(
                ISystemDefinitionClient.class);
		// only unarchived project areas that hold definitions of the wanted type
		for (IProjectArea p : rawProjectAreas) {
			// Null entries and archived project areas are skipped, and so is any area without
			// definitions of this platform and type.
			if(p != null && !p.isArchived() &&
					client.hasSystemDefinitions(p.getItemId(), platform, type, -1, false, null))
				projectAreas.add(p);
		}

		// Plain case-sensitive name order; each project area must have a non-null name.
		Collections.sort(projectAreas, new Comparator<IProjectArea>(){
			@Override
			public int compare(IProjectArea o1, IProjectArea o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		Object[] added = projectAreas.toArray();
		collector.add(added, monitor);
		fetched.put(repository, added);
	}

	protected void fetchProjectAreaChildren(
            final IProjectArea projectArea, IElementCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {

		// Uses the repository given to the constructor, not the one the project area was fetched
		// from.
		ISystemDefinitionClient client = (ISystemDefinitionClient)repository.getClientLibrary(
                ISystemDefinitionClient.class);

		List<ISystemDefinitionHandle> handles;

		// A null platform means every platform: the three lists are concatenated and then sorted
		// by name below, so platform grouping is lost.
		if (platform == null) {
			List<ISystemDefinitionHandle> ibmi = client.getAllSystemDefinitionHandles(
					projectArea.getItemId(), Platform.ibmi, type,
					null);

			List<ISystemDefinitionHandle> zos = client.getAllSystemDefinitionHandles(
					projectArea.getItemId(), Platform.zos, type,
					null);

			List<ISystemDefinitionHandle> aix = client.getAllSystemDefinitionHandles(
					projectArea.getItemId(), Platform.aix, type,
					null);

			handles = new ArrayList<ISystemDefinitionHandle>(ibmi.size() + zos.size() + aix.size());
			handles.addAll(ibmi);
			handles.addAll(zos);
			handles.addAll(aix);
		}
		else
			handles = client.getAllSystemDefinitionHandles(
		            projectArea.getItemId(), platform, type,
		            null);

		// Archived definitions are filtered only here; in handle mode archived entries stay in the
		// list.
		if (doFullResolution) {
			ArrayList<ISystemDefinition> fullyResolvedDefinitions = new ArrayList<ISystemDefinition>(handles.size());
			for (ISystemDefinitionHandle handle : handles) {

				// One resolution per handle, through the cache when one was given.
				ISystemDefinition systemDefinition = resolveHandle(handle, client);
				if (!systemDefinition.isArchived()) {
					fullyResolvedDefinitions.add(systemDefinition);
				}
			}

			Collections.sort(fullyResolvedDefinitions, new Comparator<ISystemDefinition>(){
				@Override
				public int compare(ISystemDefinition o1, ISystemDefinition o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});

			Object[] added = fullyResolvedDefinitions.toArray();
	        collector.add(added, monitor);
	        fetched.put(projectArea, added);
		}
		else {
			// Sorts the list returned by the client in place.
			Collections.sort(handles, new Comparator<ISystemDefinitionHandle>(){
				@Override
				public int compare(ISystemDefinitionHandle o1, ISystemDefinitionHandle o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});

			Object[] added = handles.toArray();
	        collector.add(added, monitor);
	        fetched.put(projectArea, added);
		}
	}

    /**
     * Resolve a handle into a full object.
     * @param handle The handle to resolve.
     * @param client An instance of the system definition client for convenience.
     * @return The resolved system definition.
     * @throws TeamRepositoryException
     */
    protected ISystemDefinition resolveHandle(ISystemDefinitionHandle handle, ISystemDefinitionClient client) throws TeamRepositoryException {

		// The cache, when present, is used for every type.
		if (cache != null) {
			return cache.getSystemDefinition(handle.getUuid(), type, null);
		}

		if ("languagedefinition".equals(type)) { //$NON-NLS-1$
			return client.getLanguageDefinition(handle.getUuid(), new NullProgressMonitor());
		} else if ("translator".equals(type)) { //$NON-NLS-1$
			return client.getTranslator(handle.getUuid(), new NullProgressMonitor());
		} else if ("searchpath".equals(type)) { //$NON-NLS-1$
			return client.getSearchPath(handle.getUuid(), new NullProgressMonitor());
		}
		// Any type not named above, including null, is resolved as a resource definition.
		return client.getResourceDefinition(handle.getUuid(),new NullProgressMonitor());
	}


	/**
	 * Placeholder child with every constructor argument null, shown only until a viewer supplies
	 * real content.
	 */
	class DummySystemDefinitionHandle extends SystemDefinitionHandle implements ISystemDefinitionHandle {
		public DummySystemDefinitionHandle() {
			super(null, null, null, null, null, false);
		}
	}

}
