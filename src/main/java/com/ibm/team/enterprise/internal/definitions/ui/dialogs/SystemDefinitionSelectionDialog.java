package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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

/**
 * A selection dialog for system definitions.  Defaults to showing all System Definition items.
 * Callers can use this class directly or subclass it to further constrain the content.
 *
 * @see #SystemDefinitionSelectionDialog(Shell, ITeamRepository, IItemType)
 */
public class SystemDefinitionSelectionDialog extends ElementTreeSelectionDialog {

    /** Status we use when no item is selected */
    private IStatus ERROR_STATUS;

    /** Status when the selection is acceptable */
    private IStatus OK_STATUS;

    /** The repository we're using to find system definitions */
    protected final ITeamRepository repository;

    /** Optional filter for the tree viewer.  If it is not null, it is added to the viewer. */
    protected final ViewerFilter filter;

    /** The item type we care about. */
    protected final IItemType type;

    /** The read-only text control in which to display the description of the selected item(s). */
    protected Text descriptionText;

    /**
     * The tree that displays system definitions for selection.
     */
    protected FilteredSystemDefinitionTree tree;

    /**
     * Construct the dialog.
     * 
     * @param parent the parent shell for the dialog
     * @param repository the visible team repository to query for system definitions
     * @param type the item type of system definitions
     */
    public SystemDefinitionSelectionDialog(Shell parent, ITeamRepository repository, IItemType type) {
        // Same as the four-argument form with doFullResolution false, so definitions are not
        // forced into full resolution.
        this(parent, repository, type, false);
    }

    /**
     * Construct the dialog.
     * 
     * @param parent the parent shell for the dialog
     * @param repository the visible team repository to query for system definitions
     * @param type the item type of system definitions
     * @param doFullResolution if true, always fully resolve system definitions
     */
    public SystemDefinitionSelectionDialog(Shell parent, ITeamRepository repository, IItemType type, boolean doFullResolution) {
        // A null project area makes the repository the tree root; no filter and single selection
        // only.
        this(parent, repository, null, type, null, false, new DefaultLabelProvider(),
                new SystemDefinitionDeferredContentProvider(repository, type, doFullResolution));
    }

    /**
     * Construct a filtered dialog.
     * 
     * @param parent the parent shell for the dialog
     * @param repository the visible team repository to query for system definitions
     * @param type the item type of system definitions
     * @param filter the filter used to select the displayed items, pre-applied to any viewer
     * @param propertiesToRetrieve the properties required for the filter, if the properties
     *          may not be present in the repository's cache.
     */
    public SystemDefinitionSelectionDialog(Shell parent, ITeamRepository repository, IItemType type, ViewerFilter filter, String[] propertiesToRetrieve) {
        // The content provider receives propertiesToRetrieve so the filter can read properties
        // that are not yet in the repository cache.
        this(parent, repository, null, type, filter, false, new DefaultLabelProvider(),
                new SystemDefinitionDeferredContentProvider(repository, type, propertiesToRetrieve));
    }

    /**
     * Construct the full, complex dialog.
     * 
     * @param parent the parent shell for the dialog
     * @param repository the visible team repository to query for system definitions
     * @param projectArea the root of the tree viewer; if <code>null</code>, uses the repository
     * @param type the item type of the system definitions to show
     * @param filter the optional filter used to select the displayed items, pre-applied if not <code>null</code>
     * @param allowMultipleSelection whether the dialog may return more than one selection
     * @param labelProvider the label provider for the tree
     * @param contentProvider the content provider for the tree
     */
    public SystemDefinitionSelectionDialog(Shell parent, ITeamRepository repository,
            IProjectAreaHandle projectArea, IItemType type, ViewerFilter filter,
            boolean allowMultipleSelection, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
        super(parent, labelProvider, contentProvider);
        this.repository = repository;
        this.type = type;
        this.filter = filter;
        setTitleMessage(type);
        setAllowMultiple(allowMultipleSelection);
        // getSelectionValidator is overridable and called from this constructor, so an override
        // runs before any subclass field initializers have run.
        setValidator(getSelectionValidator());
        // A project area, when given, takes precedence over the repository as the tree root.
        if (projectArea != null) {
            setInput(projectArea);
        } else {
            setInput(repository);
        }
    }

