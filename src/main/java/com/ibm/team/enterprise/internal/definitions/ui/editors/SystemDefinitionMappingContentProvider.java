package com.ibm.team.enterprise.internal.definitions.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Lists the pairs of a system definition mapping; a null input has none.
 */
public class SystemDefinitionMappingContentProvider implements IStructuredContentProvider
{
    @Override
    public Object[] getElements(Object inputElement)
    {
        if (inputElement instanceof ISystemDefinitionMapping)
        {
            return ((ISystemDefinitionMapping) inputElement).getPairs().toArray();
        }
        return new Object[0];
    }
}
