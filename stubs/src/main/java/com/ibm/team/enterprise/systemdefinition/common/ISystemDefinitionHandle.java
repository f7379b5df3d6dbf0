// Stand-in for the team platform: a reference to a system definition in the platform-based API.
package com.ibm.team.enterprise.systemdefinition.common;

import com.ibm.team.repository.common.UUID;

public interface ISystemDefinitionHandle {

    UUID getUuid();

    String getName();
}
