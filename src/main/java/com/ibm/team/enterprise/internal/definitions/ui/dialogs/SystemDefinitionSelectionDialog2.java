package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionHandle;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.progress.UIJob;

/**
 * This dialog allows the user to select a system definition that is stored in the project area
 */
public class SystemDefinitionSelectionDialog2 extends ElementTreeSelectionDialog
{
	private IStatus ERROR_STATUS;
	private IStatus OK_STATUS;
	
	private final ItemHandleAwareHashMap descriptionMap = new ItemHandleAwareHashMap();

	protected final ITeamRepository repository;

	protected final String type;

	protected final ViewerFilter filter;

	protected final Platform platform;

	protected Text descriptionText;
	
	protected FilteredSystemDefinitionTree tree;
	
	public SystemDefinitionSelectionDialog2(Shell parent, ITeamRepository repository, Platform platform, String type)
	{
		// The default is no full resolution and no cache.
		this(parent, repository, platform, type, false, null);
	}

	public SystemDefinitionSelectionDialog2(Shell parent, ITeamRepository repository, Platform platform, String type,
			boolean doFullResolution, ISystemDefinitionCache cache)
	{
		// This sets no project area, no extra filter and single selection only.
		this(parent, repository, null, platform, type, null, false, new DefaultLabelProvider(),
				new SystemDefinitionHandleDeferredContentProvider(repository, platform, type, doFullResolution, cache));
	}

	/**
	 * Creates a system definition selection dialog.
	 * 
	 * @param parent
	 *            the parent of the dialog. May be <code>null</code>.
	 * @param repository
	 *            a repository connection for resolving handles.
	 * @param projectArea
	 *            a project area. If <code>null</code>, the repository is the input.
	 * @param platform
	 *            if you wish to restrict the selectable definitions to one platform
	 * @param type
	 *            if you wish to restrict the selectable system definitions to a type, select one
	 * @param filter
	 *            any additional filter for this dialog
	 * @param allowMultipleSelection
	 *            true if you wish to allow multiple selections
	 * @param labelProvider
	 *            label provider
	 * @param contentProvider
	 *            content provider
	 */
	public SystemDefinitionSelectionDialog2(Shell parent, ITeamRepository repository, IProjectArea projectArea,
			Platform platform, String type, ViewerFilter filter, boolean allowMultipleSelection,
			ILabelProvider labelProvider, ITreeContentProvider contentProvider)
	{
		super(parent, labelProvider, contentProvider);
		this.repository = repository;
		this.type = type;
		this.filter = filter;
		this.platform = platform;

		// The title and message depend on type. A null or unrecognised type falls back to the
		// system definition texts.
		setTitleMessage(type);
		setAllowMultiple(allowMultipleSelection);
		// By default, don't allow folder selection
		setValidator(getSelectionValidator());

		if (filter != null)
		{
			addFilter(filter);
		}
		// When a project area is given it becomes the tree input; otherwise the whole repository
		// is the input.
		if (projectArea != null)
		{
			setInput(projectArea);
		}
		else
		{
			setInput(repository);
		}
	}

