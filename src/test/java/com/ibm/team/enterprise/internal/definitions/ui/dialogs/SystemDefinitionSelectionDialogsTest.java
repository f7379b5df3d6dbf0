/*
 * Exercises the two system definition selection dialogs against repository Alpha. Each test opens
 * one dialog without blocking, drives its tree from the test thread through the UI helpers, then
 * reads back the chosen definition or the description text. The dialog field carries the open
 * dialog to closeDialog, and helpers cast it to whichever of the two classes it is to reach its
 * tree and descriptionText fields. Trees and descriptions fill in from background fetches, so
 * checks on them wait.
 */
package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import static com.ibm.team.enterprise.internal.definitions.ui.UI.expand;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.press;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.repository;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.run;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.select;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.sync;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.editors.EditorSystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.junit.After;
import org.junit.Test;

public class SystemDefinitionSelectionDialogsTest {

	/**
	 * Looked up once as the class loads; with no repository named Alpha logged in, the lookup
	 * throws and every test of the class fails.
	 */
	private static final ITeamRepository ALPHA = repository("Alpha"); //$NON-NLS-1$

	/**
	 * Set by open and closed after each test, so every test must open a dialog; a second open
	 * replaces the first, which must be closed by then.
	 */
	private ElementTreeSelectionDialog dialog;

	private Tree open(ElementTreeSelectionDialog selectionDialog) {
		dialog = selectionDialog;
		return sync(() -> {
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog instanceof SystemDefinitionSelectionDialog ? ((SystemDefinitionSelectionDialog) dialog).tree.getViewer().getTree()
					: ((SystemDefinitionSelectionDialog2) dialog).tree.getViewer().getTree();
		});
	}

