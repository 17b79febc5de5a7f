package jp.co.velralio.xgp.rncj.protocol.snmp;

/**
 * A part of an SNMP response that was asked for is not there.
 */
public class SnmpWrapperException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message message
	 */
	public SnmpWrapperException(final String message) {
		super(message);
	}
}
