/*
 * Binds a save to one mapping editor: run marks it busy around a save with a throwaway progress
 * monitor. Enablement changes only when updateEnabledState is called, so code that changes the
 * editor's dirty or busy state must call it.
 */
package com.ibm.team.enterprise.internal.definitions.ui.actions;

import com.ibm.team.enterprise.internal.definitions.ui.Messages;
import com.ibm.team.enterprise.internal.definitions.ui.editors.SystemDefinitionMappingEditor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the system definition mapping editor. Enabled while the editor is dirty and not busy.
 */
public class SaveSystemDefinitionMappingAction extends Action
{
    private final SystemDefinitionMappingEditor editor;

    public SaveSystemDefinitionMappingAction(SystemDefinitionMappingEditor editor)
    {
        super(Messages.SaveSystemDefinitionMappingAction_LABEL,
                PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
        this.editor = editor;
        // Sets the starting enablement, which is disabled for a clean editor.
        updateEnabledState();
    }

    @Override
    public void run()
    {
        editor.setBusy(true);
        try
        {
            editor.doSave(new NullProgressMonitor());
        }
        finally
        {
            // In finally, so a save that throws still clears busy and does not leave the action
            // disabled.
            editor.setBusy(false);
        }
    }

    public void updateEnabledState()
    {
        setEnabled(editor.isDirty() && !editor.isBusy());
    }
}
