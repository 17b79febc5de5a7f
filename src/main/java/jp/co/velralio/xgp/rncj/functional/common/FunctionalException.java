package jp.co.velralio.xgp.rncj.functional.common;

import jp.co.velralio.xgp.rncj.common.RNCException;

/**
 * Error of a service's function: invalid parameters, a service that cannot be loaded.
 */
public class FunctionalException extends RNCException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode error code
	 */
	public FunctionalException(final int errorCode) {
		super(errorCode, null, null);
	}

	/**
	 * @param errorCode error code
	 * @param message message
	 */
	public FunctionalException(final int errorCode, final String message) {
		super(errorCode, message, null);
	}

	/**
	 * @param errorCode error code
	 * @param cause cause
	 */
	public FunctionalException(final int errorCode, final Throwable cause) {
		super(errorCode, null, cause);
	}
}
