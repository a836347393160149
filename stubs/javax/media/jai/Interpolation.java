/*
 * Stand-in for JAI's Interpolation: the stand-in "rotate" operation always samples the nearest
 * neighbour, the only interpolation the code asks for.
 */
package javax.media.jai;

public class Interpolation {

	public static final int INTERP_NEAREST = 0;

	public static Interpolation getInstance(int type) {
		return new Interpolation();
	}
}
