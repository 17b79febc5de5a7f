/*
 * Gets the counter category for a device by giving RetrieverSupport.getData two parent OIDs and
 * matching property names, and returns its ResultInfo unchanged. The class keeps no per-call state
 * beyond its RetrieverSupport instance.
 */
package jp.co.velralio.xgp.rncj.category.retriever.im;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;

/**
 * This class is the retriever of Standard.IM.RicohCounter.
 * 
 */
public class RicohCounterRetriever implements CategoryRetriever {

	/** The category name. */
	public static final String CATEGORY_NAME = "IM.RicohCounter";

	/**
	 * Parent OID of the counter-type column, reported as property CounterType.
	 */
	private static final String OID_COUNTER_TYPE = "1.3.6.1.4.1.367.3.2.1.2.19.5.1.2";
	/**
	 * Parent OID of the counter-value column, reported as property CounterValue.
	 */
	private static final String OID_COUNTER_VALUE = "1.3.6.1.4.1.367.3.2.1.2.19.5.1.9";

	/** The RNCLogger. */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(RicohCounterRetriever.class,
			"rncj_category");

	/** The retriever support class. */
	private final RetrieverSupport retrieverSupport = new RetrieverSupport();

	/**
	 * The constructor is create class.
	 *
	 * @throws RNCException
	 *             The RNC exception.
	 */
	public RicohCounterRetriever() throws RNCException {
		// Nothing to do here.
	}

	/**
	 * {@inheritDoc}
	 */
	public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
			int usageProtocol, StandardCategoryService categoryService) throws RNCException {
		// The guard skips building the long message string when trace logging is off.
		if (logger.isTraceEnabled()) {
			logger.trace("called getObjects(). option= " + option
					+ ", targetDeviceInfo= " + targetDeviceInfo + ", usageProtocol= "
					+ usageProtocol + ", categoryService= " + categoryService);
		}

		// Names pair with parentOids by position, so both arrays must keep the same length and
		// order.
		final String[] propertyNames = {
				"CounterType",
				"CounterValue" };
		
		// Index 0 gives CounterType and index 1 gives CounterValue; swapping entries would
		// mislabel the values.
		final String[] parentOids = {
				OID_COUNTER_TYPE,
				OID_COUNTER_VALUE };
		
		// The numbers 20 and 10 pass straight through to getData, which uses them.
		return this.retrieverSupport.getData(null, CATEGORY_NAME, propertyNames,
				parentOids, option, targetDeviceInfo, usageProtocol,
				20, 10);
	}
}
