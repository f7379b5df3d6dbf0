package com.ibm.team.enterprise.internal.definitions.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Resolves system definitions, keeping what it has resolved until it is cleared.
 */
public interface ISystemDefinitionCache {

	/**
	 * @param handle the handle of the definition
	 * @param monitor the progress monitor, may be null
	 * @return the complete definition
	 */
	ISystemDefinition getSystemDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param handles the handles of the definitions
	 * @param monitor the progress monitor, may be null
	 * @return the complete definitions
	 */
	List<ISystemDefinition> getSystemDefinitions(List<ISystemDefinitionHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param uuid the uuid of the definition
	 * @param type the type name of the definition, such as "resourcedefinition"
	 * @param monitor the progress monitor, may be null
	 * @return the definition
	 */
	com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition getSystemDefinition(UUID uuid, String type, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Forget every definition resolved so far.
	 */
	void clear();
}
