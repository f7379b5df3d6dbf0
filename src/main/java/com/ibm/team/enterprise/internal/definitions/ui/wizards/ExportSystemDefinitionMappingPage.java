/*
 * Builds the one wizard page where the user picks a repository, checks which of four item types to
 * export and names a destination XML file. Each widget change (repository selection, check state,
 * text edit) calls validate, which sets the page's error message and completion flag. The wizard
 * reads the choices back through getTeamRepository, getSelectedTypes and getDestination. The type
 * list is filled in the constructor before createControl runs, so the check list can be populated
 * and fully checked as soon as it is built.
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

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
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
 * First page of the export system definition mapping wizard, allows user to select a repository,
 * the types to export and the destination file
 *
 */
public class ExportSystemDefinitionMappingPage extends WizardPage {
	/**
	 * Check list whose input is exportTypes; its checked elements are the strings that
	 * getSelectedTypes returns.
	 */
	private CheckboxTableViewer typeViewer;
	/**
	 * Item type names taken from the four model interfaces, in the order they are added; this is
	 * the full set offered for export.
	 */
	private List<String> exportTypes;
	private TableViewer repositoryViewer;
	/**
	 * Free-text destination path; empty text blocks completion, and a name without a dot gets
	 * ".xml" appended when browsed or read.
	 */
	private Text destinationField;

	protected ExportSystemDefinitionMappingPage() {
		super("ExportSystemDefinitionMappingPage"); //$NON-NLS-1$
		setTitle(Messages.ExportSystemDefinitionMappingPage_TITLE); 		
		setDescription(Messages.ExportSystemDefinitionMappingPage_DESC);
		
		// Built here rather than in createControl so the list already exists when it becomes the
		// check list's input.
		exportTypes = new ArrayList<String>();
		exportTypes.add(IResourceDefinition.ITEM_TYPE.getName());
		exportTypes.add(ILanguageDefinition.ITEM_TYPE.getName());
		exportTypes.add(ITranslator.ITEM_TYPE.getName());
		exportTypes.add(ISearchPath.ITEM_TYPE.getName());
		
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		// Three columns so the destination row can hold a label, the text field and the browse
		// button, while every other row spans all three.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		
		// repository selection viewer
	    Label label = new Label(composite, SWT.LEFT);
	    label.setText(Messages.ExportSystemDefinitionMappingPage_REPOSITORY_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);
		
		Table table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		repositoryViewer = new TableViewer(table);
		repositoryViewer.setContentProvider(new ArrayContentProvider());
		repositoryViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		
		// Input is the array the platform's repository service returns when the page is built;
		// ArrayContentProvider shows one row per repository.
		repositoryViewer.setInput(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(repositoryViewer.getTable());
		repositoryViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validate();
			}});
		
		// Preselects only when exactly one repository exists; with zero or several the user must
		// choose, and the final validate reports the missing selection.
		if (repositoryViewer.getTable().getItemCount() == 1) {
			repositoryViewer.getTable().select(0);
		}
		
		// type selection viewer
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.ExportSystemDefinitionMappingPage_TYPE_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

		typeViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(typeViewer.getTable());
		typeViewer.setContentProvider(new ArrayContentProvider());
		typeViewer.setLabelProvider(new TypeLabelProvider());
		typeViewer.setInput(exportTypes);
		
		// Every type starts checked, so the type test in validate passes on first display.
		typeViewer.setAllChecked(true);
		typeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				validate();
			}
		});
		
		// Destination file for export
		label = new Label(composite, SWT.LEFT);
	    label.setText(Messages.ExportSystemDefinitionMappingPage_DESTINATION_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);
				
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.ExportSystemDefinitionMappingPage_XML_FILE_LABEL);	
		GridDataFactory.fillDefaults().applyTo(label);
		
		destinationField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(destinationField);
		destinationField.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}});
		
		final Button browseBtn = new Button(composite, SWT.PUSH);
		browseBtn.setText(Messages.ExportSystemDefinitionMappingPage_BROWSE_LABEL);
		browseBtn.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SAVE style, so the dialog accepts a file name that does not yet exist.
				FileDialog fileDialog = new FileDialog(browseBtn.getShell(), SWT.SAVE);
				fileDialog.setText(Messages.ExportSystemDefinitionMappingPage_BROWSE_FILE_DESC);
				String exportFile = destinationField.getText();
				if (exportFile != null) {
					// Seeds the dialog from the current text, with the folder being the text minus
					// its last segment, e.g. "C:/out/map.xml" opens in "C:/out".
					fileDialog.setFilterPath(new Path(exportFile).removeLastSegments(1).toOSString());
					fileDialog.setFileName(exportFile);
				}
				// XML files are listed first, with "*" as the fallback to show all files.
				fileDialog.setFilterExtensions(new String[]{"*.xml", "*"});
				String result = fileDialog.open();
				if (result != null) {
					// Runs the chosen name through appendExtension, so picking "map" stores
					// "map.xml".
					destinationField.setText(appendExtension(result));
				}
			}});
		
	    setControl(composite);
	    
	    // Sets the initial error message and completion state now that every widget exists.
	    validate();
	}
	
	/**
	 * Tests types, then repository, then destination, and stops at the first failure, so only one
	 * message shows; e.g. nothing checked and an empty path reports only the type error. Each test
	 * is skipped while its widget field is still null.
	 */
	private void validate() {
		if (typeViewer != null && typeViewer.getCheckedElements().length == 0) {
			setErrorMessage(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_TYPE_SELECTED); 		
			setPageComplete(false);
		} else if (repositoryViewer != null && getTeamRepository() == null) {
			setErrorMessage(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_REPO_SELECTED); 		
			setPageComplete(false);
		} else if (destinationField != null && (destinationField.getText() == null || destinationField.getText().equals(""))) { //$NON-NLS-1$
			setErrorMessage(Messages.ExportSystemDefinitionMappingPage_ERROR_DESTINATION_INVALID); 		
			setPageComplete(false);
		}else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	/**
	 * Retrieve the list of types that the user has selected
	 * @return The names of the checked types
	 */
	public List<String> getSelectedTypes() {
		// Copies the checked elements into a new list; the casts hold because the viewer's input
		// is the String list exportTypes.
		List<String> checkedTypes = new ArrayList<String>();
		for (Object object : typeViewer.getCheckedElements()) {
			checkedTypes.add((String)object);
		}
		return checkedTypes;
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
	
	// usability: append xml if the user didn't enter an extension
	private String appendExtension(String file) {
		// Any dot anywhere in the path counts as an extension, e.g. "map" becomes "map.xml" while
		// "C:/dir.v2/map" is returned unchanged.
		if (file.lastIndexOf(".") == -1) { //$NON-NLS-1$
			return file + ".xml"; //$NON-NLS-1$
		}
		return file;
	}
	
	/**
	 * Gets the destination file to export to
	 * @return The destination file
	 */
	public String getDestination() {
		// Applies the same rule as the browse button, so a name typed by hand also gets ".xml".
		return appendExtension(destinationField.getText());
	}
	
}
