// Stand-in for the team platform: a system definition of the data file, as the platform-based
// API returns it; a new copy for each request.
package com.ibm.team.repository.client.internal;

import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

class CommonDefinition implements ISystemDefinition {

    final ModelDefinition definition;

    CommonDefinition(ModelDefinition definition) {
        this.definition = definition;
    }

    static CommonDefinition of(ModelDefinition definition) {
        return definition instanceof ModelDefinition.Resource ? new Resource(definition) : new CommonDefinition(definition);
    }

    public String getUuid() {
        return definition.itemId.getUuidValue();
    }

    public String getName() {
        return definition.name;
    }

    public String getDescription() {
        return definition.description;
    }

    public String getPlatform() {
        return definition.platform;
    }

    public String getType() {
        return definition.type;
    }

    public String getProjectAreaUuid() {
        return definition.projectArea.itemId.getUuidValue();
    }

    public boolean isArchived() {
        return definition.archived;
    }

    static class Resource extends CommonDefinition implements IResourceDefinition {

        Resource(ModelDefinition definition) {
            super(definition);
        }

        public String getUsageType() {
            return definition.usageType;
        }
    }
}
