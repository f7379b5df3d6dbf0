// Stand-in for the team platform: the repositories the client knows.
package com.ibm.team.repository.client;

public interface ITeamRepositoryService {

    ITeamRepository[] getTeamRepositories();
}
