/*
 * Answers category queries against one SNMP device by mapping a category name to a retriever class
 * and running a fresh retriever on each call. The constructor takes the first SNMP option from the
 * protocol info, gets the SNMP library handle and keeps a clone of the target device info. Those
 * values are fixed for the service's lifetime. For SNMPv3, getProperties first makes sure a device
 * engine ID is registered with the library, refreshing it once it is more than a minute old. The
 * retriever receives this service so it can reach the status summary cache, a synchronized map
 * keyed by address. Successful results that came back empty are then padded with a
 * NO_SUITABLE_RESULT property.
 */
package jp.co.velralio.xgp.rncj.category;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.rncj.category.cache.CachedResponse;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.CountersRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.DevCopyStatusRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.DevFaxStatusRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.DevPrnStatusRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.DevScnStatusRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.DevStatusSummaryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.IdentificationsRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.InputTrayRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.OtherCollectorRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.OutputTrayRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.PrinterStatusSummaryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.RicohOtherCollectorRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.dm.TonerInfoRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.gm.PrintJobRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.GenericRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.RicohCounterRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.RicohPropertyRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.RicohStatusRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.RicohTonerRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.StandardPropertyRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.StandardStatusRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.im.StandardTrayRetriever;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.ProtocolOption;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.category.CategoryService;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPOption;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.functional.common.FunctionalException;
import jp.co.velralio.xgp.rncj.network.snmp.SnmpNetworkException;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmp;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmpFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolErrorCode;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.constants.SnmpVersion;

/**
 * CategoryService implementation class to access SNMP devices.
 *
 */
public class StandardCategoryService implements CategoryService {

	/**
	 * service name
	 */
	public static final String SERVICE_NAME = "Category";

	/**
	 * mapping from full category name to retriever class
	 */
	private static final Map RETRIEVER_MAPPING = createRetrieverMapping();

	/**
	 * RNCLogger
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(
			StandardCategoryService.class, "rncj_category");

	/**
	 * The TargetDeviceInfo instance .
	 */
	private final TargetDeviceInfo targetDeviceInfo;

	/**
	 * snmpProtocolOption
	 */
	private SnmpProtocolOption snmpProtocolOption = null;

	/**
	 * usageProtocol
	 */
	private int usageProtocol = -1;

	/**
	 * The utilized snmp
	 */
	private UtilizedSnmp utilizedSnmp = null;

	/**
	 * cache for status summary.
	 */
	private Map statusSummaryCache = Collections.synchronizedMap(new HashMap());

	/**
	 * The engineID of the SNMP device (SNMPv3 only)
	 */
	private byte[] v3EngineID = null;

	/**
	 * The time when engineID is acquired (SNMPv3 only)
	 * (the value of System.currentTimeMillis())
	 */
	private long v3EngineIDTime = 0L;

