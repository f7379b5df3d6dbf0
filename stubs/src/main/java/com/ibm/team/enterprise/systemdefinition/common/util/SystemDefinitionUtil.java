// Stand-in for the team platform: helpers on system definition item types.
package com.ibm.team.enterprise.systemdefinition.common.util;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.repository.common.IItemType;

public final class SystemDefinitionUtil {

    private static final IItemType[] TYPES = { IResourceDefinition.ITEM_TYPE, ILanguageDefinition.ITEM_TYPE,
            ITranslator.ITEM_TYPE, ISearchPath.ITEM_TYPE, IFunctionDefinition.ITEM_TYPE, IVersionDefinition.ITEM_TYPE };

    private SystemDefinitionUtil() {
    }

    /** @return the system definition item type of that name, or null */
    public static IItemType getTypeFromName(String name) {
        for (IItemType type : TYPES) {
            if (type.getName().equals(name))
                return type;
        }
        return null;
    }

    public static boolean isTypeOf(IItemType type, IItemType expected) {
        return type != null && expected != null && type.getName().equals(expected.getName());
    }
}
