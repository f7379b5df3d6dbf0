// Stand-in for the team platform: the mapping of the definitions of one type to other definitions.
package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface ISystemDefinitionMapping {

    /** @return the item type name of the mapped definitions */
    String getType();

    /** @return the pairs themselves, not a copy */
    List<ISystemDefinitionMappingPair> getPairs();

    /** @return the index of the pair with that source, or -1 */
    int indexOf(UUID srcUUID, String srcName);
}