	/**
	 * Create retriever mapping.
	 *
	 * @return mapping
	 */
	private static Map createRetrieverMapping() {

		// Keys are "Category." plus each retriever's CATEGORY_NAME, so lookups need the prefixed
		// form. Values are classes rather than instances, which is why getProperties creates a new
		// retriever per call. If two retrievers shared a CATEGORY_NAME, the later put would
		// silently replace the earlier one.
		Map map = new HashMap();
		map.put(SERVICE_NAME + "." + DevStatusSummaryRetriever.CATEGORY_NAME,
				DevStatusSummaryRetriever.class);
		map.put(
				SERVICE_NAME + "." + PrinterStatusSummaryRetriever.CATEGORY_NAME,
				PrinterStatusSummaryRetriever.class);
		map.put(SERVICE_NAME + "." + DevCopyStatusRetriever.CATEGORY_NAME,
				DevCopyStatusRetriever.class);
		map.put(SERVICE_NAME + "." + DevFaxStatusRetriever.CATEGORY_NAME, DevFaxStatusRetriever.class);
		map.put(SERVICE_NAME + "." + DevPrnStatusRetriever.CATEGORY_NAME, DevPrnStatusRetriever.class);
		map.put(SERVICE_NAME + "." + DevScnStatusRetriever.CATEGORY_NAME, DevScnStatusRetriever.class);
		map.put(SERVICE_NAME + "." + TonerInfoRetriever.CATEGORY_NAME, TonerInfoRetriever.class);
		map.put(SERVICE_NAME + "." + InputTrayRetriever.CATEGORY_NAME, InputTrayRetriever.class);
		map.put(SERVICE_NAME + "." + OutputTrayRetriever.CATEGORY_NAME, OutputTrayRetriever.class);
		map.put(SERVICE_NAME + "." + CountersRetriever.CATEGORY_NAME, CountersRetriever.class);
		map.put(SERVICE_NAME + "." + OtherCollectorRetriever.CATEGORY_NAME, OtherCollectorRetriever.class);
		map.put(SERVICE_NAME + "." + RicohOtherCollectorRetriever.CATEGORY_NAME, RicohOtherCollectorRetriever.class);
		map.put(SERVICE_NAME + "." + IdentificationsRetriever.CATEGORY_NAME, IdentificationsRetriever.class);

		// Retrievers from the im package share the same key scheme as the dm ones above.
		map.put(SERVICE_NAME + "." + GenericRetriever.CATEGORY_NAME, GenericRetriever.class);
		map.put(SERVICE_NAME + "." + StandardPropertyRetriever.CATEGORY_NAME, StandardPropertyRetriever.class);
		map.put(SERVICE_NAME + "." + RicohPropertyRetriever.CATEGORY_NAME, RicohPropertyRetriever.class);
		map.put(SERVICE_NAME + "." + StandardStatusRetriever.CATEGORY_NAME, StandardStatusRetriever.class);
		map.put(SERVICE_NAME + "." + RicohStatusRetriever.CATEGORY_NAME, RicohStatusRetriever.class);
		map.put(SERVICE_NAME + "." + RicohTonerRetriever.CATEGORY_NAME, RicohTonerRetriever.class);
		map.put(SERVICE_NAME + "." + StandardTrayRetriever.CATEGORY_NAME, StandardTrayRetriever.class);
		map.put(SERVICE_NAME + "." + RicohCounterRetriever.CATEGORY_NAME, RicohCounterRetriever.class);

		// The single retriever from the gm package.
		map.put(SERVICE_NAME + "." + PrintJobRetriever.CATEGORY_NAME, PrintJobRetriever.class);

		return map;
	}

