/*
 * Identifies a mapping editor by its repository alone: equals compares the repository by reference
 * and hashCode follows it, so the two stay consistent and a freshly built input matches an open
 * editor's. Name and tooltip come from the repository, and the input supplies no image,
 * persistence or adapters.
 */
package com.ibm.team.enterprise.internal.definitions.ui.editors;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the system definition mapping editor: the repository whose mappings it edits. Inputs of
 * the same repository are equal, so the workbench opens one editor for each repository.
 */
public class SystemDefinitionMappingEditorInput implements IEditorInput
{
    public static final String EDITOR_ID = "com.ibm.team.enterprise.definitions.ui.editors.SystemDefinitionMappingEditor"; //$NON-NLS-1$

    private final ITeamRepository repository;

    public SystemDefinitionMappingEditorInput(ITeamRepository repository)
    {
        this.repository = repository;
    }

    public ITeamRepository getRepository()
    {
        return repository;
    }

    public String getEditorId()
    {
        return EDITOR_ID;
    }

    /**
     * False keeps the input out of the workbench's list of recently opened editors.
     */
    @Override
    public boolean exists()
    {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return repository.getName();
    }

    /**
     * With no persistable, the editor is not reopened when the workbench restarts.
     */
    @Override
    public IPersistableElement getPersistable()
    {
        return null;
    }

    @Override
    public String getToolTipText()
    {
        return repository.getRepositoryURI();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }

    @Override
    public boolean equals(Object other)
    {
        // Only the same repository object matches, not an equal one.
        return other instanceof SystemDefinitionMappingEditorInput && ((SystemDefinitionMappingEditorInput) other).repository == repository;
    }

    @Override
    public int hashCode()
    {
        return repository.hashCode();
    }
}
