// Stand-in for the team platform: a reference to a resource definition in the platform-based API.
package com.ibm.team.enterprise.systemdefinition.common;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.repository.common.UUID;

public class ResourceDefinitionHandle extends SystemDefinitionHandle {

    public ResourceDefinitionHandle(UUID uuid, String name, Platform platform, String type, UUID projectAreaUuid,
            String usageType, boolean archived) {
        super(uuid, name, platform, type, projectAreaUuid, archived);
    }
}
