// Stand-in for the team platform: what a label provider would tell when a labelled element is
// removed from the repository. The stand-in's repositories never remove an element.
package com.ibm.team.jface.labelProviders;

public class ElementRemovedNotifierImpl {
}
