/*
 * Hosts four mapping pages, one per kind of system definition, in a form editor whose header shows
 * the input's repository and a save action in the tool bar. Pages report edits through the
 * editor's dirty state, and a property listener re-evaluates the save action whenever that state
 * changes. Background work is counted through setBusy, which shows the form's busy indicator while
 * at least one job runs and also refreshes the save action. Every setBusy(true) must therefore be
 * paired with a setBusy(false).
 */
package com.ibm.team.enterprise.internal.definitions.ui.editors;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.actions.SaveSystemDefinitionMappingAction;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;

public class SystemDefinitionMappingEditor extends AbstractMessageFormEditor
{
    /**
     * Created in createHeaderContents, so setBusy and the dirty listener expect the header to have
     * been built first.
     */
    protected SaveSystemDefinitionMappingAction saveAction;

    /**
     * Only setBusy changes this, and it never goes below zero.
     */
    protected int busyCount; // Keeps track of the number of background jobs

    protected boolean isDisposed = false; // if true, do not perform actions on UI widgets.

    private SystemDefinitionMappingPage resourcedefPage;
    private SystemDefinitionMappingPage langdefPage;
    private SystemDefinitionMappingPage translatorPage;
    private SystemDefinitionMappingPage searchPathPage;

    /**
     * @see org.eclipse.ui.forms.editor.FormEditor#createHeaderContents(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createHeaderContents(IManagedForm headerForm)
    {
        Form form = headerForm.getForm().getForm();
        form.setText(Messages.SystemDefinitionMappingEditor_HEADER_LABEL);
        form.setImage(null);
        IToolBarManager toolBarManager = form.getToolBarManager();

        saveAction = new SaveSystemDefinitionMappingAction(this);
        toolBarManager.add(saveAction);
        form.updateToolBar();

        // Registered on this editor, so when a page calls editorDirtyStateChanged the save action
        // re-checks whether it should be enabled.
        addPropertyListener(new DirtyPropertyListener());

        // Same setup as initializeMessageManager, but done against the header form passed in here.
        fMessageManager = headerForm.getMessageManager();
        fMessageManager.setDecorationPosition(SWT.LEFT | SWT.TOP);

        Composite head = form.getHead();
        {
            Composite headClient = new Composite(head, SWT.NONE);
            headClient.setLayout(new GridLayout(2, false));
            headClient.setLayoutData(new GridData());
            {
                // Assumes the editor input is a SystemDefinitionMappingEditorInput; any other
                // input type fails this cast.
                ITeamRepository repository = ((SystemDefinitionMappingEditorInput) getEditorInput()).getRepository();

                Label label = headerForm.getToolkit().createLabel(headClient, Messages.SystemDefinitionMappingEditor_REPOSITORY_LABEL);
                label.setBackground(null);

                Text text = headerForm.getToolkit().createText(headClient, repository.getRepositoryURI());
                // The repository URI is shown as disabled text, so it is for display only.
                text.setEnabled(false);
                GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
            }
            headerForm.getForm().setHeadClient(headClient);
        }
    }

    @Override
    protected void addPages()
    {
        // Tabs appear in this order: resource definitions, language definitions, translators,
        // search paths. A PartInitException from any page stops the remaining pages from being
        // added, and is logged.
        try
        {
            resourcedefPage = new SystemDefinitionMappingPage(this, IResourceDefinition.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_RESOURCE_DEFINITION_TAB);
            resourcedefPage.initialize(this);
            addPage(resourcedefPage);

            langdefPage = new SystemDefinitionMappingPage(this, ILanguageDefinition.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_LANGUAGE_DEFINITION_TAB);
            langdefPage.initialize(this);
            addPage(langdefPage);

            translatorPage = new SystemDefinitionMappingPage(this, ITranslator.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_TRANSLATOR_TAB);
            translatorPage.initialize(this);
            addPage(translatorPage);

            searchPathPage = new SystemDefinitionMappingPage(this, ISearchPath.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_SEARCH_PATH_TAB);
            searchPathPage.initialize(this);
            addPage(searchPathPage);
        }
        catch (PartInitException e)
        {
            DefUIPlugin.log(e);
        }
    }

    @Override
    public void dispose()
    {
        // Set before super.dispose so that jobs reporting through setBusy during or after disposal
        // leave the header widgets alone.
        isDisposed = true;
        super.dispose();
    }

    @Override
    public void doSaveAs()
    {
        // not supported
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    /**
     * Increment or decrement a counter indicating number of background jobs.
     *
     * @param isBusy Whether a job has started or finished.
     */
    public void setBusy(boolean isBusy)
    {
        // Example: two jobs start (0 to 1 turns the indicator on, then 1 to 2). The first ends (2
        // to 1, the indicator stays on), and the second ends (1 to 0, the indicator turns off). An
        // extra false at 0 changes nothing.
        if (!isDisposed)
        {
            if (busyCount == 0 && isBusy)
            {
                getHeaderForm().getForm().setBusy(true);
            }
            else if (busyCount == 1 && !isBusy)
            {
                getHeaderForm().getForm().setBusy(false);
            }
            if (isBusy)
            {
                busyCount++;
            }
            else if (busyCount > 0)
            {
                busyCount--; // guard against decrementing when counter is at 0
            }
        }
        // Runs even after dispose, so the save action re-checks its enabled state on every call.
        saveAction.updateEnabledState();
    }

    /**
     * @return Whether a background job is currently running.
     */
    public boolean isBusy()
    {
        // Reads the counter only. After dispose, setBusy no longer changes the counter, so this
        // keeps its last answer.
        if (busyCount > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Listener that recomputes the enabled property of the save action in the tool bar whenever the dirty state of an
     * embedded editor changes.
     */
    protected class DirtyPropertyListener implements IPropertyListener
    {
        @Override
        public void propertyChanged(Object source, int propertyId)
        {
            // Only dirty-state changes from editor parts matter here; other property changes are
            // ignored.
            if (source instanceof IEditorPart && propertyId == IEditorPart.PROP_DIRTY)
            {
                saveAction.updateEnabledState();
            }

        }
    }

}
