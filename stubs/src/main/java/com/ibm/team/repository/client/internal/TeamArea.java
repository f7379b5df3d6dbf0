// Stand-in for the team platform: a team area of a project area of the data file.
package com.ibm.team.repository.client.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.UUID;

class TeamArea extends Item implements ITeamArea {

    private final String name;
    private final ProjectArea projectArea;

    TeamArea(UUID itemId, ProjectArea projectArea, String name) {
        super(itemId, projectArea.repository, ITEM_TYPE);
        this.projectArea = projectArea;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }
}
