package jp.co.velralio.xgp.rncj.category.retriever;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.cache.CachedResponse;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.functional.common.FunctionalException;
import jp.co.velralio.xgp.rncj.network.snmp.RetrievalMode;
import jp.co.velralio.xgp.rncj.network.snmp.SnmpNetworkException;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmp;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmpFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolErrorCode;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * Category retrieval class.
 * 
 */
public class RetrieverSupport {
	
	/**
	 * Log.
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(
			RetrieverSupport.class, "rncj_category");

	/**
	 * Instance of {@link UtilizedSnmp}.
	 */
	private UtilizedSnmp utilizedSnmp = null;
	
	/**
	 * Previous MIB response.
	 */
	private MIBResponse  latestResponse = null;
	
	
	/**
	 * Constructor.
	 * 
	 * @throws RNCException
	 *             exception that occurred in the constructor
	 */
	public RetrieverSupport() throws RNCException {
		try {
			this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
		} catch (SnmpNetworkException sne) {
			logger.error("Could not get UtilizedSnmp instatnce.", sne);
			// Lack of an SNMP implementation is reported as an RNCException, which the caller must
			// handle.
			throw new FunctionalException(
					RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
		}
	}

	/**
	 * Retrieves all MIB objects defined by parentOids. In case of
	 * {@link SnmpNetworkException}, SNMP error or failure of generation,
	 * {@link ManagedObject} has a attribute of {@link SNMPServiceException}.
	 * 
	 * @param categoryService
	 * 				Category service to be notified.
	 * @param categoryName
	 *            category name
	 * @param propertyNames
	 *            array of property names
	 * @param parentOids
	 *            array of OIDs
	 * @param option
	 *            {@link SnmpProtocolOption}
	 * @param targetDeviceInfo
	 *            information on target device
	 * @param usageProtocol
	 *            number of protocol
	 * @param maxVariableBindings
	 *            maximum number of VarBinds
	 * @param maxRepetitions
	 *            maximum number of times(specify GET_NEXT or GET_BULK)
	 * @return {@link ResultInfo} generated out of the retrieved data
	 */
	public ResultInfo getData(StandardCategoryService categoryService,
			String categoryName, String[] propertyNames, String[] parentOids,
			SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
			int usageProtocol, int maxVariableBindings, int maxRepetitions) {

		if (logger.isTraceEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("called getCounters(). categoryService= ");
			sb.append(categoryService);
			sb.append(", categoryName= ");
			sb.append(categoryName);
			sb.append(", propertyNames= ");
			sb.append(propertyNames);
			sb.append(", parentOids= ");
			sb.append(parentOids);
			sb.append(", option= ");
			sb.append(option);
			sb.append(", targetDeviceInfo= ");
			sb.append(targetDeviceInfo);
			sb.append(", usageProtocol= ");
			sb.append(usageProtocol);
			sb.append(", maxVariableBindings= ");
			sb.append(maxVariableBindings);
			sb.append(", maxRepetitions= ");
			sb.append(maxRepetitions);
			logger.trace(sb.toString());
		}
		// Take out data.
		MIBResponse mibResponse = null;
		// MIB Object data you retrieved.
		ManagedObject managedObject = null;
		// Data you acquired
		ResultInfo retResult = new ResultInfo(StandardCategoryService.SERVICE_NAME
				+ "." + categoryName);
		try {
			mibResponse = this.doRetrieval(categoryService, parentOids, option, targetDeviceInfo,
							maxVariableBindings, maxRepetitions);
			// Updated only after a successful retrieval. After a network failure getLatestResponse
			// still returns the previous response, or null if none was stored yet.
			latestResponse = mibResponse;
			
			// If DEBUG level, output of variables which have been retrieved.
			if (logger.isDebugEnabled()) {
				logger.debug("Retrieved MIBResponse: "
						+ mibResponse);
			}
		} catch (SnmpNetworkException sne) {
			// If connection with device, has not been obtained, exception processing.
			logger.warn("Caught SnmpNetworkException while retrieving data.",
					sne);
			// The error object carries the category name only. The caller receives one
			// ManagedObject describing the failure and no property data.
			managedObject = new ManagedObject(
					StandardCategoryService.SERVICE_NAME,
					categoryName,
					usageProtocol,
					new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR,
							sne));
			retResult.addManagedObject(managedObject);
			// Return data results that will have been retrieved until now.
			return retResult;
		} 
		// Get SNMP error code.
		int errorCode = mibResponse.getError().getErrorCode();
		// If it has been determined that error code is discontinued,
		if (hasDiscontinuedError(errorCode)) {
			// Discontinuation processing.
			if (logger.isInfoEnabled()) {
				logger.info("Discontinue processing data. errorCode: "
						+ errorCode);
			}
			// A stopping error yields a single object named after the category alone, holding the
			// error code and no elements.
			managedObject = new ManagedObject(
					StandardCategoryService.SERVICE_NAME, 
					categoryName,
					usageProtocol,
					new SNMPServiceException(errorCode));
			retResult.addManagedObject(managedObject);
			return retResult;

		}
		// Generate data results.
		try {
			// In an order defined by parentOids, generate data.
			for (int j = 0; j < mibResponse.getMIBObjectSize(); j++) {
				MIBInstance[] mibInstances = mibResponse.getMIBObject(j)
						.getMIBInstances();
				// The object is named category.property, and propertyNames[j] is read by position,
				// so propertyNames must have at least as many entries as the response has MIB
				// objects.
				managedObject = new ManagedObject(
						StandardCategoryService.SERVICE_NAME,
						categoryName + "." + propertyNames[j],
						usageProtocol,
						new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
				// Create MOElement.
				for (int k = 0; k < mibInstances.length; k++) {
					ManagedObjectElement moElement = new ManagedObjectElement();
					// The identifier is stored as a string. uniteManagedObjects groups and sorts
					// properties by this string.
					String id = String.valueOf(mibInstances[k].getIdentifier());
					Object value = mibInstances[k].getValue();
					// Create property.
					ManagedProperty mProp = new ManagedProperty(
							propertyNames[j], id, value,
							new SNMPServiceException(
									RNCCommonErrorCode.SUCCESS));
					moElement.addProperty(mProp);
					managedObject.addElement(moElement);
				}
				retResult.addManagedObject(managedObject);
			}// end for (int j = 0; j < mibResponse.getMIBObjectSize(); j++)
		} catch (SnmpWrapperException swe) {
			logger.warn("Caught SnmpWrapperException.", swe);
			// A wrapper failure drops every object built so far and returns only this error
			// object. retResult is new for each call, so earlier objects were never added twice.
			managedObject = new ManagedObject(
					StandardCategoryService.SERVICE_NAME, 
					categoryName, 
					usageProtocol,
					new SNMPServiceException(
							RNCCommonErrorCode.UNIDENTIFIED_ERROR, swe));
			retResult.addManagedObject(managedObject);
			return retResult;
		}
		return retResult;
	}

	/**
	 * Retrieves the last MIBResponse
	 * 
	 * @return {@link MIBResponse}
	 */
	public MIBResponse getLatestResponse() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getLatestResponse().");
		}
		return latestResponse;
	}
	
	/**
	 * Retrieves {@link UtilizedSnmp}.
	 * 
	 * @return {@link UtilizedSnmp}
	 */
	public UtilizedSnmp getUtilizedSnmp() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getUtilizedSnmp().");
		}
		return utilizedSnmp;
	}

	/**
	 * Combines ManagedObjectElements of the same Identifier of all specified
	 * ManagedObject.
	 * 
	 * @param managedObjects
	 *            ManagedObjects to combine; null entries are skipped
	 * @return a single ManagedObject
	 */
	public static ManagedObject uniteManagedObjects(
			ManagedObject[] managedObjects) {
		if (logger.isTraceEnabled()) {
			logger.trace("called uniteManagedObjects(). managedObjects= "
					+ managedObjects);
		}
		ManagedObject retManagedObject = null;
		// Generate Identifier-table of ManagedObjectElements.
		// String:Identifier ManagedObjectElement
		SortedMap identifierMOElementMap = new TreeMap();
		for (int i = 0; i < managedObjects.length; i++) {
			ManagedObject currentManagedObject = managedObjects[i];
			if (currentManagedObject != null) {
				// The first non-null entry supplies the service name, object name, protocol and
				// error of the result. The errors of later entries are ignored.
				if (retManagedObject == null) {
					retManagedObject = new ManagedObject(managedObjects[i]
							.getServiceName(), managedObjects[i]
							.getObjectName(),
							managedObjects[i].getUsageProtocol(),
							managedObjects[i].getError());
				}
				for (int j = 0; j < currentManagedObject.getElementSize(); j++) {
					ManagedObjectElement currentMOElement = currentManagedObject
							.getElement(j);
					ManagedProperty[] managedProperties = currentMOElement
							.getProperties();
					for (int k = 0; k < managedProperties.length; k++) {
						String identifier = managedProperties[k]
								.getIdentifier();
						ManagedObjectElement resultElement = (ManagedObjectElement) identifierMOElementMap
								.get(identifier);
						if (resultElement == null) {
							resultElement = new ManagedObjectElement();
							identifierMOElementMap.put(identifier,
									resultElement);
						}
						// Properties sharing an identifier go into one element, in the order of
						// the input array. Two properties with the same identifier from one object
						// also end up in the same element.
						resultElement.addProperty(managedProperties[k]);
					}// end for (int k = 0; k < managedProperties.length; k++)
				}
			}
		}
		// Returns null when the array is empty or holds only null entries. A null array itself
		// causes a NullPointerException at managedObjects.length.
		if (retManagedObject != null) {
			Iterator iterator = identifierMOElementMap.values().iterator();
			while (iterator.hasNext()) {
				retManagedObject.addElement((ManagedObjectElement) iterator
						.next());
			}
		}
		return retManagedObject;
	}

	/**
	 * Determine whether or not parentOids has already been acquired. If
	 * acquisition has been finished, combine those acquired values if there are
	 * values which have not been acquired so that they result in only one
	 * MIBObject. MIBResponse which has been coupled at the end will be retrieved. 
	 * And at this time, getLatestResponse() will return the MIBResponse which is 
	 * the return value of this MIB retrieval. 
	 * 
	 * @param categoryService
	 * 				Category service to be notified.
	 * @param parentOids
	 *            array of OIDs
	 * @param option
	 *            {@link SnmpProtocolOption}
	 * @param targetDeviceInfo
	 *            information on target device
	 * @param maxVariableBindings
	 *            maximum number of VarBinds
	 * @param maxRepetitions
	 *            maximum number of times(specify GET_NEXT or GET_BULK)
	 * @return {@link MIBResponse}
	 * @throws SnmpNetworkException
	 *             exception generated in getSilently() of {@link UtilizedSnmp}
	 */
	private MIBResponse doRetrieval(StandardCategoryService categoryService, String[] parentOids,
			SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
			int maxVariableBindings, int maxRepetitions)
			throws SnmpNetworkException {

		if (logger.isTraceEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("called getCounters(). categoryService= ");
			sb.append(categoryService);
			sb.append(", parentOids= ");
			sb.append(parentOids);
			sb.append(", option= ");
			sb.append(option);
			sb.append(", targetDeviceInfo= ");
			sb.append(targetDeviceInfo);
			sb.append(", maxVariableBindings= ");
			sb.append(maxVariableBindings);
			sb.append(", maxRepetitions= ");
			sb.append(maxRepetitions);
			logger.trace(sb.toString());
		}

		MIBResponse ret = null;
		
		// If categoryService is null, equivalent to MIB not acquired. (Non-management model)
		if (categoryService == null) {
			// Without a category service no cache can be consulted, so every OID is requested from
			// the device.
			ret = utilizedSnmp.getSilently(option, parentOids,
					RetrievalMode.MULTI_BULK_MULTI_NEXT,
					maxVariableBindings, maxRepetitions);
		} else {
			// Cached response of the target device; null if not acquired.
			CachedResponse cachedResponse =
					categoryService.getStatusSummaryCache(targetDeviceInfo.getAddress());
					
			if (cachedResponse == null) {
				ret = utilizedSnmp.getSilently(option, parentOids,
						RetrievalMode.MULTI_BULK_MULTI_NEXT,
						maxVariableBindings, maxRepetitions);
			} else {
				// If there is a cache, get data from the cache.
				MIBResponse cachedMibResponse = cachedResponse.getMibResponse();
				
				// A cached NO_RESPONSE is returned as it is without contacting the device again,
				// so getData stops on it through hasDiscontinuedError.
				if (cachedMibResponse.getError().getErrorCode() != SnmpProtocolErrorCode.NO_RESPONSE) {
					// If there is a cache, check to see whether the cached OID set contains all the 
					// OID sets to be acquired this time.
					List newRetrievalOids = new ArrayList();
					// Collects the OIDs missing from the cache, keeping parentOids order. Matching
					// is by exact string equality, so an OID written in a different form counts as
					// missing.
					for (int i = 0; i < parentOids.length; i++) {
						if (!cachedResponse.getOids().contains(parentOids[i])) {
							newRetrievalOids.add(parentOids[i]);
						}
					}
					
					// No OID was cached, so there is nothing to merge and one full request is
					// made, as if there were no cache.
					if (newRetrievalOids.size() == parentOids.length) {
						// If it has not matched at all, retrieve all MIB collectively.
						ret = utilizedSnmp.getSilently(option, parentOids,
								RetrievalMode.MULTI_BULK_MULTI_NEXT,
								maxVariableBindings, maxRepetitions);
						return ret;
					}
					
					// If it has matched partially, retrieve unmatched portion.
					MIBResponse newMibResponse = utilizedSnmp.getSilently(option,
							(String[]) newRetrievalOids.toArray(new String[0]),
							RetrievalMode.MULTI_BULK_MULTI_NEXT,
							maxVariableBindings, maxRepetitions);
					
					if (logger.isDebugEnabled()) {
						logger.debug("Retrieved MIBResponse: newMibResponse= "
								+ newMibResponse);
					}

					// From the partially acquired data,
					// taking out and combining data which will have been cached.
					ret = new MIBResponse();
					// The merged response takes its error code and security parameter from the
					// fresh request only; errors held in the cache are not carried over.
					ret.setError(newMibResponse.getError());
					ret.setSecurityParameter(newMibResponse.getSecurityParameter());
					// Rebuilds the result in parentOids order, so MIB object j lines up with
					// propertyNames[j] in getData. Cached objects are taken by their position in
					// the cached OID list, so that list and the cached response's MIB objects must
					// share one order.
					for (int j = 0; j < parentOids.length; j++) {
						try {
							if (cachedResponse.getOids().contains(parentOids[j])) {
								for (int k = 0; k < cachedResponse.getOids().size(); k++) {
									if (cachedResponse.getOids().get(k).equals(parentOids[j])) { 
										ret.addMIBObject(cachedMibResponse.getMIBObject(k));
										break;
									}
								}
							} else {
								for (int k = 0; k < newMibResponse.getMIBObjectSize(); k++) {
									if (newMibResponse.getMIBObject(k).getOID().equals(parentOids[j])) {
										ret.addMIBObject(newMibResponse.getMIBObject(k));
										break;
									}
								}
							}
						} catch (SnmpWrapperException swe) {
							// A null entry keeps the positions of later OIDs aligned with
							// parentOids instead of shifting them down by one.
							ret.addMIBObject(null);
						}
					}
				} else {
					// If No Response, keep that MIBResponse as it is.
					ret = cachedMibResponse;
				}
			}
		}
		return ret;
	}

	/**
	 * Check to see whether or not error code indicates the stop of data
	 * acquisition.
	 * 
	 * @param errorCode
	 *            error code
	 * @return whether or not the error code indicates the stop of data
	 *         acquisition
	 */
	public static boolean hasDiscontinuedError(int errorCode) {
		if (logger.isTraceEnabled()) {
			logger.trace("called hasDiscontinuedError(). errorCode= "
					+ errorCode);
		}
		boolean ret = false;
		// These errors concern the whole request (no response, authentication, security or context
		// problems), so getData reports them once instead of building per-property results.
		if ((errorCode == SnmpProtocolErrorCode.NO_RESPONSE)
				|| (errorCode == SnmpProtocolErrorCode.AUTHORIZATION_ERROR)
				|| (errorCode == SnmpProtocolErrorCode.UNSUPPORTED_SECURITY_LEVEL)
				|| (errorCode == SnmpProtocolErrorCode.UNKNOWN_SECURITY_NAME)
				|| (errorCode == SnmpProtocolErrorCode.UNSUPPORTED_SECURITY_MODEL)
				|| (errorCode == SnmpProtocolErrorCode.UNAVAILABLE_CONTEXT)
				|| (errorCode == SnmpProtocolErrorCode.UNKNOWN_CONTEXT)
				|| (errorCode == SnmpProtocolErrorCode.WRONG_DIGESTS)
				|| (errorCode == SnmpProtocolErrorCode.GENERAL_ERROR)
				|| (errorCode == SnmpProtocolErrorCode.DECRYPTION_ERROR)) {
			ret = true;
		}
		return ret;
	}
}
