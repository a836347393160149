/*
 * Stand-in for Multivalent's graphics Context: the Graphics2D that nodes paint into.
 */
package multivalent;

import java.awt.Graphics2D;

public class Context {

	public Graphics2D g;

	Context(Graphics2D g) {
		this.g = g;
	}

	public void reset() {
		g = null;
	}
}
