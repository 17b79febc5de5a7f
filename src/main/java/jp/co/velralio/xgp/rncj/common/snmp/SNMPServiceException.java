package jp.co.velralio.xgp.rncj.common.snmp;

import jp.co.velralio.xgp.rncj.common.RNCException;

/**
 * Error of an SNMP service, or the status of a result read over SNMP. The code is an
 * RNCCommonErrorCode or an SnmpProtocolErrorCode.
 */
public class SNMPServiceException extends RNCException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode error code
	 */
	public SNMPServiceException(final int errorCode) {
		super(errorCode, null, null);
	}

	/**
	 * @param errorCode error code
	 * @param cause cause
	 */
	public SNMPServiceException(final int errorCode, final Throwable cause) {
		super(errorCode, null, cause);
	}

	/**
	 * @param errorCode error code
	 * @param message message
	 * @param cause cause
	 */
	public SNMPServiceException(final int errorCode, final String message, final Throwable cause) {
		super(errorCode, message, cause);
	}
}
