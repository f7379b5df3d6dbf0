/*
 * Checks in a running workbench that the bundle is active with DefUIPlugin as its activator and
 * that a bundled icon loads.
 */
package com.ibm.team.enterprise.internal.definitions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginTest {

	@Test
	public void pluginIsActiveInTheRunningWorkbench() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		// getImage goes through the activator's static instance, so it needs the plug-in started.
		assertNotNull(DefUIPlugin.getImage("icons/obj16/dsdef_obj.gif")); //$NON-NLS-1$
		Bundle bundle = Platform.getBundle(DefUIPlugin.PLUGIN_ID);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals(DefUIPlugin.class.getName(), bundle.getHeaders().get("Bundle-Activator")); //$NON-NLS-1$
	}
}
