// Stand-in for the Base64 utility of the 4TRESS client SDK (not served by any registry): hands
// on to java.util.Base64.
package util;

/**
 * Base64 encoding as the 4TRESS client writes it.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * @param bytes the bytes to encode
	 * @param lineSep whether to break the text into lines of 76 characters separated by CRLF
	 * @return the Base64 text
	 */
	public static String encodeToString(byte[] bytes, boolean lineSep) {
		return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(bytes);
	}
}
