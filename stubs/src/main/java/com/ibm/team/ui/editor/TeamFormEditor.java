// Stand-in for the team platform: a form editor with a shared header whose save saves every page.
package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;

public abstract class TeamFormEditor extends SharedHeaderFormEditor {

    @Override
    public void doSave(IProgressMonitor monitor) {
        for (Object page : pages) {
            if (page instanceof IFormPage)
                ((IFormPage) page).doSave(monitor);
        }
        editorDirtyStateChanged();
    }
}
