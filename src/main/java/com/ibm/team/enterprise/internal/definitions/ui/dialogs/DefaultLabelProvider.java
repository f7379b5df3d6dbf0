/*
 * Supplies the icon and text for each tree element by testing its runtime type against a fixed
 * chain of interfaces, where the first match decides. Repositories, project areas, both kinds of
 * system definition and handle, pending placeholders and error nodes get text, but only project
 * areas and resource, language, translator and search-path definitions get icons. Any other
 * element gets null for both. Listeners are ignored and no property change ever triggers a
 * relabel, so labels change only when the viewer refreshes the element.
 */
package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * A default label provider
 *
 */
class DefaultLabelProvider implements ILabelProvider {
    
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		// The checks run in order, so an element that implements several of these interfaces gets
		// the icon of the earliest one that matches.
		if(element instanceof IProjectArea)
			return DefUIPlugin.getImage("icons/obj16/projectarea_obj.gif");   //$NON-NLS-1$
		else if(element instanceof IResourceDefinition)
			return DefUIPlugin.getImage("icons/obj16/dsdef_obj.gif");   //$NON-NLS-1$
		else if(element instanceof ILanguageDefinition)
			return DefUIPlugin.getImage("icons/obj16/langdef_obj.gif");   //$NON-NLS-1$
		else if(element instanceof ITranslator)
			return DefUIPlugin.getImage("icons/obj16/translator_obj.gif");   //$NON-NLS-1$
        else if(element instanceof ISearchPath)
            return DefUIPlugin.getImage("icons/obj16/searchpth.gif"); //$NON-NLS-1$
		// Repositories, system definitions, pending placeholders and error nodes reach this point,
		// so they show no icon.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Only these seven types get text. An error node shows the fixed message from getLabel,
		// never its description.
		if(element instanceof ITeamRepository)
			return ((ITeamRepository)element).getName();
		else if(element instanceof IProjectArea)
			return ((IProjectArea)element).getName();
		else if(element instanceof ISystemDefinition)
			return ((ISystemDefinition)element).getName();
		else if(element instanceof com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition)
			return ((com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition)element).getName();
		else if(element instanceof com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle)
			return ((com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle)element).getName();
        else if(element instanceof PendingUpdateAdapter)
            return ((PendingUpdateAdapter) element).getLabel(element);
        else if(element instanceof SystemDefinitionErrorNode)
            return ((SystemDefinitionErrorNode)element).getLabel();
		// An element of any type not tested above, such as a plain String, gets null text here.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Always false, so a change to any property of an element never makes the viewer redraw
		// its label on its own.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
}
