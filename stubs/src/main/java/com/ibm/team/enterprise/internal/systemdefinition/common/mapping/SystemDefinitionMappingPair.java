// Stand-in for the team platform: one source definition and the definition it maps to.
package com.ibm.team.enterprise.internal.systemdefinition.common.mapping;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.repository.common.UUID;

public class SystemDefinitionMappingPair implements ISystemDefinitionMappingPair {

    private final UUID srcUUID;
    private final String srcName;
    private UUID targetUUID;
    private String targetName;

    public SystemDefinitionMappingPair(UUID srcUUID, String srcName, UUID targetUUID, String targetName) {
        this.srcUUID = srcUUID;
        this.srcName = srcName;
        this.targetUUID = targetUUID;
        this.targetName = targetName;
    }

    public UUID getSrcUUID() {
        return srcUUID;
    }

    public String getSrcName() {
        return srcName;
    }

    public UUID getTargetUUID() {
        return targetUUID;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetUUID(UUID targetUUID) {
        this.targetUUID = targetUUID;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
