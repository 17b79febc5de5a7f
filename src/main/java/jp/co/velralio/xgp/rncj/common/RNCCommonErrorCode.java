package jp.co.velralio.xgp.rncj.common;

/**
 * Error codes common to the library. SUCCESS is 0, as in the SNMP protocol error codes; the
 * others lie apart from those codes, so one int space holds both.
 */
public final class RNCCommonErrorCode {

	/** The request succeeded. */
	public static final int SUCCESS = 0;

	/** A parameter is invalid. */
	public static final int INVALID_PARAMETER = 1001;

	/** The service could not be loaded (no usable protocol option). */
	public static final int SERVICE_LOAD_ERROR = 1002;

	/** The protocol library could not be set up. */
	public static final int PROTOCOL_LIBRARY_NOT_FOUND = 1003;

	/** The device could not be reached. */
	public static final int NETWORK_ERROR = 1004;

	/** The object ID is not supported. */
	public static final int UNSUPPORTED_OBJECT_ID = 1005;

	/** The device gave no suitable value. */
	public static final int NO_SUITABLE_RESULT = 1006;

	/** The response could not be interpreted. */
	public static final int UNIDENTIFIED_ERROR = 1007;

	/** An unexpected error happened. */
	public static final int UNEXPECTED = 1008;

	private RNCCommonErrorCode() {
	}
}
