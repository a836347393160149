/*
 * Stand-in for JAI's LookupTableJAI: a byte table that the "lookup" operation maps samples through.
 */
package javax.media.jai;

public class LookupTableJAI {

	private byte[] data;

	public LookupTableJAI(byte[] data) {
		this.data = data;
	}

	public byte[] getByteData() {
		return data;
	}
}
