// Stand-in for the team platform: reads the repositories from the XML data file; its format is in
// the README.
package com.ibm.team.repository.client.internal;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RepositoryFile {

    private RepositoryFile() {
    }

    public static ITeamRepository[] load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("repository"); //$NON-NLS-1$
            ITeamRepository[] repositories = new ITeamRepository[elements.getLength()];
            for (int i = 0; i < repositories.length; i++)
                repositories[i] = repository((Element) elements.item(i));
            return repositories;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the team repositories of " + path, e); //$NON-NLS-1$
        }
    }

    private static TeamRepository repository(Element element) {
        TeamRepository repository = new TeamRepository(element.getAttribute("name"), element.getAttribute("uri"), //$NON-NLS-1$ //$NON-NLS-2$
                !"false".equals(element.getAttribute("mappingPermission"))); //$NON-NLS-1$ //$NON-NLS-2$
        NodeList projectAreas = element.getElementsByTagName("projectArea"); //$NON-NLS-1$
        for (int i = 0; i < projectAreas.getLength(); i++) {
            Element paElement = (Element) projectAreas.item(i);
            ProjectArea projectArea = new ProjectArea(id(paElement), repository, paElement.getAttribute("name"), archived(paElement)); //$NON-NLS-1$
            repository.items.add(projectArea);
            NodeList teamAreas = paElement.getElementsByTagName("teamArea"); //$NON-NLS-1$
            for (int j = 0; j < teamAreas.getLength(); j++) {
                Element taElement = (Element) teamAreas.item(j);
                repository.items.add(new TeamArea(id(taElement), projectArea, taElement.getAttribute("name"))); //$NON-NLS-1$
            }
            NodeList definitions = paElement.getElementsByTagName("systemDefinition"); //$NON-NLS-1$
            for (int j = 0; j < definitions.getLength(); j++) {
                Element sdElement = (Element) definitions.item(j);
                ModelDefinition definition = ModelDefinition.create(sdElement.getAttribute("type"), //$NON-NLS-1$
                        UUID.valueOf(sdElement.getAttribute("uuid")), repository); //$NON-NLS-1$
                definition.name = sdElement.getAttribute("name"); //$NON-NLS-1$
                definition.description = sdElement.getAttribute("description"); //$NON-NLS-1$
                definition.platform = Platform.valueOf(sdElement.getAttribute("platform")).name(); //$NON-NLS-1$
                definition.usageType = sdElement.getAttribute("usageType"); //$NON-NLS-1$
                definition.archived = archived(sdElement);
                definition.projectArea = projectArea;
                repository.store.definitions.add(definition);
            }
        }
        return repository;
    }

    /** Project areas and team areas may leave out their uuid: they get a new one. */
    private static UUID id(Element element) {
        String uuid = element.getAttribute("uuid"); //$NON-NLS-1$
        // A project or team area with no uuid gets a fresh random id on each load, so its id
        // changes between runs, unlike items of a real repository, which keep the id the server
        // gave them.
        return UUID.valueOf(uuid.isEmpty() ? "_" + java.util.UUID.randomUUID() : uuid); //$NON-NLS-1$
    }

    private static boolean archived(Element element) {
        return Boolean.parseBoolean(element.getAttribute("archived")); //$NON-NLS-1$
    }
}
