// Stand-in for the team platform: an item of a repository of the data file.
package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

abstract class Item implements IItemHandle {

    final UUID itemId;
    final TeamRepository repository;
    final IItemType itemType;

    Item(UUID itemId, TeamRepository repository, IItemType itemType) {
        this.itemId = itemId;
        this.repository = repository;
        this.itemType = itemType;
    }

    public UUID getItemId() {
        return itemId;
    }

    public Object getOrigin() {
        return repository;
    }
}
