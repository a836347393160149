/*
 * Stand-in for JAI's KernelJAI: a width x height kernel, row by row, with its origin.
 */
package javax.media.jai;

public class KernelJAI {

	private int width;
	private int height;
	private int xOrigin;
	private int yOrigin;
	private float[] data;

	public KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data) {
		this.width = width;
		this.height = height;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
		this.data = data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getXOrigin() {
		return xOrigin;
	}

	public int getYOrigin() {
		return yOrigin;
	}

	public float[] getKernelData() {
		return data;
	}
}
