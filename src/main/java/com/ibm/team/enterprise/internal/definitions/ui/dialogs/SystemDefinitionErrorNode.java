package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;

/**
 * A placeholder for an error in the tree identified by the
 * description string
 */
public class SystemDefinitionErrorNode {

	/**
	 * Kept only for getDescription. The tree label never shows it.
	 */
	private final String description;
	
	/**
	 * Create a placeholder for an error in the tree
	 * @param description descriptive text of the error
	 */
	public SystemDefinitionErrorNode(String description) {
		this.description = description;
	}
	
	/**
	 * Get the label shown for this error node
	 * @return the label
	 */
	public String getLabel() {
		// Every error node shows this same fixed message.
		return Messages.SystemDefinitionErrorNode_LABEL;
	}
	
	/**
	 * Get the description for this error
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