	/**
	 * create a instance
	 *
	 * @param protocolInfo
	 *            ProtocolInfo instance
	 * @param targetDeviceInfo
	 *            TargetDeviceInfo instance
	 *
	 * @throws RNCException
	 *             An Exception happened.
	 */
	public StandardCategoryService(final ProtocolInfo protocolInfo,
			final TargetDeviceInfo targetDeviceInfo) throws RNCException {

		// log generate
		if (logger.isTraceEnabled()) {
			// The string is built only when tracing is enabled, so normal runs skip the
			// concatenation.
			logger.trace("creating StandardCategoryService."
					+ " protocolInfo= " + protocolInfo
					+ ", targetDeviceInfo= " + targetDeviceInfo);
		}
		// validation check
		if (protocolInfo == null || targetDeviceInfo == null) {
			String message =
					"The input value 'protocolInfo' or 'targetDeviceInfo' is null.";
			logger.warn(message);
			// Both arguments are checked before either is dereferenced below.
			throw new FunctionalException(RNCCommonErrorCode.INVALID_PARAMETER, message);
		}

		// Options are scanned in index order and the first SNMPOption wins. Its index is kept in
		// usageProtocol and stamped into every ManagedObject built later. Example: options [other,
		// SNMP, SNMP] give usageProtocol 1.
		int protocolSize = protocolInfo.getProtocolOptionSize();
		for(int i = 0; i < protocolSize; i++) {
			ProtocolOption currentProtocolOption = protocolInfo.getProtocolOption(i);
			if(currentProtocolOption instanceof SNMPOption) {
				// The SNMP settings are bound to the target device's address at construction time.
				snmpProtocolOption = ((SNMPOption)currentProtocolOption).toSnmpProtocolOption(targetDeviceInfo.getAddress());
				usageProtocol = i;
				break;
			}
		}
		// Without an SNMP option the service cannot be built, so getProperties can rely on
		// snmpProtocolOption being non-null.
		if(snmpProtocolOption == null) {
			logger.info("snmpProtocolOption is null.");
			throw new FunctionalException(RNCCommonErrorCode.SERVICE_LOAD_ERROR);
		}

		try {
			// A missing SNMP library is reported as PROTOCOL_LIBRARY_NOT_FOUND, with the original
			// exception attached.
			this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
		} catch(SnmpNetworkException sne) {
			logger.error("Could not get UtilizedSnmp instatnce.", sne);
			throw new FunctionalException(RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
		}

		// target device info
		this.targetDeviceInfo = (TargetDeviceInfo)targetDeviceInfo.clone();
	}

	/**
	 * The getProperties method for the object from an objectName.
	 *
	 * @param categoryName category name including the service name prefix.
	 * @return information about categoryName.
	 * @throws RNCException An Exception happened.
	 */
	public ResultInfo getProperties(final String categoryName)
			throws RNCException {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called getProperties(). categoryName= " + categoryName);
		}

		// validation check
		if (categoryName == null) {
			logger.warn("categoryName == null.");
			throw new FunctionalException(RNCCommonErrorCode.INVALID_PARAMETER);
		}

		ResultInfo retResult = null;
		// Only SNMPv3 needs an engine ID; other versions go straight to the retriever lookup.
		if(snmpProtocolOption.getVersion() == SnmpVersion.SNMP_V3) {
			// The engine ID is reused for at most 60000 ms. Example: fetched at time 1000, a call
			// at 61001 gives 60001 > 60000 and refreshes, while a call at 61000 does not.
			boolean needRefreshEngineID = (System.currentTimeMillis() - v3EngineIDTime > 60000);

			if(v3EngineID == null || needRefreshEngineID) {
				// The user registered under the old engine ID is removed before a new ID is
				// fetched.
				if(v3EngineID != null) {
					utilizedSnmp.removeV3User(snmpProtocolOption, v3EngineID);
				}

				// On a null result v3EngineID stays null, so the next call tries again instead of
				// reusing a stale value.
				v3EngineID = utilizedSnmp.getEngineID(snmpProtocolOption);
				if(v3EngineID == null) {
					if(logger.isDebugEnabled()) {
						logger.debug("No response from the device because it does not return SNMPv3 engine ID.");
					}

					// A silent device is reported as a NO_RESPONSE error inside the result rather
					// than as a thrown exception.
					retResult = new ResultInfo(SERVICE_NAME + "." + categoryName);
					ManagedObject managedObject = new ManagedObject(
							SERVICE_NAME, categoryName, usageProtocol, new SNMPServiceException(SnmpProtocolErrorCode.NO_RESPONSE));
					retResult.addManagedObject(managedObject);

					return retResult;
				}

				// The timestamp is recorded only after a successful fetch, and the user is then
				// registered under the new ID.
				v3EngineIDTime = System.currentTimeMillis();
				utilizedSnmp.addV3User(snmpProtocolOption, v3EngineID);
			}
		}

		Class retrieverClass = (Class)RETRIEVER_MAPPING.get(categoryName);
		// An unknown category also comes back as a result carrying an error
		// (UNSUPPORTED_OBJECT_ID) instead of an exception.
		if (retrieverClass == null) {
			logger.info("Unsupported category name: " + categoryName);
			retResult = new ResultInfo(SERVICE_NAME + "." + categoryName);
			ManagedObject managedObject = new ManagedObject(
					SERVICE_NAME, categoryName, usageProtocol, new SNMPServiceException(RNCCommonErrorCode.UNSUPPORTED_OBJECT_ID));
			retResult.addManagedObject(managedObject);
			return retResult;
		}

		CategoryRetriever retriever = null;
		try {
			// newInstance needs an accessible no-argument constructor. Any failure here, including
			// one thrown from the constructor, is caught, leaving retriever null.
			retriever = (CategoryRetriever)retrieverClass.newInstance();
		} catch (Exception e) {
			// retriever stays null and is reported below
		}

		if (retriever == null) {
			// A retriever that cannot be created is reported as an UNEXPECTED error in the result.
			logger.info("Could not get an instance of CategoryRetriever for the category: " + categoryName);
			retResult = new ResultInfo(SERVICE_NAME + "." + categoryName);
			ManagedObject managedObject = new ManagedObject(
					SERVICE_NAME, categoryName, usageProtocol, new SNMPServiceException(RNCCommonErrorCode.UNEXPECTED));
			retResult.addManagedObject(managedObject);
			return retResult;
		}

		// Passing this gives the retriever access to the status summary cache methods of this
		// service.
		retResult = retriever.getObjects(snmpProtocolOption, this.targetDeviceInfo, usageProtocol, this);
		// The retriever's result is post-processed so that empty successes still carry one
		// property.
		return correctResultInfo(retResult);
	}

