/*
 * Minimal node with no icon, whose label is a fixed text followed by its constructor number.
 */
package com.ibm.team.enterprise.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;

import org.eclipse.swt.graphics.Image;

public class TestChildrenNode extends AbstractEnterpriseExtensionsNode {

    private int number;

	public TestChildrenNode(int number) {
		this.number = number;
	}

	public Image getIcon() {
		return null;
	}

	public String getLabel() {
		// For example, 3 gives "Test Children 3".
		return "Test Children " + number;
	}

}
