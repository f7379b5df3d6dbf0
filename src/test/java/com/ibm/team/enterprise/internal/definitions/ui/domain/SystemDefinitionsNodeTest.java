/*
 * Tests the System Definitions node of the team artifacts view. Each test expands the tree to a
 * node, runs the edit mapping entry of the view's context menu, and checks which repository's
 * editor became active. Editors are closed after each test, so the active editor is the one the
 * test opened.
 */
package com.ibm.team.enterprise.internal.definitions.ui.domain;

import static com.ibm.team.enterprise.internal.definitions.ui.UI.expand;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.repository;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.run;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.select;
import static com.ibm.team.enterprise.internal.definitions.ui.UI.sync;
import static org.junit.Assert.assertEquals;

import com.ibm.team.enterprise.internal.common.ui.TeamArtifactsView;
import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.UI;
import com.ibm.team.enterprise.internal.definitions.ui.editors.SystemDefinitionMappingEditorInput;

import java.util.Arrays;
import java.util.TreeSet;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class SystemDefinitionsNodeTest {

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Shows the team artifacts view and returns its tree. */
	private static Tree tree() {
		// The view's selection provider is cast to its tree viewer; showView also brings the view
		// up, so its tree and menu exist.
		return sync(() -> ((TreeViewer) page().showView(TeamArtifactsView.ID).getSite().getSelectionProvider()).getTree());
	}

	/** Opens the tree's context menu on its selection and runs the edit mapping entry. */
	private static void editMapping(Tree tree) {
		run(() -> {
			Menu menu = tree.getMenu();
			// Show lets the menu managers fill in their entries before they are searched, and Hide
			// lets them tidy up afterwards.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				// With no entry of that label nothing runs, and the test fails at its editor
				// check.
				if (Messages.SystemDefinitionMappingDomain_EDIT_ACTION_LABEL.equals(item.getText())) {
					select(item, null, SWT.NONE);
				}
			}
			menu.notifyListeners(SWT.Hide, new Event());
		});
	}

	private static Object activeEditorInput() {
		return sync(() -> page().getActiveEditor().getEditorInput());
	}

	@After
	public void closeEditors() {
		// False closes without asking to save.
		run(() -> page().closeAllEditors(false));
	}

	@Test
	public void editMappingOfAProjectAreaOpensTheEditorOfItsRepository() {
		Tree tree = tree();
		// expand leaves the System Definitions node selected, which is what the context menu acts
		// on.
		expand(tree, "Beta", "Beta Project", Messages.System_Definitions_label); //$NON-NLS-1$ //$NON-NLS-2$
		editMapping(tree);
		// A new input equals the open one because inputs compare by repository.
		assertEquals(new SystemDefinitionMappingEditorInput(repository("Beta")), activeEditorInput()); //$NON-NLS-1$
	}

	@Test
	public void aTeamAreaLeadsToItsRepositoryAndAnEmptySelectionAddsNothing() {
		Tree tree = tree();
		TreeItem item = expand(tree, "Alpha", "Banking", "Payments", Messages.System_Definitions_label); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		editMapping(tree);
		assertEquals(new SystemDefinitionMappingEditorInput(repository("Alpha")), activeEditorInput()); //$NON-NLS-1$

		MenuManager menu = new MenuManager();
		// Calling the node directly lets the test pass an empty selection, which the menu path
		// would not.
		run(() -> ((SystemDefinitionsNode) item.getData()).contributeContextMenuActions(menu, StructuredSelection.EMPTY));
		assertEquals(0, menu.getItems().length);
	}

	@Test
	public void theTestNodeHasTwoChildren() {
		Tree tree = tree();
		// expand returns once Test Children 2 shows; its parent is the Test node.
		TreeItem test = sync(expand(tree, "Alpha", "Accounts", "Test", "Test Children 2")::getParentItem); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The count reaching two means the placeholder shown while the children load is gone.
		UI.waitUntil("the pending node to go", () -> test.getItemCount() == 2); //$NON-NLS-1$
		// each child is added by its own UI job, so the tree may show them in either order
		assertEquals("[Test Children 1, Test Children 2]", sync(() -> new TreeSet<>(Arrays.asList(test.getItem(0).getText(), test.getItem(1).getText())).toString())); //$NON-NLS-1$
	}
}
