package jp.co.velralio.xgp.rncj.protocol.snmp.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolErrorCode;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;

/**
 * Response to a request of several OIDs: one MIBObject per requested OID, in the order
 * requested, the error of the request and, for SNMPv3, the security name of the reply.
 */
public class MIBResponse {

	private SNMPServiceException error = new SNMPServiceException(SnmpProtocolErrorCode.SUCCESS);

	private String securityParameter;

	private final List mibObjects = new ArrayList();

	/**
	 * @return error of the request; its code is an SnmpProtocolErrorCode
	 */
	public SNMPServiceException getError() {
		return error;
	}

	/**
	 * @param error error of the request
	 */
	public void setError(final SNMPServiceException error) {
		this.error = error;
	}

	/**
	 * @return SNMPv3 security name of the reply, null otherwise
	 */
	public String getSecurityParameter() {
		return securityParameter;
	}

	/**
	 * @param securityParameter SNMPv3 security name of the reply
	 */
	public void setSecurityParameter(final String securityParameter) {
		this.securityParameter = securityParameter;
	}

	/**
	 * Adds a MIB object at the end. A null entry is kept, so later positions stay aligned.
	 *
	 * @param mibObject MIB object, may be null
	 */
	public void addMIBObject(final MIBObject mibObject) {
		mibObjects.add(mibObject);
	}

	/**
	 * @param index index
	 * @return the MIB object at index
	 * @throws SnmpWrapperException if the index is out of range or its entry is null
	 */
	public MIBObject getMIBObject(final int index) throws SnmpWrapperException {
		if (index < 0 || index >= mibObjects.size() || mibObjects.get(index) == null) {
			throw new SnmpWrapperException("No MIB object at " + index);
		}
		return (MIBObject) mibObjects.get(index);
	}

	/**
	 * @return number of entries, null entries included
	 */
	public int getMIBObjectSize() {
		return mibObjects.size();
	}
}
