/*
 * Shows and edits the mappings for one item type of system definition as a two-column table of
 * source and target names. Building the form loads that type's mapping through a job that is
 * scheduled and then joined, so the table receives its input before the page finishes. Edit points
 * every selected pair at a definition picked in a selection dialog, and Reset clears their
 * targets; both mark the page dirty and notify the editor. doSave writes the whole mapping back
 * through the repository's mapping client only when the page is dirty, then clears the flag.
 */
package com.ibm.team.enterprise.internal.definitions.ui.editors;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page for specifying mappings for a single type of system definition.
 */
@SuppressWarnings("restriction")
public class SystemDefinitionMappingPage extends TeamFormPage
{
    /**
     * Set in createFormContent before createMappingSection runs, which relies on it.
     */
    protected FormToolkit toolkit;
    protected IManagedForm managedForm;
    private TableViewer systemDefinitionViewer;
    /**
     * Decides which mapping is fetched and which kind of definition the selection dialog offers.
     * Its name also serves as the page id.
     */
    protected IItemType type;
    /**
     * Set by editMappings and resetMappings and cleared only after a successful save. The editor
     * learns of each change through editorDirtyStateChanged.
     */
    private boolean isDirty;
    private Button editButton;
    private Button resetButton;

    public SystemDefinitionMappingPage(FormEditor editor, IItemType type, String title)
    {
        super(editor, type.getName(), title);
        this.type = type;
    }

    @Override
    protected void createFormContent(IManagedForm managedForm)
    {
        this.managedForm = managedForm;
        this.toolkit = managedForm.getToolkit();
        // Set on the toolkit before any widgets are created, so the controls the toolkit makes
        // afterwards get borders.
        managedForm.getToolkit().setBorderStyle(SWT.BORDER);
        Composite body = managedForm.getForm().getBody();
        // A TableWrapLayout on the body, with FILL_GRAB on the container below, lets the container
        // take the whole page.
        body.setLayout(new TableWrapLayout());

        Composite container = managedForm.getToolkit().createComposite(managedForm.getForm().getBody());
        TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        container.setLayoutData(layoutData);
        container.setLayout(new FormLayout());

        createMappingSection(container);
    }

    private Composite createMappingSection(Composite parent)
    {
        // Create the parent section
        Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData formData = new FormData();
        // Offset 10 pixels from the top and left edges; the right edge is attached to the full
        // width.
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100);
        section.setLayoutData(formData);
        section.setLayout(new GridLayout(1, false));
        section.setText(Messages.SystemDefinitionMappingEditorPage_MAPPING_SECTION_LABEL);

        // Composite that holds the mapping table and the buttons
        Composite container = toolkit.createComposite(section);
        container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        container.setLayout(new GridLayout(2, false));
        section.setClient(container);

