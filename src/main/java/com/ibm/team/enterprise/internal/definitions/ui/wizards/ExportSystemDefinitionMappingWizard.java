/*
 * Runs the export: addPages installs the single page, init stores the workbench, and performFinish
 * reads the repository, checked type names and destination from the page before running a forked,
 * non-cancellable operation in the wizard container. For each type name that resolves to an item
 * type, that operation queries the repository's system definition client and records one pair per
 * definition holding its item id and name. Mappings that contain pairs are serialized together to
 * XML and written to the file as UTF-8. Any failure is shown in an error dialog whose shell comes
 * from the stored workbench, and the wizard then stays open.
 */
package com.ibm.team.enterprise.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMapping;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Export wizard that lets user select definition types and writes their mapping to an XML file
 *
 */
public class ExportSystemDefinitionMappingWizard extends Wizard implements IExportWizard {

	/**
	 * Created in addPages; performFinish reads all export choices from it.
	 */
	private ExportSystemDefinitionMappingPage page1;
	/**
	 * Stored by init and used only to find a shell for error dialogs.
	 */
	private IWorkbench workbench;

	/**
	 * Constructor
	 */
	public ExportSystemDefinitionMappingWizard() {
		// Lets the container show progress while the export runs.
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(DefUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.team.enterprise.definitions.ui", "icons/wizban/sysdef_export_wiz.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean performFinish() {
		boolean error = false;
		try {
			// Widget values are read here on the UI thread, because the runnable below is forked
			// and works only with these final copies.
			final ITeamRepository repository = page1.getTeamRepository();
			final List<String> types = page1.getSelectedTypes();
			final String destinationFile = page1.getDestination();
			
			// Fork is true and cancel is false, so the work runs off the UI thread and the user
			// cannot stop it.
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (monitor == null) {
						monitor = new NullProgressMonitor();
					}
					monitor.beginTask("", 100); //$NON-NLS-1$

					ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
					
					// Integer division splits 100 units across the types, e.g. 4 types give 25
					// each for 100 total, 3 give 33 each for 99; the page cannot complete with no
					// type checked, so size is at least one.
					int numWork = 100 / types.size();
					
					List<ISystemDefinitionMapping> mappings = new ArrayList<ISystemDefinitionMapping>();
					
					try {
						// for each selected type find all matching items and map type/uuid to name for re-import
						for (String type : types) {
							
							IItemType itemType = SystemDefinitionUtil.getTypeFromName(type);
							
							if (itemType != null) {
								SystemDefinitionMapping mapping = new SystemDefinitionMapping(type);
								// Fetches definitions of this item type, asking for the name
								// property, which is what each pair below records.
								List<ISystemDefinition> definitions = client.findSystemDefinitions(itemType, null, -1, false, Arrays.asList(new String[]{ISystemDefinition.NAME_PROPERTY}), null);
								for (ISystemDefinition definition : definitions) {
									// Only the item id and name are filled; the last two slots are
									// left null.
									ISystemDefinitionMappingPair pair = new SystemDefinitionMappingPair(definition.getItemId(), definition.getName(), null, null);
									mapping.addPair(pair);
								}
								// A type with no definitions is left out of the file entirely.
								if (mapping.getPairs().size() > 0) {
									mappings.add(mapping);
								}
							} else {
								// An unresolved name is logged and skipped, and the monitor still
								// advances its share.
								DefUIPlugin.log(NLS.bind("Unable to find item type to map {0}", type));
							}
							
							monitor.worked(numWork);
						}
						
						// The file is written once, after every type has been queried, so a failed
						// query leaves no file written.
						writeToFile(new SystemDefinitionMappingParser().toXML(mappings), new File(destinationFile));
					} catch (Exception e) {
						// Wraps any failure so the container rethrows it to performFinish, where
						// the cause is unwrapped for the dialog.
						throw new InvocationTargetException(e);
					}
				}});
		} catch (InvocationTargetException e) {
			error = true;
			// Prefers the wrapped cause's message, since that holds the actual failure.
			if (e.getTargetException() != null) {
				MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE,
						e.getTargetException().getLocalizedMessage());
			} else {
				MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE,
						e.getLocalizedMessage());
			}
		} catch (Exception e) {
			error = true;
			MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
					Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE,
					e.getLocalizedMessage());
		}
		
		// Returning false keeps the wizard open after an error was shown.
		if (error) {
			return false;
		}
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	@Override
	public void addPages() {

		page1 = new ExportSystemDefinitionMappingPage();
		addPage(page1);
	}
	
	// Writes the String to a file pointed to by File with UTF-8 encoding
	private void writeToFile(String content, File file) throws IOException {
		// Creates or truncates the file; closing the writer in the finally block also closes this
		// stream.
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
		try {
			osw.write(content);
			osw.flush();
		} finally {
			osw.close();
		}
	}
}