	/**
	 * Clear cached information.
	 */
	public void clearStatusSummaryCache() {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called clearStatusSummaryCache().");
		}

		// Empties cached entries for every address at once.
		statusSummaryCache.clear();
	}

	/**
	 * Store status summary to cache.
	 *
	 * @param key ip address
	 * @param value store value
	 * @return previously stored value
	 */
	public CachedResponse putStatusSummaryCache(final InetAddress key, final CachedResponse value) {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called putStatusSummaryCache(). key= " + key + ", value= " + value);
		}

		// Returns the value previously stored under the address, or null if there was none. The
		// synchronized map makes each single put or get atomic.
		return (CachedResponse)statusSummaryCache.put(key, value);
	}

	/**
	 * Get stored status summary from cache.
	 *
	 * @param key ip address
	 * @return stored value
	 */
	public CachedResponse getStatusSummaryCache(final InetAddress key) {
		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called getStatusSummaryCache(). key= " + key);
		}

		// Returns null when nothing has been cached for the address.
		return (CachedResponse)statusSummaryCache.get(key);
	}

	/**
	 * Correct ResultInfo
	 *
	 * If a successful managed object has no elements, an element holding
	 * a property with a NO_SUITABLE_RESULT error is added.
	 *
	 * @param resultInfo resultInfo
	 * @return resultInfo
	 */
	private ResultInfo correctResultInfo(final ResultInfo resultInfo) {
		// A null result from the retriever is passed through unchanged.
		if(resultInfo == null) {
			return null;
		}

		ManagedObject managedObject;
		int managedObjectSize = resultInfo.getManagedObjectSize();
		for(int i = 0; i < managedObjectSize; i++) {
			managedObject = resultInfo.getManagedObject(i);
			// Only objects that report SUCCESS and have zero elements are padded. Objects carrying
			// an error, or holding any elements, are left as they are.
			if(managedObject.getError().getErrorCode() == RNCCommonErrorCode.SUCCESS
					&& managedObject.getElementSize() == 0) {

				ManagedObjectElement element = new ManagedObjectElement();
				// The added property has an empty value and is named from the object name via
				// getPropertyName.
				ManagedProperty managedProperty = new ManagedProperty(getPropertyName(managedObject), "", null, new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT));
				element.addProperty(managedProperty);

				managedObject.addElement(element);
			}
		}

		return resultInfo;

	}

	/**
	 * Get property name from object name
	 * ex. StatusSummary.DevStatusSummary.deviceStatus -> deviceStatus
	 * @param managedObject managed object
	 * @return the part after the second dot, or "" if there is none
	 */
	private String getPropertyName(final ManagedObject managedObject) {
		String objectName = managedObject.getObjectName();

		// Example: "A.B.c.d" yields "c.d", while "A.B" or "A" yields "".
		int firstDotPosition = objectName.indexOf('.');
		if(firstDotPosition > -1) {
			int secondDotPosition = objectName.indexOf('.', firstDotPosition + 1);
			if(secondDotPosition > -1) {
				return objectName.substring(secondDotPosition + 1);
			}
		}

		return "";
	}

}
