// Stand-in for the team platform: a reference to a system definition in the platform-based API.
package com.ibm.team.enterprise.systemdefinition.common;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.repository.common.UUID;

public class SystemDefinitionHandle implements ISystemDefinitionHandle {

    private final UUID uuid;
    private final String name;

    /** Only the uuid and the name are kept: the callers read nothing else of a handle. */
    public SystemDefinitionHandle(UUID uuid, String name, Platform platform, String type, UUID projectAreaUuid, boolean archived) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
