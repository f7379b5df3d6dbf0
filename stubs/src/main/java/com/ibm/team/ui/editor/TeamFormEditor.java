// Stand-in for the team platform: a form editor with a shared header, named after its input, whose
// save saves every page.
package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;

public abstract class TeamFormEditor extends SharedHeaderFormEditor {

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        setPartName(input.getName());
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        for (Object page : pages) {
            if (page instanceof IFormPage)
                ((IFormPage) page).doSave(monitor);
        }
        editorDirtyStateChanged();
    }
}
