/*
 * Drives the mapping editor through its resource definition page. A helper stores a mapping of one
 * pair with no target. The tests then open the editor on that repository and check editing and
 * saving, how the buttons and the save action follow selection, dirty and busy state, a failing
 * save, and header messages. Editors close without saving after each test, so each test starts
 * from a freshly opened editor.
 */
package com.ibm.team.enterprise.internal.definitions.ui.editors;

import static com.ibm.team.enterprise.internal.definitions.ui.UI.expand;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.find;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.press;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.repository;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.run;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.select;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.sync;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.waitForShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.UI;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMapping;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class SystemDefinitionMappingEditorTest {

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static ISystemDefinitionMappingClient client(ITeamRepository repository) {
		return (ISystemDefinitionMappingClient) repository.getClientLibrary(ISystemDefinitionMappingClient.class);
	}

	/** Stores a resource definition mapping of one pair without target, where that is allowed. */
	private static ITeamRepository withOnePair(String repositoryName) throws Exception {
		ITeamRepository repository = repository(repositoryName);
		SystemDefinitionMapping mapping = new SystemDefinitionMapping(IResourceDefinition.ITEM_TYPE.getName());
		// A null target uuid and name leave the pair without a target, for the edit test to fill.
		mapping.addPair(new SystemDefinitionMappingPair(UUID.valueOf("_src"), "SRC", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
		// Without permission, the save is skipped and the repository keeps the mapping it has.
		if (client(repository).hasPermission()) {
			client(repository).save(mapping, null);
		}
		return repository;
	}

	private static SystemDefinitionMappingEditor open(ITeamRepository repository) {
		// If an editor with an equal input is already open, openEditor activates it instead of
		// opening another.
		return sync(() -> (SystemDefinitionMappingEditor) page().openEditor(new SystemDefinitionMappingEditorInput(repository),
				SystemDefinitionMappingEditorInput.EDITOR_ID));
	}

	private static SystemDefinitionMappingPage resourcePage(SystemDefinitionMappingEditor editor) {
		// Assumes the active page is the resource definition one when the editor has just opened.
		return (SystemDefinitionMappingPage) editor.getActivePageInstance();
	}

	private static Table table(SystemDefinitionMappingEditor editor) {
		// Selecting row 0 and firing Selection, as a click would, enables the buttons that need a
		// selection; the table must hold a row.
		Table table = find(resourcePage(editor).getPartControl(), Table.class).get(0);
		table.setSelection(0);
		select(table, null, SWT.NONE);
		return table;
	}

	@After
	public void closeEditors() {
		run(() -> page().closeAllEditors(false));
	}

	@Test
	public void editChoosesTheTargetThatSaveStores() throws Exception {
		ITeamRepository alpha = withOnePair("Alpha"); //$NON-NLS-1$
		SystemDefinitionMappingEditor editor = open(alpha);
		assertEquals("SRC", sync(() -> table(editor).getItem(0).getText(0))); //$NON-NLS-1$
		// asyncExec rather than run: Edit opens a modal dialog whose event loop would keep a sync
		// call waiting until it closed, so the press is queued and the test waits for the shell.
		UI.display().asyncExec(() -> press(resourcePage(editor).getPartControl(), Messages.SystemDefinitionMappingEditorPage_EDIT_BUTTON_LABEL));
		Shell dialog = waitForShell(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_LABEL);
		// Choosing RES.A and pressing OK makes it the pair's target.
		expand(sync(() -> find(dialog, Tree.class).get(0)), "Banking", "RES.A"); //$NON-NLS-1$ //$NON-NLS-2$
		run(() -> press(dialog, IDialogConstants.OK_LABEL));
		// Column 0 holds the source name and column 1 the target.
		UI.waitUntil("the target", () -> "RES.A".equals(table(editor).getItem(0).getText(1))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(sync(editor::isDirty));

		run(editor.saveAction::run);
		assertFalse(sync(editor::isDirty));
		// Read back from the repository, so the target is known to be stored, not just shown.
		ISystemDefinitionMappingPair stored = client(alpha).getSystemDefinitionMapping(IResourceDefinition.ITEM_TYPE, null).getPairs().get(0);
		assertEquals("_resA RES.A", stored.getTargetUUID() + " " + stored.getTargetName()); //$NON-NLS-1$ //$NON-NLS-2$
		run(() -> page().closeAllEditors(false));
		assertEquals("RES.A", sync(() -> table(open(alpha)).getItem(0).getText(1))); //$NON-NLS-1$
	}

	@Test
	public void buttonsFollowTheSelectionAndSaveFollowsDirtyAndBusy() throws Exception {
		SystemDefinitionMappingEditor editor = open(withOnePair("Alpha")); //$NON-NLS-1$
		run(() -> {
			Button edit = find(resourcePage(editor).getPartControl(), Button.class).get(0);
			// No row is selected yet and the editor opened clean, so both are disabled.
			assertFalse(edit.isEnabled());
			assertFalse(editor.saveAction.isEnabled());
			table(editor);
			assertTrue(edit.isEnabled());
			// Reset makes the page dirty, which enables save.
			press(resourcePage(editor).getPartControl(), Messages.SystemDefinitionMappingEditorPage_RESET_BUTTON_LABEL);
			assertTrue(editor.isDirty());
			assertTrue(editor.saveAction.isEnabled());

			editor.setBusy(true);
			editor.setBusy(true);
			editor.setBusy(false);
			// Busy nests: two sets and one clear still leave the editor busy and save disabled.
			assertTrue(editor.isBusy());
			assertFalse(editor.saveAction.isEnabled());
			editor.setBusy(false);
			editor.setBusy(false);
			assertFalse(editor.isBusy());
			// After as many clears as sets, or more, the editor is idle and save is enabled again.
			assertTrue(editor.saveAction.isEnabled());
			editor.setBusy(true);
			assertFalse(editor.isBusy() && editor.isDirty() && editor.saveAction.isEnabled());
			editor.setBusy(false);

			editor.saveAction.run();
			// A successful save clears dirty, which disables save again.
			assertFalse(editor.isDirty());
			assertFalse(editor.saveAction.isEnabled());
			// A job that ends after the editor closed leaves its header alone.
			page().closeEditor(editor, false);
			// Busy changes must still be accepted once the editor is closed.
			editor.setBusy(true);
			editor.setBusy(false);
		});
	}

	@Test
	public void aFailingSaveShowsTheErrorAndKeepsThePageDirty() throws Exception {
		SystemDefinitionMappingEditor editor = open(withOnePair("Gamma")); //$NON-NLS-1$
		// Adding a pair through reset makes the page dirty, so the save has work to do.
		run(() -> resourcePage(editor).resetMappings(new StructuredSelection(new SystemDefinitionMappingPair(UUID.valueOf("_x"), "X", null, null)))); //$NON-NLS-1$ //$NON-NLS-2$
		// Queued for the same reason as Edit: the failing save shows a modal error dialog.
		UI.display().asyncExec(editor.saveAction::run);
		Shell error = waitForShell(Messages.System_Definitions_label);
		run(() -> press(error, IDialogConstants.OK_LABEL));
		UI.waitUntil("the save to end", () -> !editor.isBusy()); //$NON-NLS-1$
		// The failed save leaves the page dirty and save enabled, so it can be retried.
		assertTrue(sync(() -> resourcePage(editor).isDirty() && editor.saveAction.isEnabled()));
	}

	@Test
	public void lifecycleMessagesShowOnTheHeaderAndClearTogether() throws Exception {
		SystemDefinitionMappingEditor editor = open(withOnePair("Alpha")); //$NON-NLS-1$
		run(() -> {
			editor.addLifecycleErrorMessage("one", "First", IMessageProvider.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
			editor.addLifecycleErrorMessage("two", "Second", IMessageProvider.WARNING); //$NON-NLS-1$ //$NON-NLS-2$
			// With an error and a warning both present, the header shows the more severe one.
			assertEquals(IMessageProvider.ERROR, editor.getHeaderForm().getForm().getMessageType());
			editor.removeLifecycleErrorMessages();
			// One call drops both messages, leaving no message type.
			assertEquals(IMessageProvider.NONE, editor.getHeaderForm().getForm().getMessageType());
		});
	}
}
