// Stand-in for the team platform: one source definition and the definition it maps to.
package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.repository.common.UUID;

public interface ISystemDefinitionMappingPair {

    UUID getSrcUUID();

    String getSrcName();

    UUID getTargetUUID();

    String getTargetName();

    void setTargetUUID(UUID targetUUID);

    void setTargetName(String targetName);
}
