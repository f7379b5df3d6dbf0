/*
 * Imports System Definition Mapping XML from a local file into a team repository through a
 * one-page Eclipse wizard. The page supplies the repository, file path, chosen types and overwrite
 * flag; performFinish reads the file as UTF-8, parses it into mappings for those types, and either
 * saves each mapping as new or merges its pairs into the repository's existing mapping. The import
 * runs in the wizard container's forked progress context, and failures there reach an error
 * dialog. init and addPages must run before performFinish, since it uses the stored workbench and
 * page.
 */
package com.ibm.team.enterprise.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.editors.SystemDefinitionMappingEditorInput;
import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Supplies an import wizard for raw System Definition Mapping XML documents.
 */
public class ImportSystemDefinitionMappingWizard extends Wizard implements IExportWizard {

	/**
	 * Created in addPages; performFinish reads every import setting from it.
	 */
	private ImportSystemDefinitionMappingPage page1;
	/**
	 * Set in init; gives the shell for error dialogs.
	 */
	private IWorkbench workbench;

	public ImportSystemDefinitionMappingWizard() {
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(DefUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.team.enterprise.definitions.ui", "icons/wizban/sysdef_import_wiz.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		boolean error = false;
		final ITeamRepository repository = page1.getTeamRepository();
		try {
			// Page values are read here, on the UI thread, and captured as finals for the
			// background runnable.
			final boolean isOverwrite = page1.isOverwrite();
			final List<String> types = page1.getAvailableTypes();
			final String filename = page1.getFile();
			
			// Forked so the import runs off the UI thread; not cancelable, so the monitor's cancel
			// state is never checked.
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					final IProgressMonitor progress = (monitor != null) ? monitor : new NullProgressMonitor();
					progress.beginTask("", 100); //$NON-NLS-1$
					ISystemDefinitionMappingClient client = (ISystemDefinitionMappingClient) repository
							.getClientLibrary(ISystemDefinitionMappingClient.class);
					// The permission check comes before any file work; the wrapper has a null
					// target, so the outer catch shows the wrapper's own message.
					if (!client.hasPermission()) {
						throw new InvocationTargetException(null, Messages.ImportSystemDefinitionMappingPage_NO_PERMISSION);						
					}
					// Splits 100 ticks evenly across the chosen types, so the list must not be
					// empty; for example, 4 types give 25 ticks each.
					int numWork = 100 / types.size();
					try {
						String xmlContent = readFromFile(new File(filename));						
						List<ISystemDefinitionMapping> mappings = new SystemDefinitionMappingParser().parse(xmlContent, types);
						if (mappings != null && !mappings.isEmpty()) {
							for (ISystemDefinitionMapping mapping : mappings) {
								ISystemDefinitionMapping existingMapping = client.getSystemDefinitionMapping(mapping.getType(), 
										SubMonitor.convert(progress, numWork)); 
								// Merges only into an existing mapping that has pairs; otherwise
								// the parsed mapping is saved as it is.
								if (existingMapping != null && existingMapping.getPairs().size() > 0) {
									List<ISystemDefinitionMappingPair> pairs = existingMapping.getPairs();
									for (ISystemDefinitionMappingPair newPair : mapping.getPairs()) {
										boolean skip = false;
										// Pairs are matched on source UUID and name. For example,
										// with overwrite off a matching pair is skipped; with it
										// on, the old pair is removed and the new one is appended
										// at the end.
										int index = existingMapping.indexOf(newPair.getSrcUUID(), newPair.getSrcName());
										if (index > -1) {
											skip = !isOverwrite;
											if (!skip) {
												pairs.remove(index);
											}
										}
										if (!skip) {
											pairs.add(newPair);
										}
									}
									client.save(existingMapping, SubMonitor.convert(progress, numWork));
								} else {
									client.save(mapping, SubMonitor.convert(progress, numWork));
								}
							}
						} else {
							// A file that parses to no mappings counts as an error that names the
							// file.
							throw new Exception(
									NLS.bind(Messages.ImportSystemDefinitionMappingPage_ERROR_NO_MAPPING, filename));
						}
					} catch (Exception e) {
						// Wrapping every failure lets the outer catch report it through one path.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			error = true;
			// The target is null only for the permission error, whose text is on the wrapper.
			if (e.getTargetException() != null) {
				MessageDialog.openError(this.workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE,
						e.getTargetException().getLocalizedMessage());
			} else {
				MessageDialog.openError(this.workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE,
						e.getLocalizedMessage());
			}
		} catch (Exception e) {
			// Catches anything else from run, such as InterruptedException.
			error = true;
			MessageDialog.openError(this.workbench.getActiveWorkbenchWindow().getShell(),
					Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
		}

		// The editor is opened only after a successful import. A failure to open it is logged.
		if (!error) {
			// open up a System Definition Mapping Editor
			try {
				SystemDefinitionMappingEditorInput input = new SystemDefinitionMappingEditorInput(repository);
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.openEditor(input, input.getEditorId());					
			} catch (PartInitException e) {
				DefUIPlugin.log(e);
			}					
		}
		// Returns true even after an error, so the wizard closes either way.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IExportWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}
	
	@Override
	public void addPages() {
		page1 = new ImportSystemDefinitionMappingPage();
		addPage(page1);
	}
	
	/**
	 * Decodes the whole file as UTF-8, 256 chars at a time.
	 */
	private String readFromFile(File file) throws IOException {
		StringBuffer fileContent = new StringBuffer();
		FileInputStream is = new FileInputStream(file);
		// Closing this reader in the finally block also closes the underlying file stream.
		InputStreamReader isr = new InputStreamReader(is, "UTF-8"); //$NON-NLS-1$
		char[] buffer = new char[256];
		try {
			int charsRead = isr.read(buffer);
			while (charsRead != -1) {
				// Only charsRead characters are copied, because the last read may fill just part
				// of the buffer.
				fileContent.append(new String(buffer, 0, charsRead));
				charsRead = isr.read(buffer);
			}
		} finally {
			isr.close();
		}
		return fileContent.toString();
	}
}
