package com.ibm.team.enterprise.internal.definitions.ui.editors;

import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

/**
 * Base form editor that sends error and warning messages to the header form's message manager.
 * Lifecycle messages are tracked separately so they can be cleared as a group.
 */
public abstract class AbstractMessageFormEditor extends TeamFormEditor
{
    /**
     * Null until initializeMessageManager or a subclass assigns it. Every add and remove method
     * below dereferences it, so messages can only be added after the header form exists.
     */
    protected IMessageManager fMessageManager;

    // maintains a list of any lifecycle-related error messages so that they can be cleared together
    protected List<Object> fLifecycleErrorMessages = new LinkedList<Object>();

    protected void initializeMessageManager()
    {
        fMessageManager = getHeaderForm().getMessageManager();
        // Message decorations are placed at the top left of each associated control.
        fMessageManager.setDecorationPosition(SWT.LEFT | SWT.TOP);
    }

    /**
     * Add an error message to the message manager using the specified control.
     * 
     * @param id The id of the message. If the message id is already registered, the message is updated.
     * @param message The text of the message.
     * @param control Control associated with the message.
     * @param pageIndex The page the message should be displayed on.
     */
    public void addErrorMessage(Object id, String message, Control control, int pageIndex)
    {
        // The boxed page index is passed as the message's data object, so it stays attached to the
        // message.
        fMessageManager.addMessage(id, message, Integer.valueOf(pageIndex), IMessageProvider.ERROR, control);
    }

    /**
     * Add an error message to the message manager.
     * 
     * @param id The id of the message. If the message id is already registered, the message is updated.
     * @param message The text of the message.
     * @param control Control associated with the message.
     */
    public void addErrorMessage(Object id, String message, Control control)
    {
        // No data object is passed, so this message carries no page index.
        fMessageManager.addMessage(id, message, null, IMessageProvider.ERROR, control);
    }

    /**
     * Adds a message to the manager.
     * 
     * @param id The message id. If the message id is already registered with the manager, the message text will be updated.
     * @param messageText The text of the messages.
     * @param status Status that provides the severity. If status severity is IStatus.WARNING, the message
     *            type is set to IMessageProvider.WARNING.
     */
    public void addErrorMessage(Object id, String messageText, IStatus status)
    {
        // if the status is a warning, show warning icon
        int messageType = status.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING : IMessageProvider.ERROR;

        // The status itself is attached as the message data. Any severity other than WARNING,
        // including INFO and OK, is shown as an error.
        fMessageManager.addMessage(id, messageText, status, messageType);
    }

    /**
     * Adds an error message to the manager. The message is tracked so that it is removed by
     * {@link #removeLifecycleErrorMessages()}.
     * 
     * @param id The message id. If the message id is already registered with the manager, the message text will be updated.
     * @param messageText The text of the messages.
     * @param status Status that provides the severity. If status severity is IStatus.WARNING, the message
     *            type is set to IMessageProvider.WARNING.
     */
    public void addLifecycleErrorMessage(Object id, String messageText, IStatus status)
    {
        // if the status is a warning, show warning icon
        int messageType = status.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING : IMessageProvider.ERROR;

        fMessageManager.addMessage(id, messageText, status, messageType);

        // The id is recorded after the message is added. Adding the same id twice records it
        // twice, because the list is not deduplicated.
        fLifecycleErrorMessages.add(id);
    }

    /**
     * Adds an error message to the manager. The message is tracked so that it is removed by
     * {@link #removeLifecycleErrorMessages()}.
     * 
     * @param id The message id. If the message id is already registered with the manager, the message text will be updated.
     * @param messageText The text of the messages.
     * @param messageType Message type to be displayed for the message. Possible values are IMessageProvider.NONE,
     *            IMessageProvider.ERROR, IMessageProvider.INFORMATION and IMessageProvider.WARNING.
     */
    protected void addLifecycleErrorMessage(Object id, String messageText, int messageType)
    {
        // No status is attached; the caller chooses the message type directly.
        fMessageManager.addMessage(id, messageText, null, messageType);

        fLifecycleErrorMessages.add(id);
    }

    /**
     * Removes an error message associated with the specified id from the message manager.
     * 
     * @param id The id of the message.
     */
    public void removeErrorMessage(Object id)
    {
        // fLifecycleErrorMessages is not touched here, so a lifecycle id removed this way stays in
        // the list and is removed again by removeLifecycleErrorMessages.
        fMessageManager.removeMessage(id);
    }

    /**
     * Removes an error message associated with the specified id from the message manager.
     * 
     * @param id The id of the message.
     * @param control the control for which the message must be removed.
     */
    public void removeErrorMessage(Object id, Control control)
    {
        fMessageManager.removeMessage(id, control);
    }

    /**
     * Clears out all lifecycle error messages from the message manager.
     */
    protected void removeLifecycleErrorMessages()
    {
        for (Object id : fLifecycleErrorMessages)
        {
            fMessageManager.removeMessage(id);
        }
        // The list is cleared only after the loop, because changing it while iterating would throw
        // ConcurrentModificationException.
        fLifecycleErrorMessages.clear();
    }
}
