// Stand-in for the team platform: hands out the system definition clients of a repository.
package com.ibm.team.enterprise.systemdefinition.client;

import com.ibm.team.repository.client.ITeamRepository;

public final class ClientFactory {

    private ClientFactory() {
    }

    public static ISystemDefinitionModelClient getSystemDefinitionModelClient(ITeamRepository repository) {
        return (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
    }
}
