/*
 * Builds the import wizard's one page, where the user picks a repository, selects an existing XML
 * mapping file and sets an overwrite option. Repository selection and file text changes call
 * validate, which reports the first problem found and sets page completion. The caller reads the
 * choices through getTeamRepository, getFile and isOverwrite. The four item type names are built
 * in the constructor and are not shown on the page; getAvailableTypes just returns them.
 */
package com.ibm.team.enterprise.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the import system definition mapping wizard, allows user to select a repository and file
 *
 */
public class ImportSystemDefinitionMappingPage extends WizardPage {
	private TableViewer repositoryViewer;
	private Text fileField;
	/**
	 * Not watched by validate; its checked state is read only through isOverwrite.
	 */
	private Button overwriteButton;
	/**
	 * Item type names from the four model interfaces, in the order they are added, returned as is
	 * by getAvailableTypes.
	 */
	private List<String> availableTypes;

	protected ImportSystemDefinitionMappingPage() {
		super("ExportSystemDefinitionMappingPage"); //$NON-NLS-1$
		setTitle(Messages.ImportSystemDefinitionMappingPage_TITLE); 		
		setDescription(Messages.ImportSystemDefinitionMappingPage_DESC);
		
		availableTypes = new ArrayList<String>();
		availableTypes.add(IResourceDefinition.ITEM_TYPE.getName());
		availableTypes.add(ILanguageDefinition.ITEM_TYPE.getName());
		availableTypes.add(ITranslator.ITEM_TYPE.getName());
		availableTypes.add(ISearchPath.ITEM_TYPE.getName());
		
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		// Three columns so the file row can hold a label, the text field and the browse button;
		// the other rows span all three.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		
		// repository selection viewer
	    Label label = new Label(composite, SWT.LEFT);
	    label.setText(Messages.ImportSystemDefinitionMappingPage_REPOSITORY_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);
		
		Table table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		repositoryViewer = new TableViewer(table);
		repositoryViewer.setContentProvider(new ArrayContentProvider());
		repositoryViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		
		// Input is the array the platform's repository service returns when the page is built, one
		// row per repository.
		repositoryViewer.setInput(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(repositoryViewer.getTable());
		repositoryViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validate();
			}});
		
		// Preselects the first repository whenever any exist, so with several the first one is the
		// default choice.
		if (repositoryViewer.getTable().getItemCount() > 0) {
			repositoryViewer.getTable().select(0);
		}
		
		// source file for import
		label = new Label(composite, SWT.LEFT);
	    label.setText(Messages.ImportSystemDefinitionMappingPage_FILE_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);
				
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.ExportSystemDefinitionMappingPage_XML_FILE_LABEL);	
		GridDataFactory.fillDefaults().applyTo(label);
		
		fileField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileField);
		fileField.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}});
		
		final Button browseBtn = new Button(composite, SWT.PUSH);
		browseBtn.setText(Messages.ExportSystemDefinitionMappingPage_BROWSE_LABEL);
		browseBtn.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// OPEN style, since the import reads a file that must already exist.
				FileDialog fileDialog = new FileDialog(browseBtn.getShell(), SWT.OPEN);
				fileDialog.setText(Messages.ImportSystemDefinitionMappingPage_BROWSE_FILE_DESC);
				String exportFile = fileField.getText();
				if (exportFile != null) {
					// Seeds the dialog folder from the current text minus its last segment, e.g.
					// "C:/in/map.xml" opens in "C:/in".
					fileDialog.setFilterPath(new Path(exportFile).removeLastSegments(1).toOSString());
					fileDialog.setFileName(exportFile);
				}
				fileDialog.setFilterExtensions(new String[]{"*.xml", "*"});
				String result = fileDialog.open();
				if (result != null) {
					// The chosen path is stored as is; no extension is appended on import.
					fileField.setText(result);
				}
			}});
		
		overwriteButton = new Button(composite, SWT.CHECK);
		overwriteButton.setText(Messages.ImportSystemDefinitionMappingPage_OVERWRITE);
		// Spans all three columns so the check box sits on its own row below the file field.
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(overwriteButton);

		
	    setControl(composite);
	    
	    // Sets the initial state; with a repository preselected the first message shown is the
	    // file error, since the field starts empty.
	    validate();
	}
	
	/**
	 * Tests the repository, then the file, and stops at the first failure; the file must be
	 * non-empty and exist on disk, so a path typed one character at a time stays invalid until it
	 * names an existing file.
	 */
	private void validate() {
		if (repositoryViewer != null && getTeamRepository() == null) {
			setErrorMessage(Messages.ImportSystemDefinitionMappingPage_ERROR_NO_REPO_SELECTED); 		
			setPageComplete(false);
		} else if (fileField != null && (fileField.getText() == null || fileField.getText().equals("") || !new File(fileField.getText()).exists())) { //$NON-NLS-1$
			setErrorMessage(Messages.ImportSystemDefinitionMappingPage_ERROR_FILE_INVALID); 		
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	/**
	 * Get the repository that the user has selected.  
	 * @return The selected repository, null if the user did not select one
	 */
	public ITeamRepository getTeamRepository() {
		if (repositoryViewer.getSelection().isEmpty()) {
			return null;
		}
		// The table is single-selection, so the first element is the only one selected.
		return (ITeamRepository)((IStructuredSelection)repositoryViewer.getSelection()).getFirstElement();
	}
	
	/**
	 * Gets the file to be used during import
	 * @return The source file
	 */
	public String getFile() {
		// Returns the raw text; validate has already required that it exists, but nothing else is
		// checked here.
		return fileField.getText();
	}
	
	/**
	 * Get whether or not the user wants to overwrite items being imported
	 * @return true if the overwrite option is checked
	 */
	public boolean isOverwrite() {
		// For a check-style button, getSelection reports whether it is checked.
		return overwriteButton.getSelection();
	}
	
	/**
	 * All types that should be available to import/export
	 * @return List of type namespaces
	 */
	public List<String> getAvailableTypes() {
		// Returns the page's own list rather than a copy, so changes made by the caller affect
		// this page.
		return availableTypes;
	}
}
