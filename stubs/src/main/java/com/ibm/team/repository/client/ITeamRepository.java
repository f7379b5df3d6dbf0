// Stand-in for the team platform: a connection to one team repository of the data file.
package com.ibm.team.repository.client;

public interface ITeamRepository {

    String getName();

    String getRepositoryURI();

    IItemManager itemManager();

    /** @return the client of the given interface for this repository, or null */
    Object getClientLibrary(Class<?> clientInterface);
}
