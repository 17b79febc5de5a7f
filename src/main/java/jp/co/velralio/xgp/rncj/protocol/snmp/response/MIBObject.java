package jp.co.velralio.xgp.rncj.protocol.snmp.response;

import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;

/**
 * The instances read below one requested OID.
 */
public class MIBObject {

	private final String oid;

	private final MIBInstance[] mibInstances;

	/**
	 * Constructor.
	 *
	 * @param oid requested OID
	 * @param mibInstances instances found below it, in OID order
	 */
	public MIBObject(final String oid, final MIBInstance[] mibInstances) {
		this.oid = oid;
		this.mibInstances = mibInstances;
	}

	/**
	 * @return requested OID, as requested
	 */
	public String getOID() {
		return oid;
	}

	/**
	 * @return instances, possibly none
	 */
	public MIBInstance[] getMIBInstances() {
		return mibInstances;
	}

	/**
	 * @param index index
	 * @return the instance at index
	 * @throws SnmpWrapperException if there is no instance at index
	 */
	public MIBInstance getMIBInstance(final int index) throws SnmpWrapperException {
		if (index < 0 || index >= mibInstances.length) {
			throw new SnmpWrapperException("No instance " + index + " below " + oid);
		}
		return mibInstances[index];
	}

	/**
	 * @return number of instances
	 */
	public int getMIBInstanceSize() {
		return mibInstances.length;
	}
}
