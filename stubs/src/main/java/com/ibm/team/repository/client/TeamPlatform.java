// Stand-in for the team platform: its entry point. The repositories come from the XML data file
// that the system property team.repositories names.
package com.ibm.team.repository.client;

import com.ibm.team.repository.client.internal.RepositoryFile;

public final class TeamPlatform {

    private static ITeamRepositoryService service;

    private TeamPlatform() {
    }

    public static synchronized ITeamRepositoryService getTeamRepositoryService() {
        if (service == null) {
            final ITeamRepository[] repositories = RepositoryFile.load(System.getProperty("team.repositories")); //$NON-NLS-1$
            service = new ITeamRepositoryService() {
                public ITeamRepository[] getTeamRepositories() {
                    return repositories.clone();
                }
            };
        }
        return service;
    }
}
