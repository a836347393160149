/*
 * Stand-in for Multivalent's Browser: holds the root of its document tree.
 */
package multivalent;

import multivalent.node.Root;

public class Browser {

	private Root root = new Root();

	public Root getRoot() {
		return root;
	}
}
