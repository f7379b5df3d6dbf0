// Stand-in for the team platform: a resource definition as the platform-based API returns it.
package com.ibm.team.enterprise.systemdefinition.common;

public interface IResourceDefinition extends ISystemDefinition {

    String getUsageType();
}
