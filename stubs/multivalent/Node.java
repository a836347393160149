/*
 * Stand-in for Multivalent's document tree Node: a box that is formatted (given its size) and
 * then painted. The PDF stand-in's page node is the only one with content.
 */
package multivalent;

import java.awt.Rectangle;

public class Node {

	public Rectangle bbox = new Rectangle();

	public void formatBeforeAfter(int width, int height, Context cx) {
	}

	public void paintBeforeAfter(Rectangle docclip, Context cx) {
	}
}
