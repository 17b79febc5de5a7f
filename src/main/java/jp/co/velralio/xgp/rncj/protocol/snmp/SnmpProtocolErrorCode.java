package jp.co.velralio.xgp.rncj.protocol.snmp;

/**
 * Error codes of an SNMP response. The codes of an error status are the status values of the
 * SNMP PDU (a status without a name here keeps its value); the others lie apart from them.
 */
public final class SnmpProtocolErrorCode {

	/** noError */
	public static final int SUCCESS = 0;

	/** noSuchName */
	public static final int NO_SUCH_NAME = 2;

	/** genErr, and an SNMPv3 failure that has no code of its own */
	public static final int GENERAL_ERROR = 5;

	/** authorizationError */
	public static final int AUTHORIZATION_ERROR = 16;

	/** The device did not answer in time. */
	public static final int NO_RESPONSE = 101;

	/** usmStatsUnsupportedSecLevels */
	public static final int UNSUPPORTED_SECURITY_LEVEL = 102;

	/** usmStatsUnknownUserNames, or a user unknown here */
	public static final int UNKNOWN_SECURITY_NAME = 103;

	/** snmpUnknownSecurityModels */
	public static final int UNSUPPORTED_SECURITY_MODEL = 104;

	/** snmpUnavailableContexts */
	public static final int UNAVAILABLE_CONTEXT = 105;

	/** snmpUnknownContexts */
	public static final int UNKNOWN_CONTEXT = 106;

	/** usmStatsWrongDigests */
	public static final int WRONG_DIGESTS = 107;

	/** usmStatsDecryptionErrors */
	public static final int DECRYPTION_ERROR = 108;

	private SnmpProtocolErrorCode() {
	}
}
