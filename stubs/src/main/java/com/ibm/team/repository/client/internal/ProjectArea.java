// Stand-in for the team platform: a project area of the data file.
package com.ibm.team.repository.client.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.UUID;

class ProjectArea extends Item implements IProjectArea {

    private final String name;
    private final boolean archived;

    ProjectArea(UUID itemId, TeamRepository repository, String name, boolean archived) {
        super(itemId, repository, ITEM_TYPE);
        this.name = name;
        this.archived = archived;
    }

    public String getName() {
        return name;
    }

    public boolean isArchived() {
        return archived;
    }
}
