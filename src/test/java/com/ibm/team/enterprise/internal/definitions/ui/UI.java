package com.ibm.team.enterprise.internal.definitions.ui;

import static org.junit.Assert.fail;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from the test thread: the UI thread runs the workbench meanwhile.
 */
public final class UI {

	private UI() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** Runs the code on the UI thread and returns its result, or throws what it threw. */
	public static <T> T sync(Callable<T> code) {
		Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] != null) {
			throw result[1] instanceof RuntimeException ? (RuntimeException) result[1] : new RuntimeException((Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public static void run(Runnable code) {
		sync(() -> {
			code.run();
			return null;
		});
	}

	/** Waits, up to 30 s, until the condition, evaluated on the UI thread, holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!sync(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what); //$NON-NLS-1$
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static ITeamRepository repository(String name) {
		for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			if (repository.getName().equals(name)) {
				return repository;
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** @return the widgets of the type under the control, in the order of the widget tree */
	public static <W extends Widget> List<W> find(Control control, Class<W> type) {
		List<W> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Opens the wizard in a wizard dialog that does not block. UI thread. */
	public static WizardDialog openWizard(IWorkbenchWizard wizard) {
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Sends a selection event to the widget, as a click does. UI thread. */
	public static void select(Widget widget, Widget item, int detail) {
		Event event = event(item);
		event.detail = detail;
		widget.notifyListeners(SWT.Selection, event);
	}

	private static Event event(Widget item) {
		Event event = new Event();
		event.item = item;
		return event;
	}

	/** Waits for the tree item at that path of labels, expanding the items above it as a click does. */
	public static TreeItem expand(Tree tree, String... path) {
		TreeItem[] found = new TreeItem[1];
		for (int i = 0; i < path.length; i++) {
			int depth = i;
			if (depth > 0) {
				run(() -> {
					tree.notifyListeners(SWT.Expand, event(found[0]));
					found[0].setExpanded(true);
				});
			}
			waitUntil(String.join("/", path), () -> { //$NON-NLS-1$
				for (TreeItem item : depth == 0 ? tree.getItems() : found[0].getItems()) {
					if (path[depth].equals(item.getText())) {
						found[0] = item;
						return true;
					}
				}
				return false;
			});
		}
		run(() -> {
			tree.setSelection(found[0]);
			select(tree, found[0], SWT.NONE);
		});
		return found[0];
	}

	/** Clicks the button with that label, mnemonic aside. UI thread. */
	public static void press(Control control, String label) {
		for (Button button : find(control, Button.class)) {
			if (button.getText().replace("&", "").equals(label.replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				select(button, null, SWT.NONE);
				return;
			}
		}
		fail("no button " + label); //$NON-NLS-1$
	}

	/** Waits for a shell with that title to open. */
	public static Shell waitForShell(String title) {
		waitUntil(title, () -> shell(title) != null);
		return sync(() -> shell(title));
	}

	private static Shell shell(String title) {
		for (Shell shell : display().getShells()) {
			if (shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** @return the texts of the labels of the shell, one a line. UI thread. */
	public static String labels(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : find(shell, Label.class)) {
			text.append(label.getText()).append('\n');
		}
		return text.toString();
	}
}
