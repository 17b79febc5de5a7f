/*
 * Reads a device's page counters over SNMP and turns them into one result entry per named counter
 * property for the "DM.Counters" category. getObjects sends two requests through the UtilizedSnmp
 * obtained in the constructor. The first fetches five scalar counters. The second fetches a pair
 * of table columns whose type codes makeTypeValueMap turns into property names. Both sets of
 * values go into one map keyed by property name, and the getPriorValue and getValue helpers derive
 * further totals from it by taking the first available key or by summing several keys.
 * getPropertyNames then fixes which entries are returned and in what order, and toLong converts
 * every raw value to Long along the way.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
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
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBObject;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * The retriever class for DM-specific category 'Counters'.
 */
public class CountersRetriever implements CategoryRetriever {

    /** The category name of the category corresponding to this retriever class. */
    public static final String CATEGORY_NAME = "DM.Counters";

    /* The logger for this class. */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(CountersRetriever.class,
            "rncj_category");

    /* The constants for OID's. */
    private static final String OID_PRT_MARKER_LIFE_COUNT = "1.3.6.1.2.1.43.10.2.1.4.1";               // 1st
    /**
     * This constant, the ones up to OID_COUNTER_COPIER and OID_PRT_MARKER_LIFE_COUNT above are
     * requested together in the first request. Replies are matched by instance OID: the base plus
     * ".1" for the marker life count, and the base plus ".0" for the other four.
     */
    private static final String OID_COUNTER_TOTAL         = "1.3.6.1.4.1.367.3.2.1.2.19.1";            // 2nd
    private static final String OID_COUNTER_PRINTER       = "1.3.6.1.4.1.367.3.2.1.2.19.2";
    private static final String OID_COUNTER_FAX           = "1.3.6.1.4.1.367.3.2.1.2.19.3";
    private static final String OID_COUNTER_COPIER        = "1.3.6.1.4.1.367.3.2.1.2.19.4";            // 5th
    /**
     * OID_COUNTER_TYPE and OID_COUNTER_VALUE are two table columns fetched together in the second
     * request. Row i of the type column names the counter whose reading sits in row i of the value
     * column.
     */
    private static final String OID_COUNTER_TYPE          = "1.3.6.1.4.1.367.3.2.1.2.19.5.1.2";        // 6th
    private static final String OID_COUNTER_VALUE         = "1.3.6.1.4.1.367.3.2.1.2.19.5.1.9";

    /* The class to utilize SNMP protocols. */
    private UtilizedSnmp utilizedSnmp;

    /**
     * The default constructor.
     * @throws RNCException If underlying classes raise it.
     */
    public CountersRetriever() throws RNCException {

        if (logger.isTraceEnabled()) {
            logger.trace("creating CountersRetriever.");
        }

        // A factory failure is rethrown as a FunctionalException with PROTOCOL_LIBRARY_NOT_FOUND,
        // so a constructed retriever always holds a UtilizedSnmp, and every getObjects call reuses
        // that same instance.
        try {
            this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
        } catch (SnmpNetworkException sne) {
            logger.error("Could not get UtilizedSnmp instatnce.", sne);
            throw new FunctionalException(RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
        }
    }

    /**
     * {@inheritDoc}
     */
    public ResultInfo getObjects(
            SnmpProtocolOption option,
            TargetDeviceInfo targetDeviceInfo,
            int usageProtocol,
            StandardCategoryService categoryService) throws RNCException {

        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects()."
                    + " option= " + option
                    + ", targetDeviceInfo= " + targetDeviceInfo
                    + ", usageProtocol= " + usageProtocol
                    + ", categoryService= " + categoryService);
        }

        // Both requests are assigned to this one variable, so the values from the first request
        // must be copied into counterValuesMap before the second request overwrites it.
        MIBResponse mibResponse = null;
        // The result is named by the service name, a dot and CATEGORY_NAME. Every return path
        // below adds its objects to this same result.
        ResultInfo retResult = new ResultInfo(StandardCategoryService.SERVICE_NAME + "."
                + CountersRetriever.CATEGORY_NAME);

