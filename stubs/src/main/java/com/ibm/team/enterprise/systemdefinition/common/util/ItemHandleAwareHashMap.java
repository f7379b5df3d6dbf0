// Stand-in for the team platform: the same map as the process one, under the name the system
// definition code uses.
package com.ibm.team.enterprise.systemdefinition.common.util;

public class ItemHandleAwareHashMap<K, V> extends com.ibm.team.process.internal.common.ItemHandleAwareHashMap<K, V> {
}
