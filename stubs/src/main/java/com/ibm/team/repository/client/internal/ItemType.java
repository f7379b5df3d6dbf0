// Stand-in for the team platform: an item type, known by its name.
package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.common.IItemType;

public class ItemType implements IItemType {

    private final String name;

    public ItemType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
