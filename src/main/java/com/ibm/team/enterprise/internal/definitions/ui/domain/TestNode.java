/*
 * Supplies a tree node labelled "Test" with no icon, whose deferred child fetch gives the
 * collector two child nodes numbered 1 and 2.
 */
package com.ibm.team.enterprise.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A node to test
 */
public class TestNode extends AbstractEnterpriseExtensionsNode {
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		// One unit of progress is reported before each child is added, so the monitor advances by
		// two in all.
		monitor.worked(1);
		
		collector.add(new TestChildrenNode(1), monitor);
		
		monitor.worked(1);
		
		collector.add(new TestChildrenNode(2), monitor);
	}

	private String id;
	
	private String pathId;
	
	@Override
	public Image getIcon() {
		return null;
	}

	@Override
	public String getLabel() {
		return "Test"; //$NON-NLS-1$
	}
}
