// Stand-in for the team platform: a list of system definitions.
package com.ibm.team.enterprise.systemdefinition.common.util;

import java.util.ArrayList;
import java.util.Collection;

public class SysDefArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public SysDefArrayList(Collection<? extends E> elements) {
        super(elements);
    }
}
