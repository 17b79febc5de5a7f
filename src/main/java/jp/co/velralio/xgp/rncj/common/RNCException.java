package jp.co.velralio.xgp.rncj.common;

/**
 * Base of the library's checked exceptions. It carries an error code from
 * {@link RNCCommonErrorCode} or from the SNMP protocol error codes.
 */
public class RNCException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * error code
	 */
	private final int errorCode;

	/**
	 * Constructor.
	 *
	 * @param errorCode error code
	 * @param message message, may be null
	 * @param cause cause, may be null
	 */
	protected RNCException(final int errorCode, final String message, final Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * Returns the error code.
	 *
	 * @return error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
