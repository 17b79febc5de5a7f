package jp.co.velralio.xgp.rncj.network.snmp;

/**
 * How {@link UtilizedSnmp#getSilently} walks the requested subtrees.
 */
public final class RetrievalMode {

	/** Walk with GETNEXT only. */
	public static final int MULTI_NEXT_ONLY = 0;

	/** Walk with GETBULK where the SNMP version has it, else with GETNEXT. */
	public static final int MULTI_BULK_MULTI_NEXT = 1;

	private RetrievalMode() {
	}
}