        Composite composite = toolkit.createComposite(container);
        // A width hint of 1 with grab makes the width come from the space available rather than
        // from the table's preferred width.
        GridDataFactory.fillDefaults().grab(true, true).hint(1, SWT.DEFAULT).applyTo(composite);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        Composite viewerComposite = new Composite(composite, SWT.NONE);
        {
            GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
            viewerComposite.setLayoutData(gridData);
            TableColumnLayout tableLayout = new TableColumnLayout();
            viewerComposite.setLayout(tableLayout);

            // MULTI allows several pairs to be selected, and the edit and reset handlers apply to
            // all of them.
            systemDefinitionViewer = new TableViewer(viewerComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
            systemDefinitionViewer.setContentProvider(new SystemDefinitionMappingContentProvider());
            systemDefinitionViewer.getTable().setLinesVisible(true);
            systemDefinitionViewer.getTable().setHeaderVisible(true);

            {
                TableViewerColumn col1 = createTableColumn(Messages.SystemDefinitionMappingEditorPage_MAPPING_TABLE_COL1_LABEL);
                // Equal weights give each column half of the table width, and TableColumnLayout
                // keeps that split on resize.
                tableLayout.setColumnData(col1.getColumn(), new ColumnWeightData(50));
                col1.setLabelProvider(new ColumnLabelProvider()
                {
                    @Override
                    public String getText(Object element)
                    {
                        // Elements are treated as mapping pairs supplied by the content provider
                        // from the mapping input.
                        return ((ISystemDefinitionMappingPair) element).getSrcName();
                    }
                });
            }
            {
                TableViewerColumn col2 = createTableColumn(Messages.SystemDefinitionMappingEditorPage_MAPPING_TABLE_COL2_LABEL);
                tableLayout.setColumnData(col2.getColumn(), new ColumnWeightData(50));
                col2.setLabelProvider(new ColumnLabelProvider()
                {
                    @Override
                    public String getText(Object element)
                    {
                        return ((ISystemDefinitionMappingPair) element).getTargetName();
                    }
                });
            }
            // Keeps the edit and reset buttons in step with the current selection.
            systemDefinitionViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent event)
                {
                    updateButtonStates();
                }
            });
        }

        Composite buttonComposite = new Composite(container, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(buttonComposite);
        GridLayoutFactory.fillDefaults().applyTo(buttonComposite);
        {
            // Edit button
            editButton = new Button(buttonComposite, SWT.PUSH);
            editButton.setText(Messages.SystemDefinitionMappingEditorPage_EDIT_BUTTON_LABEL);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(editButton);
            editButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    IStructuredSelection selection = (IStructuredSelection) systemDefinitionViewer.getSelection();
                    editMappings(selection);
                }
            });

            // Reset button
            resetButton = new Button(buttonComposite, SWT.PUSH);
            resetButton.setText(Messages.SystemDefinitionMappingEditorPage_RESET_BUTTON_LABEL);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(resetButton);
            resetButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    IStructuredSelection selection = (IStructuredSelection) systemDefinitionViewer.getSelection();
                    resetMappings(selection);
                }
            });
        }

        // Double-click edits the selection the same way the Edit button does.
        systemDefinitionViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                editMappings(selection);
            }
        });

        // join blocks until the job has run, so job.mapping is read only after run has set it. If
        // run returned an error status, the mapping is null and the table gets a null input.
        try
        {
            RetrieveSystemDefinitionMappingJob job = new RetrieveSystemDefinitionMappingJob();
            job.schedule();
            job.join();
            systemDefinitionViewer.setInput(job.mapping);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Sets the initial button state; with nothing selected, both buttons start disabled.
        updateButtonStates();

        return container;
    }

    /**
     * Creates a column in the table.
     * 
     * @param title The column title.
     * @return The created viewer column.
     */
    private TableViewerColumn createTableColumn(String title)
    {
        TableViewerColumn viewerColumn = new TableViewerColumn(systemDefinitionViewer, SWT.LEFT);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setResizable(true);
        // Moveable lets the user reorder the columns by dragging their headers.
        column.setMoveable(true);
        return viewerColumn;
    }

    public boolean isDirty()
    {
        return isDirty;
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {

        // The base save runs first. The mapping itself is written only if this page changed it.
        super.doSave(monitor);
        if (isDirty)
        {
            // The viewer input is the same mapping object whose pairs were edited in place, so
            // saving it carries all edits.
            ISystemDefinitionMapping mappings = (ISystemDefinitionMapping) systemDefinitionViewer.getInput();

            if (mappings != null)
            {
                try
                {
                    ITeamRepository repository = ((SystemDefinitionMappingEditorInput) getEditorInput()).getRepository();
                    ISystemDefinitionMappingClient client = (ISystemDefinitionMappingClient) repository.getClientLibrary(ISystemDefinitionMappingClient.class);
                    // Saved with no progress monitor. On any exception the page stays dirty and
                    // the error is shown in a dialog.
                    client.save(mappings, null);
                    isDirty = false;
                    // Lets the editor fire its dirty property so the save action re-checks its
                    // state.
                    getEditor().editorDirtyStateChanged();
                }
                catch (Exception e)
                {
                    MessageDialog.openError(getEditorSite().getShell(),
                            Messages.System_Definitions_label, e.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * Sets the target name to an empty string and the target UUID to null on every selected pair.
     * An empty selection changes nothing and leaves the dirty flag alone.
     */
    protected void resetMappings(IStructuredSelection selection)
    {
        if (selection.isEmpty())
        {
            return;
        }

        for (Iterator<ISystemDefinitionMappingPair> iterator = selection.iterator(); iterator.hasNext();)
        {
            ISystemDefinitionMappingPair pair = iterator.next();
            pair.setTargetName(""); //$NON-NLS-1$
            pair.setTargetUUID(null);
        }

        systemDefinitionViewer.refresh();
        // Only the first change notifies the editor; later changes find the flag already set.
        if (!isDirty)
        {
            isDirty = true;

            getEditor().editorDirtyStateChanged();
        }
    }

    /**
     * Opens a selection dialog limited to this page's type. On OK with a chosen definition, every
     * selected pair takes that definition's name and item id. Cancel, or OK with no choice, leaves
     * the pairs and the dirty state unchanged.
     */
    protected void editMappings(IStructuredSelection selection)
    {
        if (selection.isEmpty())
        {
            return;
        }

        try
        {
            SystemDefinitionSelectionDialog dlg = new SystemDefinitionSelectionDialog(getSite().getShell(), 
                    ((SystemDefinitionMappingEditorInput) getEditorInput()).getRepository(), type);
            if (dlg.open() == IDialogConstants.OK_ID)
            {
                ISystemDefinition def = dlg.getSelectedSystemDefinition();
                if (def != null)
                {
                    for (Iterator<ISystemDefinitionMappingPair> iterator = selection.iterator(); iterator.hasNext();)
                    {
                        ISystemDefinitionMappingPair pair = iterator.next();
                        pair.setTargetName(def.getName());
                        pair.setTargetUUID(def.getItemId());
                    }

                    systemDefinitionViewer.refresh();
                    if (!isDirty)
                    {
                        isDirty = true;

                        getEditor().editorDirtyStateChanged();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while opening the dialog or applying the choice is shown to the user
            // instead of propagating.
            MessageDialog.openError(getSite().getShell(), 
                    Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
        }

    }

    protected void updateButtonStates()
    {
        // Edit and reset are enabled together, and only when at least one row is selected.
        boolean hasSelection = systemDefinitionViewer.getSelection() != null && !systemDefinitionViewer.getSelection().isEmpty();
        editButton.setEnabled(hasSelection);
        resetButton.setEnabled(hasSelection);

    }

    /**
     * Background job for retrieving the mapping content.
     */
    class RetrieveSystemDefinitionMappingJob extends Job
    {
        /**
         * Written by run on the job's thread and read by createMappingSection after join. It stays
         * null if the fetch throws.
         */
        protected ISystemDefinitionMapping mapping;

        public RetrieveSystemDefinitionMappingJob()
        {
            super(""); //$NON-NLS-1$
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            try
            {
                ITeamRepository repository = ((SystemDefinitionMappingEditorInput)getEditorInput()).getRepository();
                ISystemDefinitionMappingClient client = (ISystemDefinitionMappingClient) repository.getClientLibrary(ISystemDefinitionMappingClient.class);
                // Fetches the mapping for this page's type, passing no progress monitor rather
                // than the job's monitor.
                mapping = client.getSystemDefinitionMapping(type, null);
            }
            catch (TeamRepositoryException e)
            {
                // Returning an error status leaves mapping null, and the caller still reads it
                // after join.
                return new Status(IStatus.ERROR, "com.ibm.team.enterprise.definitions.ui", e.getLocalizedMessage()); //$NON-NLS-1$
            }
            return Status.OK_STATUS;
        }
    }
}
