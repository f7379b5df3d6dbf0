// Stand-in for the team platform: labels repositories with their name.
package com.ibm.team.jface.labelProviders;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;

public class StandardLabelProvider extends LabelProvider {

    public StandardLabelProvider(ElementRemovedNotifierImpl notifier) {
    }

    @Override
    public String getText(Object element) {
        return element instanceof ITeamRepository ? ((ITeamRepository) element).getName() : super.getText(element);
    }
}
