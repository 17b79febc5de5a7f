/*
 * Holds a list of OIDs together with a MIBResponse. The no-argument constructor starts with an
 * empty list and no response. The two-argument constructor goes through the setters, so both paths
 * apply the same null check on the list.
 */
package jp.co.velralio.xgp.rncj.category.cache;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

public class CachedResponse {

	private static RNCLogger logger = RNCLoggerFactory.getLogger(CachedResponse.class, "rncj_category");

	private List oids;
	private MIBResponse mibResponse;
	
	public CachedResponse() {
		if (logger.isTraceEnabled()) {
			logger.trace("creating CachedResponse.");
		}

		oids = new ArrayList();
		mibResponse = null;
	}
	
	/**
	 * Throws NullPointerException through setOids when oids is null, after logging a warning. A
	 * null mibResponse is accepted and stored as is.
	 */
	public CachedResponse(List oids, MIBResponse mibResponse) throws NullPointerException {
		if (logger.isTraceEnabled()) {
			logger.trace("creating CachedResponse. oids= " + oids + ", mibResponse= " + mibResponse);
		}

		setOids(oids);
		setMibResponse(mibResponse);
	}

	public List getOids() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getOids().");
		}

		// Returns the stored list reference itself, so changes a caller makes to it change this
		// object's state. Both constructors and setOids leave this field non-null, so the result
		// is never null.
		return oids;
	}

	public void setOids(List oids) throws NullPointerException {
		if (logger.isTraceEnabled()) {
			logger.trace("called setOids(). oids= " + oids);
		}

		if (oids == null) {
			String message = "The oids must not be null.";
			logger.warn(message);
			throw new NullPointerException(message);
		}
		
		this.oids = oids;
	}

	public void setMibResponse(MIBResponse mibResponse) {
		if (logger.isTraceEnabled()) {
			logger.trace("called setMibResponse().");
		}

		// Null is allowed here, so getMibResponse can return null, as it does after the
		// no-argument constructor.
		this.mibResponse = mibResponse;
	}
	
	public MIBResponse getMibResponse() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getMibResponse().");
		}

		return mibResponse;
	}

}