    /**
     * Create the tree viewer in the given parent composite and with the given style.
     * @param parent the parent composite to use to create the viewer.
     * @param style the style to use for the viewer.
     * @return the new tree viewer.
     */
    protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
        // SWT.VIRTUAL is added to whatever style the caller passes, so tree items are created only
        // as they become visible. The filter is handed to the tree here and also added to its
        // viewer below.
        tree = new FilteredSystemDefinitionTree(parent, style | SWT.VIRTUAL, false, filter);
        tree.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        applyDialogFont(tree);
        if (filter != null) {
            tree.getViewer().addFilter(filter);
        }
        return tree.getViewer();
    }

    /**
     * Ensure that the selected item is a System Definition (as opposed to an
     * error icon, for example)
     *
     * @return the new validator
     */
    protected ISelectionStatusValidator getSelectionValidator() {
        return new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection) {
                IStatus status = null;
                // Only the first element decides the status; later elements in a multiple
                // selection are not checked here. Handles and resolved definitions both count as
                // valid.
                if (selection == null || selection.length == 0
                        || !(selection[0] instanceof ISystemDefinitionHandle
                                || selection[0] instanceof ISystemDefinition)) {
                    // Each status is created once per dialog instance and reused. Both carry an
                    // empty message.
                    if (ERROR_STATUS == null) {
                        ERROR_STATUS = new Status(IStatus.ERROR, "com.ibm.team.enterprise.definitions.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    status = ERROR_STATUS;
                }
                if (status == null) {
                    if (OK_STATUS == null) {
                        OK_STATUS = new Status(IStatus.OK, "com.ibm.team.enterprise.definitions.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    status = OK_STATUS;
                }

                // Runs on every validation, including error results, so the validator also serves
                // as the hook that keeps the description in step with the selection.
                updateDescription(selection, status);

                return status;
            }};
    }

    /**
     * Set the title and message appropriately for the given item type.
     *
     * @param type the item type of items displayed by the dialog
     */
    protected void setTitleMessage(IItemType type) {
        // The first matching type wins, so order matters if one type can match more than one
        // check. Any type not listed gets the generic system definition title and message.
        if (SystemDefinitionUtil.isTypeOf(type, ILanguageDefinition.ITEM_TYPE)){
            setTitle(Messages.SystemDefinitionSelectionDialog_LANGUAGE_DEFINITION_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog_LANGUAGE_DEFINITION_DIALOG_DESC);
        } else if (SystemDefinitionUtil.isTypeOf(type, ITranslator.ITEM_TYPE)){
            setTitle(Messages.SystemDefinitionSelectionDialog_TRANSLATOR_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog_TRANSLATOR_DIALOG_DESC);
        } else if (SystemDefinitionUtil.isTypeOf(type, IResourceDefinition.ITEM_TYPE)){
            setTitle(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_DESC);
        } else if (SystemDefinitionUtil.isTypeOf(type, ISearchPath.ITEM_TYPE)){
            setTitle(Messages.SystemDefinitionSelectionDialog_SEARCH_PATH_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog_SEARCH_PATH_DIALOG_DESC);
        } else if (SystemDefinitionUtil.isTypeOf(type, IFunctionDefinition.ITEM_TYPE)){
            setTitle(Messages.SystemDefinitionSelectionDialog2_FUNCTION_DEFINITION_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog2_FUNCTION_DEFINITION_DIALOG_DESC);
        } else if (SystemDefinitionUtil.isTypeOf(type, IVersionDefinition.ITEM_TYPE)){
            setTitle(Messages.SystemDefinitionSelectionDialog2_VERSION_DEFINITION_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog2_VERSION_DEFINITION_DIALOG_DESC);
        } else {
            setTitle(Messages.SystemDefinitionSelectionDialog_SYSTEM_DEFINITION_DIALOG_LABEL);
            setMessage(Messages.SystemDefinitionSelectionDialog_SYSTEM_DEFINITION_DIALOG_DESC);
        }
    }

    /**
     * Set the text of the (read-only) description text widget to be the appropriate content
     * for the given selection of elements.
     * @param selection the selected elements.
     * @param status the status of the selection.
     */
    protected void updateDescription(Object[] selection, IStatus status){
        // descriptionText is null until createAdditionalDialogContents runs and may already be
        // disposed, so validation can run safely before the widget exists or after it is gone.
        if (descriptionText != null && ! descriptionText.isDisposed()){
            if (selection == null || selection.length == 0){
                descriptionText.setText(""); //$NON-NLS-1$
            } else if (selection[0] instanceof SystemDefinitionErrorNode) {
                descriptionText.setText(((SystemDefinitionErrorNode)selection[0]).getDescription());
            } else if (selection.length > 1){
                descriptionText.setText(Messages.SystemDefinitionSelectionDialog2_MULTIPLE_SELECTED);
            } else if (!status.isOK()){
                descriptionText.setText(""); //$NON-NLS-1$
            } else if (selection[0] instanceof ISystemDefinition){
                String desc = ((ISystemDefinition) selection[0]).getDescription();
                // A null or whitespace-only description is replaced by a placeholder so the box is
                // never blank for a valid definition.
                if (desc == null || desc.trim().isEmpty()){
                    desc = Messages.SystemDefinitionSelectionDialog2_NO_DESCRIPTION;
                }
                descriptionText.setText(desc);
            } else {
                // no need to update the description.
            }
        }
    }

    /**
     * Add the message area to a composite. Default implementation sets the layout
     * to multiline since this makes the most sense in this dialog.
     */
    @Override
    protected Label createMessageArea(Composite composite) {
        // SWT.WRAP together with horizontal fill and grab lets a long message wrap to the dialog
        // width instead of widening it.
        Label label = new Label(composite, SWT.WRAP);
        if (getMessage() != null) {
            label.setText(getMessage());
        }
        label.setFont(composite.getFont());
        // Make it multiline
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        label.setLayoutData(data);
        return label;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Configure any context help ids used by the receiver.
        if (getContextHelpId() != null){
            // Help is registered on the parent before the dialog area is built; it is skipped when
            // no id is configured.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
        }
        // super creates the tree via doCreateTreeViewer before the extra contents, so the
        // description area appears below the tree.
        Composite composite = (Composite)super.createDialogArea(parent);
        createAdditionalDialogContents(composite);
        return composite;
    }

    /**
     * Create any additional contents for this dialog.
     * Supports a description that shows at the bottom of this dialog.
     *
     * @param composite the composite to add contents to.
     */
    protected void createAdditionalDialogContents(Composite composite){

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.SystemDefinitionSelectionDialog2_DESCRIPTION_LABEL);

        descriptionText = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The box is two lines high; longer text scrolls vertically, and the tooltip shows the
        // full text.
        data.heightHint = descriptionText.getLineHeight() * 2;
        descriptionText.setLayoutData(data);


        // The tooltip content is the current description, converted from plain text to markup so
        // that markup-significant characters display literally.
        new TooltipSupport(descriptionText, false, false) {

            protected String getMarkup(Object element, boolean isFocus) {
                return XMLString.createFromPlainText(descriptionText.getText()).getXMLText();
            }

            // Any point over the control maps to the same element, so one tooltip covers the whole
            // text box.
            public Object getElement(Control control, int x, int y) {
                return descriptionText;
            }};
    }

    /**
     * Returns the context help Id to register for this dialog.  Subclasses should override
     * to configure any dialog specific help ids.
     * @return the context help id to register with workbench, may be null.
     */
    protected String getContextHelpId(){
        return null;
    }

    /**
     * Get the selected system definition, or null if none is selected.
     * @return the selected, resolved, system definition.
     */
    public ISystemDefinition getSelectedSystemDefinition() {
        // Only a resolved ISystemDefinition is returned; a selected handle yields null just as no
        // selection does.
        final Object rawResult = getFirstResult();
        return rawResult instanceof ISystemDefinition ? (ISystemDefinition) rawResult : null;
    }

    /**
     * Get the name of the selected system definition, or null if none is selected.
     * @return the name of the selected system definition, or null if none is selected.
     */
    public String getSelectedSystemDefinitionName() {
        final ISystemDefinition sysDef = getSelectedSystemDefinition();
        return sysDef != null ? sysDef.getName() : null;
    }

    /**
     * Get the names of the selected system definitions
     * @return an array of selected names
     */
    public String [] getSelectedSystemDefinitionNames() {
        // Names keep the selection order; entries that are not resolved definitions contribute no
        // name.
        final Object [] defs = getSelectedSystemDefinitions();
        final List<String> names = new ArrayList<String>(defs.length);
        for (Object o : defs) {
            if (o instanceof ISystemDefinition) {
                names.add(((ISystemDefinition) o).getName());
            }
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * Get the selected system definitions, or an empty array if none is selected
     * @return the selected, resolved, system definitions.
     */
    public Object[] getSelectedSystemDefinitions() {
        // Unresolved handles are dropped, so the result can be shorter than the selection; order
        // is kept. After a cancel there is no result at all.
        final Object [] results = getResult() != null ? getResult() : new Object[0];
        final List<Object> definitions = new ArrayList<Object>(results.length);
        for (Object result : results) {
            if (result instanceof ISystemDefinition) {
                definitions.add(result);
            }
        }
        return definitions.toArray();
    }
}
