// Stand-in for the team platform: a reference to a repository item.
package com.ibm.team.repository.common;

public interface IItemHandle {

    UUID getItemId();

    /** @return the repository the item was read from */
    Object getOrigin();
}
