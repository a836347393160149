/*
 * Stand-in for JAI's BorderExtender: the stand-in "convolve" operation always copies the edge
 * samples outward, the only extension the code asks for.
 */
package javax.media.jai;

public class BorderExtender {

	public static final int BORDER_COPY = 1;

	public static BorderExtender createInstance(int type) {
		return new BorderExtender();
	}
}
