package jp.co.velralio.xgp.rncj.common;

/**
 * Utility methods.
 */
public final class RNCUtility {

	private RNCUtility() {
	}

	/**
	 * Turns bytes into hex text: two upper-case digits a byte, joined by the separator
	 * (e.g. 00-26-73-5A-1B-2C).
	 *
	 * @param bytes bytes
	 * @param separator separator between bytes
	 * @return hex text
	 */
	public static String toHexString(final byte[] bytes, final char separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
