/*
 * Runs the import mapping wizard against the repositories that UI.repository gives by name and
 * checks what ends up stored through the mapping client library. Each test writes a file of
 * resource-definition mappings built with mapping. It then opens and fills the wizard with wizard
 * and ends with finish, which either presses Finish directly or waits out the error box the wizard
 * shows. Stored results are read back with pairs, so a whole mapping compares as one string in
 * stored order. With no @After, the tests close the dialog and editors they leave open themselves.
 */
package com.ibm.team.enterprise.internal.definitions.ui.wizards;

import static com.ibm.team.enterprise.internal.definitions.ui.UI.find;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.labels;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.press;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.repository;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.run;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.select;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.sync;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.waitForShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.UI;
import com.ibm.team.enterprise.internal.definitions.ui.editors.SystemDefinitionMappingEditorInput;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMapping;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class ImportSystemDefinitionMappingWizardTest {

	private static final String RESOURCES = IResourceDefinition.ITEM_TYPE.getName();

	/**
	 * Each argument is "srcUUID srcName targetName" split on single spaces, and the target UUID is
	 * the target name with an underscore in front. For example, "_resB RES.B BETA.RES" maps source
	 * _resB named RES.B to _BETA.RES named BETA.RES. Names must hold no space, since only the
	 * first three fields are read.
	 */
	private static ISystemDefinitionMapping mapping(String... pairs) {
		SystemDefinitionMapping mapping = new SystemDefinitionMapping(RESOURCES);
		for (String pair : pairs) {
			String[] fields = pair.split(" "); //$NON-NLS-1$
			mapping.addPair(new SystemDefinitionMappingPair(UUID.valueOf(fields[0]), fields[1], UUID.valueOf("_" + fields[2]), fields[2])); //$NON-NLS-1$
		}
		return mapping;
	}

	private static String pairs(ISystemDefinitionMapping mapping) {
		List<String> pairs = new ArrayList<>();
		for (ISystemDefinitionMappingPair pair : mapping.getPairs()) {
			// The source UUID is concatenated as is; the expected strings show that its text form
			// is the bare value, such as _resB.
			pairs.add(pair.getSrcUUID() + " " + pair.getSrcName() + " " + pair.getTargetName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return String.join(", ", pairs); //$NON-NLS-1$
	}

	private static ISystemDefinitionMappingClient client(ITeamRepository repository) {
		return (ISystemDefinitionMappingClient) repository.getClientLibrary(ISystemDefinitionMappingClient.class);
	}

	private static File file(String xml) throws Exception {
		File file = File.createTempFile("mapping", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Opens the wizard and fills its page: the repository of that index, the file, overwrite. */
	private static WizardDialog wizard(int repository, File file, boolean overwrite) {
		return sync(() -> {
			WizardDialog dialog = UI.openWizard(new ImportSystemDefinitionMappingWizard());
			Table repositories = find(dialog.getShell(), Table.class).get(0);
			repositories.setSelection(repository);
			select(repositories, null, SWT.NONE);
			find(dialog.getShell(), Text.class).get(0).setText(file.getPath());
			// Every button with the CHECK style on the shell is set to the overwrite value, not
			// only one particular box.
			for (Button button : find(dialog.getShell(), Button.class)) {
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(overwrite);
				}
			}
			return dialog;
		});
	}

	/** Finishes the wizard, and returns the error it showed, or null. */
	private static String finish(WizardDialog dialog, boolean fails) {
		// Without an error, Finish completes inside the synchronous run. With one, Finish goes
		// through asyncExec so this thread can find the error shell, read its labels and press OK
		// while the Finish handler waits on it. The wizard then closes, and the wait for a null
		// shell confirms this before the message is returned.
		if (!fails) {
			run(() -> press(dialog.getShell(), IDialogConstants.FINISH_LABEL));
			return null;
		}
		UI.display().asyncExec(() -> press(dialog.getShell(), IDialogConstants.FINISH_LABEL));
		Shell error = waitForShell(Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE);
		String message = sync(() -> labels(error));
		run(() -> press(error, IDialogConstants.OK_LABEL));
		UI.waitUntil("the wizard to close", () -> dialog.getShell() == null); //$NON-NLS-1$
		return message;
	}

	@Test
	public void importStoresTheMappingsOfTheFile() throws Exception {
		// Saving an empty resources mapping first means the stored mapping starts empty, so the
		// assertion sees only the file's pairs; index 1 in the wizard's table is the repository
		// named Beta.
		client(repository("Beta")).save(new SystemDefinitionMapping(RESOURCES), null); //$NON-NLS-1$
		File file = file(new SystemDefinitionMappingParser().toXML(Arrays.asList(mapping("_resB RES.B BETA.RES", "_resA RES.A BETA.RES")))); //$NON-NLS-1$ //$NON-NLS-2$
		finish(wizard(1, file, false), false);
		assertEquals("_resB RES.B BETA.RES, _resA RES.A BETA.RES", pairs(client(repository("Beta")).getSystemDefinitionMapping(RESOURCES, null))); //$NON-NLS-1$ //$NON-NLS-2$
		run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// A successful import opens the mapping editor for the target repository; closing all
			// editors without saving keeps it from carrying over to later tests.
			assertEquals(new SystemDefinitionMappingEditorInput(repository("Beta")), page.getActiveEditor().getEditorInput()); //$NON-NLS-1$
			page.closeAllEditors(false);
		});
	}

	@Test
	public void importMergesIntoTheStoredMapping() throws Exception {
		ITeamRepository beta = repository("Beta"); //$NON-NLS-1$
		File file = file(new SystemDefinitionMappingParser().toXML(Arrays.asList(mapping("_resB RES.B NEW", "_acct acct-res NEW")))); //$NON-NLS-1$ //$NON-NLS-2$

		client(beta).save(mapping("_resB RES.B OLD", "_resA RES.A OLD"), null); //$NON-NLS-1$ //$NON-NLS-2$
		finish(wizard(1, file, false), false);
		// Without overwrite, a source already stored keeps its old target (_resB stays OLD), and
		// only the new source _acct is appended.
		assertEquals("_resB RES.B OLD, _resA RES.A OLD, _acct acct-res NEW", pairs(client(beta).getSystemDefinitionMapping(RESOURCES, null))); //$NON-NLS-1$

		// The stored mapping is reset before the second run, since the first import changed it.
		client(beta).save(mapping("_resB RES.B OLD", "_resA RES.A OLD"), null); //$NON-NLS-1$ //$NON-NLS-2$
		finish(wizard(1, file, true), false);
		// With overwrite, _resB takes the file's target NEW and moves behind the untouched _resA.
		// The file's other pairs follow in file order.
		assertEquals("_resA RES.A OLD, _resB RES.B NEW, _acct acct-res NEW", pairs(client(beta).getSystemDefinitionMapping(RESOURCES, null))); //$NON-NLS-1$
	}

	@Test
	public void importFailuresShowAnError() throws Exception {
		File file = file(new SystemDefinitionMappingParser().toXML(Arrays.asList(mapping("_resB RES.B NEW")))); //$NON-NLS-1$
		// Repository index 2, Gamma, refuses the import; the error names the missing permission,
		// and nothing is stored there.
		assertTrue(finish(wizard(2, file, false), true).contains(Messages.ImportSystemDefinitionMappingPage_NO_PERMISSION));
		assertEquals(0, client(repository("Gamma")).getSystemDefinitionMapping(RESOURCES, null).getPairs().size()); //$NON-NLS-1$

		File empty = file(new SystemDefinitionMappingParser().toXML(new ArrayList<>()));
		// A file holding no mappings also fails, and the error names the file's path.
		assertTrue(finish(wizard(0, empty, false), true).contains(empty.getPath()));
	}

	@Test
	public void pageNeedsARepositoryAndAnExistingFile() throws Exception {
		// file("") creates an existing empty file, so only the missing repository is reported at
		// first.
		WizardDialog dialog = wizard(-1, file(""), false); //$NON-NLS-1$
		run(() -> {
			assertEquals(Messages.ImportSystemDefinitionMappingPage_ERROR_NO_REPO_SELECTED, dialog.getErrorMessage());
			Table repositories = find(dialog.getShell(), Table.class).get(0);
			repositories.setSelection(0);
			select(repositories, null, SWT.NONE);
			// Once a repository is picked, the empty but existing file passes, so the page checks
			// that the file exists, not what it holds.
			assertEquals(null, dialog.getErrorMessage());
			find(dialog.getShell(), Text.class).get(0).setText("/no-such-file.xml"); //$NON-NLS-1$
			assertEquals(Messages.ImportSystemDefinitionMappingPage_ERROR_FILE_INVALID, dialog.getErrorMessage());
			// The dialog is closed here because this test never presses Finish and there is no
			// @After to close it.
			dialog.close();
		});
	}
}
