package com.ibm.team.enterprise.definitions.ui.example;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionSelectionDialog2;
import com.ibm.team.enterprise.internal.definitions.ui.editors.EditorSystemDefinitionCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Lets the user pick a resource definition of any platform in the first repository, resolved
 * through an editor cache, and shows its name.
 */
public class SelectResourceDefinitionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		Shell shell = HandlerUtil.getActiveShell(event);
		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepositories()[0];
		SystemDefinitionSelectionDialog2 dialog = new SystemDefinitionSelectionDialog2(shell, repository, null,
				"resourcedefinition", true, new EditorSystemDefinitionCache(repository)); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			MessageDialog.openInformation(shell, "Resource Definition", //$NON-NLS-1$
					"You selected " + dialog.getSelectedSystemDefinitionName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}
}
