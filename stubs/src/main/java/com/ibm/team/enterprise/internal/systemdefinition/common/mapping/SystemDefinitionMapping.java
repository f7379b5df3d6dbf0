// Stand-in for the team platform: the mapping of the definitions of one type.
package com.ibm.team.enterprise.internal.systemdefinition.common.mapping;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class SystemDefinitionMapping implements ISystemDefinitionMapping {

    private final String type;
    private final List<ISystemDefinitionMappingPair> pairs = new ArrayList<ISystemDefinitionMappingPair>();

    public SystemDefinitionMapping(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<ISystemDefinitionMappingPair> getPairs() {
        return pairs;
    }

    public void addPair(ISystemDefinitionMappingPair pair) {
        pairs.add(pair);
    }

    public int indexOf(UUID srcUUID, String srcName) {
        for (int i = 0; i < pairs.size(); i++) {
            ISystemDefinitionMappingPair pair = pairs.get(i);
            if (pair.getSrcUUID().equals(srcUUID) && pair.getSrcName().equals(srcName))
                return i;
        }
        return -1;
    }
}
