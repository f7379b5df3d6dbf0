// Stand-in for the team platform: a system definition as the platform-based API returns it.
package com.ibm.team.enterprise.systemdefinition.common;

public interface ISystemDefinition {

    enum Platform { zos, ibmi, aix }

    String getUuid();

    String getName();

    String getDescription();

    /** @return the name of a {@link Platform} */
    String getPlatform();

    /** @return the type name, such as "resourcedefinition" */
    String getType();

    String getProjectAreaUuid();

    boolean isArchived();
}
