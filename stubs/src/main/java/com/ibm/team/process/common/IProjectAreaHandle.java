// Stand-in for the team platform: a reference to a project area.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IProjectAreaHandle extends IItemHandle {
}
