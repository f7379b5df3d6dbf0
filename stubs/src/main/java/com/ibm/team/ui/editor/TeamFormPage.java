// Stand-in for the team platform: a page of a team form editor.
package com.ibm.team.ui.editor;

import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public abstract class TeamFormPage extends FormPage {

    public TeamFormPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }
}
