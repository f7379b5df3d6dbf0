// Stand-in for the team platform: a system definition of the data file, as the item type based
// API returns it; one class for each kind of definition.
package com.ibm.team.repository.client.internal;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.Locale;

abstract class ModelDefinition extends Item implements ISystemDefinition {

    String name;
    String description;
    /** The type name of the data file, such as "resourcedefinition". */
    final String type;
    String platform;
    String usageType;
    boolean archived;
    ProjectArea projectArea;

    ModelDefinition(UUID itemId, TeamRepository repository, IItemType itemType) {
        super(itemId, repository, itemType);
        this.type = typeName(itemType);
    }

    /** @return the type name of the data file: "ResourceDefinition" gives "resourcedefinition" */
    static String typeName(IItemType type) {
        return type.getName().toLowerCase(Locale.ROOT);
    }

    static ModelDefinition create(String type, UUID itemId, TeamRepository repository) {
        switch (type) {
        case "resourcedefinition": return new Resource(itemId, repository); //$NON-NLS-1$
        case "languagedefinition": return new Language(itemId, repository); //$NON-NLS-1$
        case "translator": return new Translator(itemId, repository); //$NON-NLS-1$
        case "searchpath": return new SearchPath(itemId, repository); //$NON-NLS-1$
        case "functiondefinition": return new Function(itemId, repository); //$NON-NLS-1$
        case "versiondefinition": return new Version(itemId, repository); //$NON-NLS-1$
        default: throw new IllegalArgumentException("Unknown system definition type: " + type); //$NON-NLS-1$
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    static class Resource extends ModelDefinition implements IResourceDefinition {
        Resource(UUID itemId, TeamRepository repository) { super(itemId, repository, ITEM_TYPE); }
    }

    static class Language extends ModelDefinition implements ILanguageDefinition {
        Language(UUID itemId, TeamRepository repository) { super(itemId, repository, ITEM_TYPE); }
    }

    static class Translator extends ModelDefinition implements ITranslator {
        Translator(UUID itemId, TeamRepository repository) { super(itemId, repository, ITEM_TYPE); }
    }

    static class SearchPath extends ModelDefinition implements ISearchPath {
        SearchPath(UUID itemId, TeamRepository repository) { super(itemId, repository, ITEM_TYPE); }
    }

    static class Function extends ModelDefinition implements IFunctionDefinition {
        Function(UUID itemId, TeamRepository repository) { super(itemId, repository, ITEM_TYPE); }
    }

    static class Version extends ModelDefinition implements IVersionDefinition {
        Version(UUID itemId, TeamRepository repository) { super(itemId, repository, ITEM_TYPE); }
    }
}