	protected ISelectionStatusValidator getSelectionValidator()
	{
		return new ISelectionStatusValidator()
		{
			public IStatus validate(Object[] selection)
			{
				IStatus status = null;
				if (selection == null || selection.length == 0
						|| !(selection[0] instanceof ISystemDefinitionHandle || selection[0] instanceof ISystemDefinition))
				{
					// Both statuses are built once and reused across calls, each with an empty
					// message. Only the first element is checked, so a multiple selection passes
					// whenever its first element is a definition.
					if (ERROR_STATUS == null)
					{
						ERROR_STATUS = new Status(IStatus.ERROR, "com.ibm.team.enterprise.definitions.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					status = ERROR_STATUS;
				}

				// selection is valid
				if (status == null)
				{
					if (OK_STATUS == null)
					{
						OK_STATUS = new Status(IStatus.OK, "com.ibm.team.enterprise.definitions.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					status = OK_STATUS;
				}
				// Every validation also refreshes the description area, so any selection change
				// updates it.
				updateDescription(selection, status);
				return status;
			}
		};
	}

	protected void setTitleMessage(String type)
	{
		if ("languagedefinition".equals(type)) //$NON-NLS-1$
		{
			this.setTitle(Messages.SystemDefinitionSelectionDialog_LANGUAGE_DEFINITION_DIALOG_LABEL);
			this.setMessage(Messages.SystemDefinitionSelectionDialog_LANGUAGE_DEFINITION_DIALOG_DESC);
		}
		else if ("translator".equals(type)) //$NON-NLS-1$
		{
			this.setTitle(Messages.SystemDefinitionSelectionDialog_TRANSLATOR_DIALOG_LABEL);
			this.setMessage(Messages.SystemDefinitionSelectionDialog_TRANSLATOR_DIALOG_DESC);
		}
		else if ("resourcedefinition".equals(type)) //$NON-NLS-1$
		{
			this.setTitle(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_LABEL);
			this.setMessage(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_DESC);
		}
		else if ("searchpath".equals(type)) //$NON-NLS-1$
		{
			this.setTitle(Messages.SystemDefinitionSelectionDialog_SEARCH_PATH_DIALOG_LABEL);
			this.setMessage(Messages.SystemDefinitionSelectionDialog_SEARCH_PATH_DIALOG_DESC);
		}
		else
		// Allow null type for this case
		{
			this.setTitle(Messages.SystemDefinitionSelectionDialog_SYSTEM_DEFINITION_DIALOG_LABEL);
			this.setMessage(Messages.SystemDefinitionSelectionDialog_SYSTEM_DEFINITION_DIALOG_DESC);
		}
	}

	/**
	 * Update the description area without blocking the UI.
	 * 
	 * @param selection
	 *            object currently selected in the tree
	 * @param status
	 *            the status of the current selection
	 */
	protected void updateDescription(final Object[] selection, IStatus status)
	{
		// Validation can run before createAdditionalDialogContents has built the text field.
		if (descriptionText == null || descriptionText.isDisposed())
		{
			// Nothing to update before the UI has been created.
			return;
		}
		if (selection == null || selection.length == 0)
		{
			descriptionText.setText(""); //$NON-NLS-1$
		}
		else if (selection[0] instanceof SystemDefinitionErrorNode)
		{
			// Error nodes show their own description even though validation rejected them, so this
			// check must stay ahead of the status check.
			descriptionText.setText(((SystemDefinitionErrorNode) selection[0]).getDescription());
		}
		else if (selection.length > 1)
		{
			descriptionText.setText(Messages.SystemDefinitionSelectionDialog2_MULTIPLE_SELECTED);
		}
		else if (!status.isOK())
		{
			descriptionText.setText(""); //$NON-NLS-1$
		}
		else
		{
			// single selection is either an ISystemDefinitionHandle or an ISystemDefinition
			if (selection[0] instanceof ISystemDefinition)
			{
				ISystemDefinition sysDef = (ISystemDefinition) selection[0];
				String desc = sysDef.getDescription();
				// A null or blank description is replaced by a placeholder so the area never looks
				// empty for a valid selection.
				if (desc == null || desc.trim().isEmpty())
				{
					desc = Messages.SystemDefinitionSelectionDialog2_NO_DESCRIPTION;
				}
				descriptionText.setText(desc);
			}
			else
			{
				final ISystemDefinitionHandle handle = (ISystemDefinitionHandle) selection[0];
				String desc;
				synchronized (descriptionMap)
				{
					desc = (String) descriptionMap.get(handle);
				}
				if (desc != null)
				{
					descriptionText.setText(desc);
				}
				else
				{
					// Fetching the definition is a repository call, so it runs in a background job
					// to keep the dialog responsive. On failure the error is logged, nothing is
					// cached and the text is left as it was, so selecting the handle again retries
					// the fetch.
					Job job = new Job("") //$NON-NLS-1$
							{

								@Override
								protected IStatus run(IProgressMonitor monitor)
								{
									ISystemDefinitionClient client = (ISystemDefinitionClient) repository
											.getClientLibrary(ISystemDefinitionClient.class);
									try
									{
										ISystemDefinition def;
										// This follows the type dispatch in setTitleMessage,
										// except that null, "resourcedefinition" and any unknown
										// type all fetch a resource definition.
										if ("translator".equals(type)) //$NON-NLS-1$
										{
											def = client.getTranslator(handle.getUuid(), monitor);
										}
										else if ("languagedefinition".equals(type)) //$NON-NLS-1$
										{
											def = client.getLanguageDefinition(handle.getUuid(), monitor);
										}
										else if ("searchpath".equals(type)) //$NON-NLS-1$
										{
											def = client.getSearchPath(handle.getUuid(), monitor);
										}
										else
										// default to Resource Definition
										{
											def = client.getResourceDefinition(handle.getUuid(), monitor);
										}
										String description;
										if (def == null || def.getDescription() == null || def.getDescription().trim().isEmpty())
										{
											description = Messages.SystemDefinitionSelectionDialog2_NO_DESCRIPTION;
										}
										else
										{
											description = def.getDescription();
										}
										// Caching per handle lets a later reselection of the same
										// handle show its description at once, without another
										// fetch.
										synchronized (descriptionMap)
										{
											descriptionMap.put(handle, description);
										}
										// show the description on the UI thread
										UIJob uiJob = new UIJob("") //$NON-NLS-1$
												{

													@Override
													public IStatus runInUIThread(IProgressMonitor monitor)
													{
														// The dialog may have closed while the fetch ran,
														// and setting text on a disposed widget would throw;
														// nor may the text of a later selection be replaced.
														if (!descriptionText.isDisposed()
																&& Arrays.asList(selection).equals(getTreeViewer().getStructuredSelection().toList()))
														{
															descriptionText.setText(description);
														}
														return Status.OK_STATUS;
													}
												};
										uiJob.schedule();
									}
									catch (TeamRepositoryException e)
									{
										DefUIPlugin.log(e);
									}
									return Status.OK_STATUS;
								}
							};
					job.schedule();
				}
			}
		}
	}

	protected Label createMessageArea(Composite composite)
	{
		// create message
		Label label = new Label(composite, SWT.WRAP);
		if (getMessage() != null)
		{
			label.setText(getMessage());
		}
		label.setFont(composite.getFont());
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Create area for additional widgets.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		if (getContextHelpId() != null)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
		}
		Composite composite = (Composite) super.createDialogArea(parent);
		createAdditionalDialogContents(composite);
		return composite;
	}

	protected void createAdditionalDialogContents(Composite composite)
	{
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.SystemDefinitionSelectionDialog2_DESCRIPTION_LABEL);

		descriptionText = new Text(composite, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The field is two lines high. Longer text scrolls, and the tooltip shows it in full.
		data.heightHint = descriptionText.getLineHeight() * 2;
		descriptionText.setLayoutData(data);

		new TooltipSupport(descriptionText, false, false)
		{

			@Override
			protected String getMarkup(Object element, boolean isFocus)
			{
				// Converting the text from plain text to XML keeps characters such as '<' in a
				// description from being read as tooltip markup.
				return XMLString.createFromPlainText(descriptionText.getText()).getXMLText();
			}

			@Override
			public Object getElement(Control control, int x, int y)
			{
				return descriptionText;
			}
		};
	}

	/**
	 * Return a help context id for this dialog.
	 * 
	 * @return the <code>String</code> id of Helpcontext for this dialog
	 */
	protected String getContextHelpId()
	{
		return null;
	}

	/**
	 * Creates and returns this dialog's tree viewer. The label provider and content provider are supplied to the selection dialog through
	 * the constructor.
	 * 
	 * @param parent
	 *            the widget parent.
	 * @param style
	 *            Widget style.
	 * @return a TreeViewer.
	 */
	@Override
	protected TreeViewer doCreateTreeViewer(Composite parent, int style)
	{
		// The filter is given to the tree here as well as being added to the dialog in the
		// constructor.
		tree = new FilteredSystemDefinitionTree(parent, style, true, filter);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));

		applyDialogFont(tree);

		return tree.getViewer();
	}
	
	/**
	 * @return the selected system definition handle, or null
	 */
	public ISystemDefinitionHandle getSelectedSystemDefinition()
	{
		// Only the first result is used. Folders and other nodes yield null.
		Object rawResult = getFirstResult();
		if (rawResult instanceof ISystemDefinitionHandle)
		{
			return (ISystemDefinitionHandle) rawResult;
		}
		else if (rawResult instanceof IResourceDefinition)
		{
			IResourceDefinition sysDef = (IResourceDefinition) rawResult;
			ISystemDefinition.Platform platform;
			// Platforms are matched by enum name. Any other value, null included, maps to aix.
			if (Platform.zos.name().equals(sysDef.getPlatform()))
			{
				platform = Platform.zos;
			}
			else if (Platform.ibmi.name().equals(sysDef.getPlatform()))
			{
				platform = Platform.ibmi;
			}
			else
			{
				platform = Platform.aix;
			}
			return new ResourceDefinitionHandle(UUID.valueOf(sysDef.getUuid()), sysDef.getName(), platform, sysDef.getType(),
					UUID.valueOf(sysDef.getProjectAreaUuid()), sysDef.getUsageType(), false);
		}
		else if (rawResult instanceof ISystemDefinition)
		{
			ISystemDefinition sysDef = (ISystemDefinition) rawResult;
			ISystemDefinition.Platform platform;
			// The same mapping applies here: only "zos" and "ibmi" are recognised, and everything
			// else becomes aix.
			if (Platform.zos.name().equals(sysDef.getPlatform()))
			{
				platform = Platform.zos;
			}
			else if (Platform.ibmi.name().equals(sysDef.getPlatform()))
			{
				platform = Platform.ibmi;
			}
			else
			{
				platform = Platform.aix;
			}
			return new SystemDefinitionHandle(UUID.valueOf(sysDef.getUuid()), sysDef.getName(), platform, sysDef.getType(),
					UUID.valueOf(sysDef.getProjectAreaUuid()), false);
		}
		return null;
	}

	/**
	 * @return the name of the selected system definition, or null
	 */
	public String getSelectedSystemDefinitionName()
	{
		ISystemDefinitionHandle handle = getSelectedSystemDefinition();
		if (handle != null)
		{
			return handle.getName();
		}
		return null;
	}

	/**
	 * @return the names of the selected system definitions, or an empty array
	 */
	public String[] getSelectedSystemDefinitionNames()
	{
		Object[] defs = getSelectedSystemDefinitions();
		// Elements of other types are skipped, so the result can be shorter than the selection.
		List<String> names = new ArrayList<String>(defs.length);
		for (Object o : defs)
		{
			if (o instanceof ISystemDefinitionHandle)
			{
				names.add(((ISystemDefinitionHandle) o).getName());
			}
			else if (o instanceof ISystemDefinition)
			{
				names.add(((ISystemDefinition) o).getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the selected system definition handles, or an empty array
	 */
	public Object[] getSelectedSystemDefinitions()
	{
		List<Object> handles = new ArrayList<Object>();
		// After a cancel there is no result, and so no handle.
		for (Object result : getResult() != null ? getResult() : new Object[0])
		{
			// Folders and other non-definition nodes are dropped. Handles and resolved definitions
			// may both appear in the result.
			if (result instanceof ISystemDefinitionHandle || result instanceof ISystemDefinition)
			{
				handles.add(result);
			}
		}
		return handles.toArray();
	}
}
