// Stand-in for the team platform: a hover on a control that shows the markup of the element under
// the pointer, rendered by a forms FormText.
package com.ibm.team.jface.tooltip;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormText;

public abstract class TooltipSupport extends ToolTip {

    private final Control control;

    public TooltipSupport(Control control, boolean manualActivation, boolean hideOnMouseDown) {
        super(control, ToolTip.NO_RECREATE, manualActivation);
        this.control = control;
        setHideOnMouseDown(hideOnMouseDown);
    }

    /** @return the XML markup of the paragraph to show for the element */
    protected abstract String getMarkup(Object element, boolean isFocus);

    /** @return the element at that point of the control, or null for no hover */
    public abstract Object getElement(Control control, int x, int y);

    @Override
    protected boolean shouldCreateToolTip(Event event) {
        return super.shouldCreateToolTip(event) && getElement(control, event.x, event.y) != null;
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite parent) {
        FormText text = new FormText(parent, SWT.NONE);
        text.setText("<form><p>" + getMarkup(getElement(control, event.x, event.y), false) + "</p></form>", true, false); //$NON-NLS-1$ //$NON-NLS-2$
        return text;
    }
}
