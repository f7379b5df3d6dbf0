/*
 * Drives the export mapping wizard through its SWT controls on the UI thread. The tests check the
 * page's validation and what Finish writes. Each test gets a fresh dialog from openWizard, and
 * closeWizard disposes it afterwards. The helpers find controls by position: the first table is
 * the repository list, the second the type list, and the first text field the destination. The
 * written file is read back with SystemDefinitionMappingParser, so the check covers what an import
 * would see.
 */
package com.ibm.team.enterprise.internal.definitions.ui.wizards;

import static com.ibm.team.enterprise.internal.definitions.ui.UI.find;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.labels;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.press;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.run;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.select;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.sync;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.waitForShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.UI;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExportSystemDefinitionMappingWizardTest {

	private WizardDialog dialog;
	private ExportSystemDefinitionMappingPage page;

	@Before
	public void openWizard() {
		run(() -> {
			dialog = UI.openWizard(new ExportSystemDefinitionMappingWizard());
			page = (ExportSystemDefinitionMappingPage) dialog.getCurrentPage();
		});
	}

	@After
	public void closeWizard() {
		run(() -> {
			// Finish or a failed test may already have closed the dialog, and a JFace window
			// returns a null shell once closed, so close is only called on a dialog that is still
			// open.
			if (dialog.getShell() != null) {
				dialog.close();
			}
		});
	}

	/** Selects the repository of that index, or none for -1. */
	private void selectRepository(int index) {
		Table repositories = find(page.getControl(), Table.class).get(0);
		repositories.setSelection(index);
		// setSelection on an SWT table sends no Selection event by itself, so select is what makes
		// the page react, as the error checks in the tests show; with -1 the table is left with no
		// row selected.
		select(repositories, null, SWT.NONE);
	}

	private void setDestination(String destination) {
		find(page.getControl(), Text.class).get(0).setText(destination);
	}

	@Test
	public void finishWritesTheMappingOfEachTypeThatHasDefinitions() throws Exception {
		// The destination is given without an extension, and the file is read back at that path
		// plus ".xml", so the wizard appends the extension.
		File destination = new File(Files.createTempDirectory("export").toFile(), "mapping"); //$NON-NLS-1$ //$NON-NLS-2$
		run(() -> {
			selectRepository(0);
			setDestination(destination.getPath());
			press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		});

		String xml = new String(Files.readAllBytes(new File(destination.getPath() + ".xml").toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
		// The parser is given the types a new import page offers, so only those types are
		// recognised when reading the file back.
		List<ISystemDefinitionMapping> mappings = new SystemDefinitionMappingParser().parse(xml, new ImportSystemDefinitionMappingPage().getAvailableTypes());
		// Alpha has no search path, so no mapping of that type is written.
		assertEquals(Arrays.asList(IResourceDefinition.ITEM_TYPE.getName(), ILanguageDefinition.ITEM_TYPE.getName(), ITranslator.ITEM_TYPE.getName()),
				Arrays.asList(mappings.get(0).getType(), mappings.get(1).getType(), mappings.get(2).getType()));
		assertEquals(3, mappings.size());
		List<String> resources = new ArrayList<>();
		for (ISystemDefinitionMappingPair pair : mappings.get(0).getPairs()) {
			// Each pair becomes "uuid name target"; the target UUID prints as null because the
			// export writes no targets.
			resources.add(pair.getSrcUUID().getUuidValue() + " " + pair.getSrcName() + " " + pair.getTargetUUID()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Every project area's definitions but the archived ones.
		assertEquals(Arrays.asList("_resB RES.B null", "_resA RES.A null", "_acct acct-res null", "_arch RES.ARCH null"), resources); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void pageReportsTheFirstMissingInputAndBlocksFinish() {
		run(() -> {
			selectRepository(-1);
			assertEquals(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_REPO_SELECTED, page.getErrorMessage());
			selectRepository(1);
			// With a repository picked and the destination still empty, the page reports the
			// destination.
			assertEquals(Messages.ExportSystemDefinitionMappingPage_ERROR_DESTINATION_INVALID, page.getErrorMessage());
			Table types = find(page.getControl(), Table.class).get(1);
			for (TableItem item : types.getItems()) {
				item.setChecked(false);
				// setChecked sends no event either, so each unchecked item is reported to the
				// table through select.
				select(types, item, SWT.CHECK);
			}
			// The destination is still empty, yet the type error is shown, so the page checks
			// types before the destination.
			assertEquals(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_TYPE_SELECTED, page.getErrorMessage());
			assertFalse(dialog.getCurrentPage().getWizard().canFinish());
			setDestination("out"); //$NON-NLS-1$
			// A valid destination does not clear the type error.
			assertEquals(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_TYPE_SELECTED, page.getErrorMessage());
			// Checking any one type, here the fourth row, is enough to clear the last error and
			// allow Finish.
			types.getItem(3).setChecked(true);
			select(types, types.getItem(3), SWT.CHECK);
			assertEquals(null, page.getErrorMessage());
			assertTrue(dialog.getCurrentPage().getWizard().canFinish());
		});
	}

	@Test
	public void anUnwritableDestinationShowsAnErrorAndKeepsTheWizardOpen() {
		run(() -> {
			selectRepository(1);
			setDestination("/no-such-folder/mapping.xml"); //$NON-NLS-1$
		});
		// Finish is pressed through asyncExec rather than run, so this thread stays free to find
		// the error shell and press OK while the Finish handler is still inside it.
		UI.display().asyncExec(() -> press(dialog.getShell(), IDialogConstants.FINISH_LABEL));
		Shell error = waitForShell(Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE);
		assertTrue(sync(() -> labels(error)).contains("/no-such-folder/mapping.xml")); //$NON-NLS-1$
		run(() -> press(error, IDialogConstants.OK_LABEL));
		UI.waitUntil("the error to close", error::isDisposed); //$NON-NLS-1$
		// After OK the wizard is still open, so the user can correct the destination and try
		// again.
		assertFalse(sync(() -> dialog.getShell().isDisposed()));
	}
}
