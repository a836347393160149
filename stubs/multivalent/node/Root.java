/*
 * Stand-in for Multivalent's Root node: the top of a browser's document tree.
 */
package multivalent.node;

import multivalent.Node;

public class Root extends Node {
}
