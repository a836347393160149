/*
 * Stand-in for Multivalent's StyleSheet: hands out the Context that a document paints with.
 */
package multivalent;

import java.awt.Graphics2D;
import java.awt.Toolkit;

public class StyleSheet {

	public Context getContext(Graphics2D g, Toolkit toolkit, Context base) {
		return new Context(g);
	}
}
