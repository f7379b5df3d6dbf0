/*
 * Runs the listed test classes from the workbench's early startup hook, which is called off the UI
 * thread. The tests can therefore block while the UI thread keeps running the workbench, which
 * UI's sync and waitUntil need.
 */
package com.ibm.team.enterprise.internal.definitions.ui;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionSelectionDialogsTest;
import com.ibm.team.enterprise.internal.definitions.ui.domain.SystemDefinitionsNodeTest;
import com.ibm.team.enterprise.internal.definitions.ui.editors.SystemDefinitionMappingEditorTest;
import com.ibm.team.enterprise.internal.definitions.ui.wizards.ExportSystemDefinitionMappingWizardTest;
import com.ibm.team.enterprise.internal.definitions.ui.wizards.ImportSystemDefinitionMappingWizardTest;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.eclipse.ui.IStartup;

/**
 * Runs the tests in the started workbench, prints "N passed, N failed" and exits with 1 when a
 * test failed or none ran.
 */
public class TestRunner implements IStartup {

	/**
	 * Nothing is discovered: a test class runs only if it is listed here, and in this order.
	 */
	private static final Class<?>[] TESTS = { PluginTest.class, ExportSystemDefinitionMappingWizardTest.class,
			ImportSystemDefinitionMappingWizardTest.class,
			SystemDefinitionMappingEditorTest.class,
			SystemDefinitionsNodeTest.class,
			SystemDefinitionSelectionDialogsTest.class };

	@Override
	public void earlyStartup() {
		Result result = new JUnitCore().run(TESTS);
		for (Failure failure : result.getFailures()) {
			// Each failure prints its full stack trace before the summary.
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		// Exits the whole workbench process, so the status reaches whatever launched it.
		System.exit(result.getFailureCount() > 0 || result.getRunCount() == 0 ? 1 : 0);
	}
}