	/**
	 * Built inside sync because the active workbench window is only available on the UI thread.
	 */
	private static SystemDefinitionSelectionDialog dialog1() {
		return sync(() -> new SystemDefinitionSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ALPHA,
				IResourceDefinition.ITEM_TYPE));
	}

	/**
	 * A null platform lists definitions of all platforms, and cache may be null; type is the
	 * type's name string, such as resourcedefinition.
	 */
	private static SystemDefinitionSelectionDialog2 dialog2(Platform platform, String type, boolean doFullResolution, EditorSystemDefinitionCache cache) {
		return sync(() -> new SystemDefinitionSelectionDialog2(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ALPHA,
				platform, type, doFullResolution, cache));
	}

	/** Waits until the item (the tree itself for null) holds exactly the items of those labels. */
	private static void waitForItems(Tree tree, TreeItem item, String labels) {
		// Labels must match exactly and in order, so a leftover pending or error item keeps the
		// wait going until it fails after 30 s.
		waitUntil(labels, () -> {
			List<String> texts = new ArrayList<>();
			for (TreeItem child : item == null ? tree.getItems() : item.getItems()) {
				texts.add(child.getText());
			}
			// Children RES.A and RES.B join to "RES.A, RES.B", which must equal labels character
			// for character.
			return labels.equals(String.join(", ", texts)); //$NON-NLS-1$
		});
	}

	private void waitForDescription(String description) {
		waitUntil(description, () -> description.equals(dialog instanceof SystemDefinitionSelectionDialog
				? ((SystemDefinitionSelectionDialog) dialog).descriptionText.getText() : ((SystemDefinitionSelectionDialog2) dialog).descriptionText.getText()));
	}

	@After
	public void closeDialog() {
		run(() -> dialog.close());
	}

	@Test
	public void dialogListsSortedDefinitionsAndReturnsTheChosenOne() {
		Tree tree = open(dialog1());
		// expand waits for each label in turn and leaves RES.B selected, as the description check
		// below needs.
		TreeItem definition = expand(tree, "Banking", "RES.B"); //$NON-NLS-1$ //$NON-NLS-2$
		// The archived and the empty project areas, and the archived definition, are left out.
		waitForItems(tree, null, "Accounts, Banking"); //$NON-NLS-1$
		// The definition's parent is the Banking item, whose children come sorted by name.
		waitForItems(tree, sync(definition::getParentItem), "RES.A, RES.B"); //$NON-NLS-1$
		waitForDescription("Load <library>"); //$NON-NLS-1$
		// OK closes the dialog and records the selection that the getters below return.
		run(() -> press(dialog.getShell(), IDialogConstants.OK_LABEL));
		assertEquals("_resB RES.B", ((SystemDefinitionSelectionDialog) dialog).getSelectedSystemDefinition().getItemId() //$NON-NLS-1$
				+ " " + ((SystemDefinitionSelectionDialog) dialog).getSelectedSystemDefinitionName()); //$NON-NLS-1$
	}

	@Test
	public void theFilterTextNarrowsTheTree() {
		Tree tree = open(dialog1());
		// Children fetched by then are filtered at once.
		expand(tree, "Banking", "RES.A"); //$NON-NLS-1$ //$NON-NLS-2$
		// Accounts stays although its own label lacks the text, because its definition acct-res
		// contains it; Banking goes, as neither RES.A nor RES.B matches.
		run(() -> ((SystemDefinitionSelectionDialog) dialog).tree.getFilterControl().setText("acct")); //$NON-NLS-1$
		waitForItems(tree, null, "Accounts"); //$NON-NLS-1$
		expand(tree, "Accounts", "acct-res"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void theValidatorAcceptsDefinitionsAndTheDescriptionFollowsTheSelection() throws Exception {
		open(dialog1());
		// Fetched straight from the model client so the validator gets real definition objects,
		// not tree items.
		List<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> definitions = ClientFactory.getSystemDefinitionModelClient(ALPHA)
				.findSystemDefinitions(IResourceDefinition.ITEM_TYPE, null, -1, false, null, null);
		run(() -> {
			ISelectionStatusValidator validator = ((SystemDefinitionSelectionDialog) dialog).getSelectionValidator();
			// An error node fails validation, and its text becomes the description.
			assertFalse(validator.validate(new Object[] { new SystemDefinitionErrorNode("the trace") }).isOK()); //$NON-NLS-1$
			assertEquals("the trace", ((SystemDefinitionSelectionDialog) dialog).descriptionText.getText()); //$NON-NLS-1$
			assertTrue(validator.validate(definitions.toArray()).isOK());
			assertEquals(Messages.SystemDefinitionSelectionDialog2_MULTIPLE_SELECTED, ((SystemDefinitionSelectionDialog) dialog).descriptionText.getText());
			// The second fetched definition has no description of its own, so the placeholder
			// shows.
			assertTrue(validator.validate(new Object[] { definitions.get(1) }).isOK());
			assertEquals(Messages.SystemDefinitionSelectionDialog2_NO_DESCRIPTION, ((SystemDefinitionSelectionDialog) dialog).descriptionText.getText());
			assertFalse(validator.validate(new Object[0]).isOK());
			assertEquals("", ((SystemDefinitionSelectionDialog) dialog).descriptionText.getText()); //$NON-NLS-1$
		});
	}

	@Test
	public void dialog2ResolvesThroughTheCacheAndReturnsAHandle() throws Exception {
		List<String> resolved = new ArrayList<>();
		// Records each uuid asked for before delegating, so the test sees which definitions the
		// dialog resolved and in what order.
		EditorSystemDefinitionCache cache = new EditorSystemDefinitionCache(ALPHA) {
			@Override
			public ISystemDefinition getSystemDefinition(UUID uuid, String type, IProgressMonitor monitor) throws TeamRepositoryException {
				resolved.add(uuid.getUuidValue());
				return super.getSystemDefinition(uuid, type, monitor);
			}
		};
		// Full resolution is on: every handle listed is resolved through the cache.
		Tree tree = open(dialog2(null, "resourcedefinition", true, cache)); //$NON-NLS-1$
		TreeItem definition = expand(tree, "Banking", "RES.A"); //$NON-NLS-1$ //$NON-NLS-2$
		// The tree is full by now, so the resolved list checked below is complete.
		waitForItems(tree, sync(definition::getParentItem), "RES.A, RES.B"); //$NON-NLS-1$
		// ibmi first, then zos.
		assertEquals("[_resA, _resB, _resOld]", resolved.toString()); //$NON-NLS-1$
		// The same uuid asked for twice gives the same object, so the cache keeps what it
		// resolved; these calls also pass through the override, but only after the list was
		// checked.
		assertSame(cache.getSystemDefinition(UUID.valueOf("_resA"), "resourcedefinition", null), //$NON-NLS-1$ //$NON-NLS-2$
				cache.getSystemDefinition(UUID.valueOf("_resA"), "resourcedefinition", null)); //$NON-NLS-1$ //$NON-NLS-2$
		waitForDescription(Messages.SystemDefinitionSelectionDialog2_NO_DESCRIPTION);
		run(() -> press(dialog.getShell(), IDialogConstants.OK_LABEL));
		// Dialog2 returns a handle, typed for the definition kind, rather than the full
		// definition.
		ISystemDefinitionHandle handle = ((SystemDefinitionSelectionDialog2) dialog).getSelectedSystemDefinition();
		assertTrue(handle instanceof ResourceDefinitionHandle);
		assertEquals("_resA RES.A", handle.getUuid() + " " + handle.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void dialog2ListsTheHandlesOfAPlatformAndFetchesTheirDescription() {
		// No full resolution and no cache: the tree holds handles, and a description is fetched
		// only when one is selected.
		Tree tree = open(dialog2(Platform.zos, "resourcedefinition", false, null)); //$NON-NLS-1$
		TreeItem definition = expand(tree, "Banking", "RES.B"); //$NON-NLS-1$ //$NON-NLS-2$
		waitForItems(tree, null, "Banking"); //$NON-NLS-1$
		waitForItems(tree, sync(definition::getParentItem), "RES.B, RES.OLD"); //$NON-NLS-1$
		waitForDescription("Load <library>"); //$NON-NLS-1$
		// The fetch for RES.OLD ends after its project area is selected, and leaves the text alone.
		run(() -> {
			// Both selections run in one UI call, so no fetch can finish between them.
			for (TreeItem item : new TreeItem[] { definition.getParentItem().getItem(1), definition.getParentItem() }) {
				tree.setSelection(item);
				select(tree, item, SWT.NONE);
			}
		});
		// Unnamed jobs are taken to be the description fetches; the wait ends when none is left.
		waitUntil("the fetch", () -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().isEmpty())); //$NON-NLS-1$
		assertEquals("", sync(((SystemDefinitionSelectionDialog2) dialog).descriptionText::getText)); //$NON-NLS-1$
	}

	@Test
	public void bothDialogsSelectNothingWhenCancelled() {
		open(dialog1());
		run(() -> press(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		// Cancel leaves an empty array of names, not null.
		assertEquals(0, ((SystemDefinitionSelectionDialog) dialog).getSelectedSystemDefinitionNames().length);
		open(dialog2(null, "resourcedefinition", false, null)); //$NON-NLS-1$
		run(() -> press(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		assertEquals(0, ((SystemDefinitionSelectionDialog2) dialog).getSelectedSystemDefinitionNames().length);
	}

	@Test
	public void dialog2ShowsAFailedFetchAsAnErrorNode() {
		// Fetching functiondefinition fails here, so Banking shows an error node instead of
		// definitions.
		Tree tree = open(dialog2(null, "functiondefinition", true, null)); //$NON-NLS-1$
		expand(tree, "Banking", Messages.SystemDefinitionErrorNode_LABEL); //$NON-NLS-1$
		// Selecting the error node puts its trace in the description; only the exception's class
		// name is looked for.
		waitUntil("the trace", () -> ((SystemDefinitionSelectionDialog2) dialog).descriptionText.getText().contains(TeamRepositoryException.class.getName())); //$NON-NLS-1$
	}
}
