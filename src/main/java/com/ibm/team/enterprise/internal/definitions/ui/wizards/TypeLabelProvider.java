/*
 * Turns an item type name, given as a plain string, into the localized label that the mapping
 * editor uses for that type's tab, for the four types it covers.
 */
package com.ibm.team.enterprise.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the item type names of the export page as the mapping editor's tabs name them.
 */
class TypeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// The constant's name is the receiver of equals, so a null or non-string element matches
		// nothing.
		if (IResourceDefinition.ITEM_TYPE.getName().equals(element))
			return Messages.SystemDefinitionMappingEditor_RESOURCE_DEFINITION_TAB;
		else if (ILanguageDefinition.ITEM_TYPE.getName().equals(element))
			return Messages.SystemDefinitionMappingEditor_LANGUAGE_DEFINITION_TAB;
		else if (ITranslator.ITEM_TYPE.getName().equals(element))
			return Messages.SystemDefinitionMappingEditor_TRANSLATOR_TAB;
		else if (ISearchPath.ITEM_TYPE.getName().equals(element))
			return Messages.SystemDefinitionMappingEditor_SEARCH_PATH_TAB;
		// Anything else gets the default label: its toString, or an empty string for null.
		return super.getText(element);
	}
}
