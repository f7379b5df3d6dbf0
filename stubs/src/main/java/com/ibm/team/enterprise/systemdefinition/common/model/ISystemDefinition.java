// Stand-in for the team platform: a system definition item.
package com.ibm.team.enterprise.systemdefinition.common.model;

public interface ISystemDefinition extends ISystemDefinitionHandle {

    String NAME_PROPERTY = "name"; //$NON-NLS-1$
    String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$
    String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$

    String getName();

    String getDescription();
}