        // get 1st-5th MIBObjects at once
        try {
            // All five scalar OIDs go in one request. The mode and the two numeric arguments are
            // passed to UtilizedSnmp unchanged.
            mibResponse = this.utilizedSnmp.getSilently(option, new String[] {
                            OID_PRT_MARKER_LIFE_COUNT,
                            OID_COUNTER_TOTAL, OID_COUNTER_PRINTER, OID_COUNTER_FAX,
                            OID_COUNTER_COPIER },
                    RetrievalMode.MULTI_BULK_MULTI_NEXT, 20, 2);
            if (logger.isDebugEnabled()) {
                logger.debug("Retrieved MIBResponse: " + mibResponse);
            }
        } catch (SnmpNetworkException sne) {
            logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
            // On a network failure the caller gets a single category-level object carrying
            // NETWORK_ERROR and no per-property entries.
            ManagedObject managedObject = new ManagedObject(
                    StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, sne));
            retResult.addManagedObject(managedObject);
            return retResult;
        }

        // Only this first response's error code is tested. When RetrieverSupport reports it as a
        // discontinuing error, the result holds a single category-level object with that code
        // instead of any counters.
        int errorCode = mibResponse.getError().getErrorCode();
        if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
            if (logger.isInfoEnabled()) {
                logger.info("Discontinue processing data. errorCode: " + errorCode);
            }
            ManagedObject managedObject = new ManagedObject(
                    StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(errorCode));
            retResult.addManagedObject(managedObject);
            return retResult;
        }

        // extracts information from MIBResponse
        Map<String, Long> counterValuesMap = new HashMap<String, Long>();
        try {
            // Every instance of every returned object is examined. Instances with a null OID, and
            // OIDs that match none of the five expected instances, are skipped. If the same OID
            // came back twice, the later value replaces the earlier one.
            for (int i = 0, mibObjectSize = mibResponse.getMIBObjectSize(); i < mibObjectSize; i++) {
                MIBObject mibObject = mibResponse.getMIBObject(i);
                for (int k = 0, mibInstanceSize = mibObject.getMIBInstanceSize(); k < mibInstanceSize; k++) {
                    MIBInstance currentMIBInstance = mibObject.getMIBInstance(k);
                    if (currentMIBInstance.getOID() != null) {
                        // Only exact instance OIDs count. For example, OID_PRT_MARKER_LIFE_COUNT +
                        // ".2" matches nothing here and is dropped.
                        if (currentMIBInstance.getOID().equals(OID_PRT_MARKER_LIFE_COUNT + ".1")) {
                            counterValuesMap.put("TotalCount", toLong(currentMIBInstance.getValue()));
                        } else if (currentMIBInstance.getOID().equals(OID_COUNTER_TOTAL + ".0")) {
                            counterValuesMap.put("EngCounterTotal", toLong(currentMIBInstance.getValue()));
                        } else if (currentMIBInstance.getOID().equals(OID_COUNTER_PRINTER + ".0")) {
                            counterValuesMap.put("PrinterCounterP", toLong(currentMIBInstance.getValue()));
                        } else if (currentMIBInstance.getOID().equals(OID_COUNTER_FAX + ".0")) {
                            counterValuesMap.put("FaxCounterP", toLong(currentMIBInstance.getValue()));
                        } else if (currentMIBInstance.getOID().equals(OID_COUNTER_COPIER + ".0")) {
                            counterValuesMap.put("CopyCounterP", toLong(currentMIBInstance.getValue()));
                        }
                    }
                }
            }

            // retrieves 6th MIBObjects
            try {
                // This second request reads the two table columns. Its success does not depend on
                // the first request having returned any of the five scalars.
                mibResponse = this.utilizedSnmp.getSilently(option, new String[] {
                                OID_COUNTER_TYPE, OID_COUNTER_VALUE },
                        RetrievalMode.MULTI_BULK_MULTI_NEXT, 20, 10);
                if (logger.isDebugEnabled()) {
                    logger.debug("Retrieved MIBResponse: " + mibResponse);
                }
            } catch (SnmpNetworkException sne) {
                logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
                // A network failure here also yields one category-level object, this time with
                // NO_RESPONSE. Every value already collected from the first request is discarded
                // with it.
                ManagedObject managedObject = new ManagedObject(
                        StandardCategoryService.SERVICE_NAME,
                        CATEGORY_NAME,
                        usageProtocol,
                        new SNMPServiceException(SnmpProtocolErrorCode.NO_RESPONSE));
                retResult.addManagedObject(managedObject);
                return retResult;
            }

            // The table is used only if exactly two objects came back with the same number of
            // instances, because rows are paired by index. For example, 12 type rows against 11
            // value rows skips the whole table without reporting an error, and the derived totals
            // below then rest on first-request data alone.
            if (mibResponse.getMIBObjectSize() == 2
                    && (mibResponse.getMIBObject(0).getMIBInstanceSize() == mibResponse.getMIBObject(1).getMIBInstanceSize())) {

                // OK. mibResponse is as expected.

                MIBObject mibObjectCounterType = mibResponse.getMIBObject(0);
                MIBObject mibObjectCounterValue = mibResponse.getMIBObject(1);
                Map<Integer, String> typeValueMap = makeTypeValueMap();

                for (int i = 0; i < mibObjectCounterType.getMIBInstanceSize(); i++) {

                    // The type may arrive as Integer or as Long. A Long is narrowed to int,
                    // keeping its low 32 bits. Any other type leaves the key null, and the HashMap
                    // lookup with a null key finds nothing, so that row is skipped.
                    Object currentCounterType = mibObjectCounterType.getMIBInstance(i).getValue();
                    Integer integerCounterType = null;
                    if (currentCounterType instanceof Integer) {
                        integerCounterType = (Integer) currentCounterType;
                    } else if (currentCounterType instanceof Long) {
                        integerCounterType = (int) ((Long) currentCounterType).longValue();
                    }

                    // Codes missing from the map, for example 999, give null and their rows are
                    // ignored.
                    String valueOfTheCounterType = typeValueMap.get(integerCounterType);

                    if (valueOfTheCounterType != null) {
                        // the type was found
                        Object counterValue = mibObjectCounterValue.getMIBInstance(i).getValue();
                        // The reading in the matching value row is stored through toLong, so an
                        // unsupported value type stores null under the name. When two rows share a
                        // type code, the later row wins.
                        counterValuesMap.put(valueOfTheCounterType, toLong(counterValue));
                    }
                }
            }

            // puts other counter values and properties
            counterValuesMap.put("CTotalCount", getPriorValue(counterValuesMap, "PanelTotalCount", "TotalCount"));
            // toLong returns a Long unchanged and maps null to null, so these single-key entries
            // copy a raw value under a new name. The raw name is still reported on its own as
            // well.
            counterValuesMap.put("EngTotalCount", toLong(counterValuesMap.get("EngCounterTotal")));
            counterValuesMap.put("ColorTotal", toLong(counterValuesMap.get("ColorTotalCounter")));
            counterValuesMap.put("BlackTotal", toLong(counterValuesMap.get("BlackTotalCounter")));
            // PrinterCounter2 from the table takes precedence over PrinterCounterP from the first
            // request.
            counterValuesMap.put("PrinterCountertotal", getPriorValue(counterValuesMap, "PrinterCounter2", "PrinterCounterP"));
            // PanelTotalCount heads this chain and also the chains for CTotalCount,
            // CopyCountertotal2 and FaxCountertotal2. Whenever it is present, all four of those
            // entries carry the same number.
            counterValuesMap.put("PrinterCountertotal2", getPriorValue(counterValuesMap, "PanelTotalCount", "PrinterCounter2", "PrinterCounterP"));
            counterValuesMap.put("PrinterCounterblack", getPriorValue(counterValuesMap, "PanelPrinterBlackCounter",
                    "NRSPrinterMonochromeCounter", "PrinterMonochromeCounter"));
            counterValuesMap.put("PrinterCountermono", getPriorValue(counterValuesMap, "PanelPrinterSingleColorCounter",
                    "NRSPrinterMonoColorCounter", "PrinterMonoColorCounter"));
            counterValuesMap.put("PrinterCountertwin", toLong(counterValuesMap.get("PanelPrinterTwinColorCounter")));
            counterValuesMap.put("PrinterCounterfull", getPriorValue(counterValuesMap, "PanelPrinterFullColorCounter",
                    "NRSPrinterColorCounter", "PrinterColorCounter"));
            counterValuesMap.put("LevelPrintColor", toLong(counterValuesMap.get("LevelColorPrint")));
            // The first group is used only if all four panel counters are present and sum to a
            // non-negative value. For example, 100, 40, 0 and 60 give 200. If any panel counter is
            // missing, the five-key sum is tried instead, and if any of those five is missing the
            // entry is null.
            counterValuesMap.put("CopyCountertotal", getPriorValue(counterValuesMap,
                    new String[] { "PanelCopyBlackCounter", "PanelCopySingleColorCounter",
                            "PanelCopyTwinColorCounter", "PanelCopyFullColorCounter" },
                    new String[] { "CopyCounterP", "NRSLSMonochromeCounter", "NRSLSMonoColorCounter",
                            "NRSLSTwinColorCounter", "NRSLSColorCounter" }));
            // A one-element first group is simply PanelTotalCount on its own, used whenever it is
            // present and non-negative.
            counterValuesMap.put("CopyCountertotal2", getPriorValue(counterValuesMap, new String[] { "PanelTotalCount" },
                    new String[] { "CopyCounterP", "NRSLSMonochromeCounter", "NRSLSMonoColorCounter",
                            "NRSLSTwinColorCounter", "NRSLSColorCounter" }));
            // The order is the panel counter, then the sum of the two NRS counters, then the
            // table's CopyMonochromeCounter. For example, with no panel counter,
            // NRSCopyMonochromeCounter 30 and NRSLSMonochromeCounter 12 give 42.
            counterValuesMap.put("CopyCounterblack", getPriorValue(counterValuesMap, "PanelCopyBlackCounter",
                    new String[] { "NRSCopyMonochromeCounter", "NRSLSMonochromeCounter" },
                    "CopyMonochromeCounter"));
            counterValuesMap.put("CopyCountermono", getPriorValue(counterValuesMap, "PanelCopySingleColorCounter",
                    new String[] { "NRSCopyMonoColorCounter", "NRSLSMonoColorCounter" },
                    "CopyMonoColorCounter"));
            // The null third key means no further fallback: getValue returns null for a null id,
            // so the entry is null when the first two choices fail.
            counterValuesMap.put("CopyCountertwin", getPriorValue(counterValuesMap, "PanelCopyTwinColorCounter",
                    new String[] { "NRSCopyTwinColorCounter", "NRSLSTwinColorCounter" }, null));
            counterValuesMap.put("CopyCounterfull", getPriorValue(counterValuesMap, "PanelCopyFullColorCounter",
                    new String[] { "NRSCopyColorCounter", "NRSLSColorCounter" },
                    "CopyColorCounter"));
            counterValuesMap.put("FaxCountertotal", toLong(counterValuesMap.get("FaxCounterP")));
            counterValuesMap.put("FaxCountertotal2", getPriorValue(counterValuesMap, "PanelTotalCount", "FaxCounterP"));
            counterValuesMap.put("FaxCounterblack", getPriorValue(counterValuesMap, "PanelFaxBlackCounter",
                    "NRSFaxMonochromeCounter", "FaxMonochromeCounter"));
            counterValuesMap.put("FaxCountermono", toLong(counterValuesMap.get("NRSFaxMonoColorCounter")));
            counterValuesMap.put("GPC", toLong(counterValuesMap.get("PanelGPC")));
            counterValuesMap.put("GPCPrinter", toLong(counterValuesMap.get("PanelGPCPrinter")));
            // The three GPC entries are the only way PanelGPC, PanelGPCPrinter and
            // PanelGPCFullColor reach the output, because those names are not in getPropertyNames.
            counterValuesMap.put("GPCFullColor", getPriorValue(counterValuesMap, "PanelGPCFullColor", "NRSColorGPCCounter"));

        } catch (SnmpWrapperException swe) {
            logger.warn("Caught SnmpWrapperException.", swe);
            // Any SnmpWrapperException raised while extracting or deriving values ends the call
            // with one category-level UNIDENTIFIED_ERROR object. The values gathered so far are
            // dropped.
            ManagedObject managedObject = new ManagedObject(
                    StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(RNCCommonErrorCode.UNIDENTIFIED_ERROR, swe));
            retResult.addManagedObject(managedObject);
            return retResult;
        }

        // creates ManagedObjectElement(s) to return as contents of this category.
        String identifier = "0";
        String propertyName = null;
        List allPropertyNames = getPropertyNames();
        // Each name from getPropertyNames becomes its own ManagedObject whose category is
        // CATEGORY_NAME plus "." plus the name, for example "DM.Counters.TotalCount". The list
        // order is the output order.
        for (int i = 0; i < allPropertyNames.size(); i++) {
            propertyName = (String) allPropertyNames.get(i);

            // The object-level status is SUCCESS even when the property itself has no value. The
            // property's own error is what tells the two cases apart.
            ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME + "." + propertyName,
                    usageProtocol,
                    new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

            ManagedObjectElement element = new ManagedObjectElement();

            Object value = counterValuesMap.get(propertyName);
            // A null value, whether from a name that was never stored or from a derived value that
            // found no key, is reported as NO_SUITABLE_RESULT, and the value stays null.
            RNCException error = value != null
                    ? new SNMPServiceException(RNCCommonErrorCode.SUCCESS)
                    : new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
            ManagedProperty managedProperty = new ManagedProperty(propertyName, identifier, value, error);
            element.addProperty(managedProperty);
            managedObject.addElement(element);
            retResult.addManagedObject(managedObject);
        }

        return retResult;
    }

    /**
     * Converts the given number into Long.
     *
     * @param number Number.
     * @return Converted number. null, if conversion is not supported for the type of the given number.
     */
    private static Long toLong(Object number) {

        if (logger.isTraceEnabled()) {
            logger.trace("called toLong(). number= " + number);
        }

        // A null argument fails every instanceof test and falls through to the final branch,
        // returning null.
        if (number instanceof Long) {

            // right as it is
            return (Long) number;

        } else if (number instanceof Integer) {

            // reason why not using longValue() is to deal with unsigned value

            int intNum = ((Integer) number).intValue();                                    // naturally, signed int
            // A negative int is read as unsigned 32-bit by masking. For example, -1 becomes
            // 4294967295 and -2147483648 becomes 2147483648. Non-negative values are widened
            // unchanged.
            if (intNum < 0) {
                return (intNum & 0xFFFFFFFFL);
            } else {
                return (long) intNum;
            }

        } else if (number instanceof BigInteger) {

            // BigInteger.longValue keeps only the low-order 64 bits. For example, 2^64 + 5 becomes
            // 5, and values from 2^63 up to 2^64 - 1 come out negative.
            return ((BigInteger) number).longValue();

        } else {
            return null;
        }
    }

    /**
     * Returns the Long value corresponding to the given idValueMap by using firstId and secondId as idValueMap's key in turn.
     * See the following example for avoiding confusion. This method exists just for cutting down from using getValue()
     * all the same over and over again.
     * <pre>
     *  getPriorValue(idValueMap, firstId, secondId);
     *  // means
     *  Long ret = getValue(idValueMap, firstId);
     *  if (ret == null) {
     *       ret = getValue(idValueMap, secondId);
     *  }
     *  return ret;
     * </pre>
     *
     * @param idValueMap Map ID-Long value pairs.
     * @param firstId Key #1
     * @param secondId Key #2
     * @return See above.
     */
    private static Long getPriorValue(final Map idValueMap, String firstId, String secondId) {

        if (logger.isTraceEnabled()) {
            logger.trace("called getPriorValue()."
                    + " idValueMap= " + idValueMap
                    + ", firstId= " + firstId
                    + ", secondId= " + secondId);
        }

        // This delegates with a null third key. Because getValue returns null for a null id, the
        // result comes from the first two keys only.
        return getPriorValue(idValueMap, firstId, secondId, null);
    }

    /**
     * Variation of the above method #getPriorValue. The only difference: when neither firstId nor secondId
     * gives a value, thirdId is used as a further key.
     *
     * @param idValueMap Map ID-Long value pairs.
     * @param firstId Key #1
     * @param secondId Key #2
     * @param thirdId Key #3, may be null.
     * @return See above.
     */
    private static Long getPriorValue(Map idValueMap, String firstId, String secondId, String thirdId) {

        if (logger.isTraceEnabled()) {
            logger.trace("called getPriorValue()."
                    + " idValueMap= " + idValueMap
                    + ", firstId= " + firstId
                    + ", secondId= " + secondId
                    + ", thirdId= " + thirdId);
        }

        // A null map yields null before any lookup is made.
        if (idValueMap == null) {
            logger.warn("idValueMap == null.");
            return null;
        }

        Long ret = null;

        // The first key that gives a non-null Long wins, and 0 counts as present. For example,
        // firstId 0 and secondId 50 return 0.
        ret = getValue(idValueMap, firstId);
        if (ret == null) {
            ret = getValue(idValueMap, secondId);
            if (ret == null) {
                ret = getValue(idValueMap, thirdId);
            }
        }

        return ret;
    }

    /**
     * Looks up the value for the given id and converts it into Long.
     *
     * @param idValueMap Map to look for id. (key)
     * @param id For key
     * @return The Long value corresponding to id. null, if not found.
     */
    private static Long getValue(Map idValueMap, String id) {

        if (logger.isTraceEnabled()) {
            logger.trace("called getValue()."
                    + " idValueMap= " + idValueMap
                    + ", id= " + id);
        }

        // for making caller easy to program.
        // For example, calling getValue() with thirdId may give null in some cases.
        if (id == null) {
            // Returning null for a null key lets callers pass an optional key without checking it
            // themselves.
            return null;
        }

        // The stored value passes through toLong, so an Integer is read as unsigned and an
        // unsupported type counts as missing.
        return toLong(idValueMap.get(id));
    }

    /**
     * Returns the sum of the values for firstSumIds, or, if that sum is not available,
     * the sum of the values for secondSumIds.
     *
     * @param idValueMap Map ID-Long value pairs.
     * @param firstSumIds Keys
     * @param secondSumIds Keys
     * @return See above.
     */
    private static Long getPriorValue(Map idValueMap, String[] firstSumIds, String[] secondSumIds) {

        if (logger.isTraceEnabled()) {
            logger.trace("called getPriorValue()."
                    + " idValueMap= " + idValueMap
                    + ", firstSumIds= " + firstSumIds
                    + ", secondSumIds= " + secondSumIds);
        }

        if (idValueMap == null) {
            logger.warn("idValueMap == null.");
            return null;
        }

        Long ret = null;

        // The second group is consulted only when the first group's sum is null, meaning one of
        // its keys is missing or its sum is negative.
        ret = getValue(idValueMap, firstSumIds);
        if (ret == null) {
            ret = getValue(idValueMap, secondSumIds);
        }

        return ret;
    }

    /**
     * Variation of the above method #getPriorValue.
     *
     * @param idValueMap Map ID-Long value pairs.
     * @param firstId Key #1
     * @param secondSumIds Keys #2 ~ #n (when #2, #3, ..., carry out get and sum the values corresponding
     *        to those keys.)
     * @param thirdId Key #n+1
     * @return See above.
     */
    private static Long getPriorValue(Map idValueMap, String firstId, String[] secondSumIds, String thirdId) {

        if (logger.isTraceEnabled()) {
            logger.trace("called getPriorValue()."
                    + " idValueMap= " + idValueMap
                    + ", firstId= " + firstId
                    + ", secondSumIds= " + secondSumIds
                    + ", thirdId= " + thirdId);
        }

        Long ret = null;

        // firstId is wrapped as a one-element group so that it goes through the summing getValue.
        // A null firstId, or a negative stored value for it, counts as missing, and secondSumIds
        // is then tried.
        ret = getPriorValue(idValueMap, new String[] { firstId }, secondSumIds);
        if (ret == null) {
            // thirdId is used only when both the single key and the group failed. A null thirdId
            // makes the whole result null.
            ret = getValue(idValueMap, thirdId);
        }

        return ret;
    }

    /**
     * Sums the values corresponding to the given ids.
     *
     * @param idValueMap Map to look for id. (key)
     * @param sumIds For keys
     * @return The sum of the values corresponding to sumIds. null, if any of them is not found or the sum is negative.
     */
    private static Long getValue(Map idValueMap, String[] sumIds) {

        if (logger.isTraceEnabled()) {
            logger.trace("called getValue()."
                    + " idValueMap= " + idValueMap
                    + ", sumIds= " + sumIds);
        }

        // for making caller easy to program.
        // In case for example, sumIds=null is given intermediately.
        if (sumIds == null) {
            // A null array gives null. An empty array skips the loop and returns a sum of 0.
            return null;
        }

        Long ret = null;

        long sumValue = 0;
        for (int i = 0; i < sumIds.length; i++) {

            // In case of even just one of the pieces is null, sum is regarded as null
            if (sumIds[i] == null) {
                // A null id in the array makes the whole sum null rather than treating that slot
                // as zero.
                return null;
            }
            Long currentValue = toLong(idValueMap.get(sumIds[i]));
            if (currentValue == null) {
                // One missing or unconvertible value makes the whole sum null, so a partial sum is
                // never returned.
                return null;
            }
            sumValue += currentValue.longValue();
        }

        // Only a non-negative total is returned, and zero is kept. For example, 5 and -10 sum to
        // -5, so the result is null.
        if (sumValue > -1) {
            ret = sumValue;
        }

        return ret;
    }

    /**
     * Makes a map of correspondence from the value of a OID type to the value of a property name.
     * @return The map.
     */
    private static Map makeTypeValueMap() {

        // The int keys are autoboxed to Integer, matching the Integer lookup in getObjects, where
        // this raw map is assigned to Map<Integer, String>. A code added here also needs its name
        // in getPropertyNames, or in a derived entry, to reach the output.
        Map typeValueMap = new HashMap();

        typeValueMap.put(616, "LevelColorPrint");
        typeValueMap.put(400, "PrinterCounter2");
        typeValueMap.put(301, "FaxMonochromeCounter");
        typeValueMap.put(609, "BlackTotalCounter");
        typeValueMap.put(608, "ColorTotalCounter");
        typeValueMap.put(401, "PrinterMonochromeCounter");
        typeValueMap.put(402, "PrinterMonoColorCounter");
        typeValueMap.put(403, "PrinterColorCounter");
        typeValueMap.put(201, "CopyMonochromeCounter");
        typeValueMap.put(202, "CopyMonoColorCounter");
        typeValueMap.put(203, "CopyColorCounter");
        typeValueMap.put(614, "NRSColorGPCCounter");
        typeValueMap.put(640, "NRSPrinterMonochromeCounter");
        typeValueMap.put(641, "NRSPrinterMonoColorCounter");
        typeValueMap.put(642, "NRSPrinterColorCounter");
        typeValueMap.put(620, "NRSCopyMonochromeCounter");
        typeValueMap.put(621, "NRSCopyMonoColorCounter");
        typeValueMap.put(622, "NRSCopyTwinColorCounter");
        typeValueMap.put(623, "NRSCopyColorCounter");
        typeValueMap.put(630, "NRSFaxMonochromeCounter");
        typeValueMap.put(631, "NRSFaxMonoColorCounter");
        typeValueMap.put(650, "NRSLSMonochromeCounter");
        typeValueMap.put(651, "NRSLSMonoColorCounter");
        typeValueMap.put(652, "NRSLSTwinColorCounter");
        typeValueMap.put(653, "NRSLSColorCounter");
        typeValueMap.put(800, "PanelTotalCount");
        typeValueMap.put(811, "PanelCopyBlackCounter");
        typeValueMap.put(812, "PanelCopySingleColorCounter");
        typeValueMap.put(813, "PanelCopyTwinColorCounter");
        typeValueMap.put(810, "PanelCopyFullColorCounter");
        typeValueMap.put(821, "PanelPrinterBlackCounter");
        typeValueMap.put(822, "PanelPrinterSingleColorCounter");
        typeValueMap.put(823, "PanelPrinterTwinColorCounter");
        typeValueMap.put(820, "PanelPrinterFullColorCounter");
        typeValueMap.put(830, "PanelFaxBlackCounter");
        typeValueMap.put(860, "PanelGPC");
        typeValueMap.put(861, "PanelGPCPrinter");
        typeValueMap.put(862, "PanelGPCFullColor");
        typeValueMap.put(870, "PanelSendTotalColor");
        typeValueMap.put(871, "PanelSendTotalBlack");
        typeValueMap.put(874, "PanelSendScanBlack");
        typeValueMap.put(873, "PanelSendScanColor");
        typeValueMap.put(872, "PanelSendFax");
        typeValueMap.put(840, "PanelA3DLT");
        typeValueMap.put(841, "PanelDuplex");

        return typeValueMap;
    }

    /**
     * Makes a list of the property names which this plugin uses.
     * @return The list.
     */
    private static List getPropertyNames() {

        // Only names in this list are reported, in this order. A name here that is never stored in
        // counterValuesMap always comes out as NO_SUITABLE_RESULT.
        List allPropertyNames = new ArrayList();

        // The first 46 names are raw keys, taken either from the first request's scalars or from
        // type codes in makeTypeValueMap.
        allPropertyNames.add("TotalCount");             // 1st
        allPropertyNames.add("EngCounterTotal");
        allPropertyNames.add("LevelColorPrint");
        allPropertyNames.add("PrinterCounterP");
        allPropertyNames.add("PrinterCounter2");        // 5th
        allPropertyNames.add("FaxCounterP");
        allPropertyNames.add("FaxMonochromeCounter");
        allPropertyNames.add("CopyCounterP");
        allPropertyNames.add("BlackTotalCounter");
        allPropertyNames.add("ColorTotalCounter");      // 10th
        allPropertyNames.add("PrinterMonochromeCounter");
        allPropertyNames.add("PrinterMonoColorCounter");
        allPropertyNames.add("PrinterColorCounter");
        allPropertyNames.add("CopyMonochromeCounter");
        allPropertyNames.add("CopyMonoColorCounter");   // 15th
        allPropertyNames.add("CopyColorCounter");
        allPropertyNames.add("NRSPrinterMonochromeCounter");
        allPropertyNames.add("NRSPrinterMonoColorCounter");
        allPropertyNames.add("NRSPrinterColorCounter");
        allPropertyNames.add("NRSCopyMonochromeCounter");   // 20th
        allPropertyNames.add("NRSCopyMonoColorCounter");
        allPropertyNames.add("NRSCopyTwinColorCounter");
        allPropertyNames.add("NRSCopyColorCounter");
        allPropertyNames.add("NRSFaxMonochromeCounter");
        allPropertyNames.add("NRSFaxMonoColorCounter");     // 25th
        allPropertyNames.add("NRSLSMonochromeCounter");
        allPropertyNames.add("NRSLSMonoColorCounter");
        allPropertyNames.add("NRSLSTwinColorCounter");
        allPropertyNames.add("NRSLSColorCounter");
        allPropertyNames.add("PanelTotalCount");            // 30th
        allPropertyNames.add("PanelCopyBlackCounter");
        allPropertyNames.add("PanelCopySingleColorCounter");
        allPropertyNames.add("PanelCopyTwinColorCounter");
        allPropertyNames.add("PanelCopyFullColorCounter");
        allPropertyNames.add("PanelPrinterBlackCounter");   // 35th
        allPropertyNames.add("PanelPrinterSingleColorCounter");
        allPropertyNames.add("PanelPrinterTwinColorCounter");
        allPropertyNames.add("PanelPrinterFullColorCounter");
        allPropertyNames.add("PanelFaxBlackCounter");
        allPropertyNames.add("PanelSendTotalColor");        // 40th
        allPropertyNames.add("PanelSendTotalBlack");
        allPropertyNames.add("PanelSendScanBlack");
        allPropertyNames.add("PanelSendScanColor");
        allPropertyNames.add("PanelSendFax");
        allPropertyNames.add("PanelA3DLT");                 // 45th
        allPropertyNames.add("PanelDuplex");
        // From here to the end come the 24 derived names that getObjects computes with toLong,
        // getValue and getPriorValue.
        allPropertyNames.add("CTotalCount");
        allPropertyNames.add("EngTotalCount");
        allPropertyNames.add("ColorTotal");
        allPropertyNames.add("BlackTotal");                 // 50th
        allPropertyNames.add("PrinterCountertotal");
        allPropertyNames.add("PrinterCountertotal2");
        allPropertyNames.add("PrinterCounterblack");
        allPropertyNames.add("PrinterCountermono");
        allPropertyNames.add("PrinterCountertwin");         // 55th
        allPropertyNames.add("PrinterCounterfull");
        allPropertyNames.add("LevelPrintColor");
        allPropertyNames.add("CopyCountertotal");
        allPropertyNames.add("CopyCountertotal2");
        allPropertyNames.add("CopyCounterblack");           // 60th
        allPropertyNames.add("CopyCountermono");
        allPropertyNames.add("CopyCountertwin");
        allPropertyNames.add("CopyCounterfull");
        allPropertyNames.add("FaxCountertotal");
        allPropertyNames.add("FaxCountertotal2");           // 65th
        allPropertyNames.add("FaxCounterblack");
        allPropertyNames.add("FaxCountermono");
        allPropertyNames.add("GPC");
        allPropertyNames.add("GPCPrinter");
        allPropertyNames.add("GPCFullColor");               // 70th

        return allPropertyNames;
    }
}
