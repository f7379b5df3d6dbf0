// Stand-in for the team platform: the type of a repository item.
package com.ibm.team.repository.common;

public interface IItemType {

    String getName();
}
