package jp.co.velralio.xgp.rncj.category.retriever.im;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.RNCUtility;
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
 * This class is the retriever of Standard.IM.Generic.
 */
public class GenericRetriever implements CategoryRetriever {

	/** The constant that means Category name. */
	public static final String CATEGORY_NAME = "IM.Generic";

	/** The constant that means OID ".1.3.6.1.4.1.367.3.2.1.1.1.7" (OEM). */
	private static final String OID_R_SYS_OEM_ID = "1.3.6.1.4.1.367.3.2.1.1.1.7";

	/** The constant that means OID "1.3.6.1.4.1.367.3.2.1.1.1.1" (SystemName). */
	private static final String OID_R_SYS_NAME = "1.3.6.1.4.1.367.3.2.1.1.1.1";

	/** The constant that means OID ".1.3.6.1.2.1.25.3.2.1.3" (DeviceDescription). */
	private static final String OID_DEVICE_DESCR = "1.3.6.1.2.1.25.3.2.1.3";

	/** The constant that means OID ".1.3.6.1.4.1.367.3.2.1.2.1.4" (Serial Number). */
	private static final String OID_R_ENG_SERIAL_NUMBER = "1.3.6.1.4.1.367.3.2.1.2.1.4";

	/** The constant that means OID ".1.3.6.1.2.1.2.2.1.3" (InterfaceType). */
	private static final String OID_IF_TYPE = "1.3.6.1.2.1.2.2.1.3";

	/** The constant that means OID ".1.3.6.1.2.1.2.2.1.6" (PhysAddr). */
	private static final String OID_IF_PHYS_ADDR = "1.3.6.1.2.1.2.2.1.6";

	/** The constant that means OID ".1.3.6.1.2.1.43.5.1.1.17" (Standard Serial Number). */
	private static final String OID_PRT_GENERAL_SERIAL_NUMBER = "1.3.6.1.2.1.43.5.1.1.17";

	/** The constant that means OID "1.3.6.1.2.1.25.3.2.1.2" (Device Type for Standard Serial). */
	private static final String OID_DEVICE_TYPE = "1.3.6.1.2.1.25.3.2.1.2";

	/** The logger for my class. */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(GenericRetriever.class,
			"rncj_category");

	/**
	 * The UtilizedSnmp field.
	 */
	private UtilizedSnmp utilizedSnmp;

	/**
	 * The constructor.
	 *
	 * @throws RNCException
	 *             When it is unable to initialize UtilizedSnmp class.
	 */
	public GenericRetriever() throws RNCException {
		try {
			this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
		} catch (SnmpNetworkException sne) {
			// A missing SNMP implementation is reported as PROTOCOL_LIBRARY_NOT_FOUND, so
			// construction fails instead of leaving utilizedSnmp null.
			throw new FunctionalException(RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
		}
	}

	/**
	 * It performs to acquire management information data.
	 *
	 * @param option
	 *            The set of SNMP communication condition.
	 * @param targetDeviceInfo
	 *            The TargetDeviceInfo class.
	 * @param usageProtocol
	 *            The protocol.
	 * @param categoryService
	 *            The category service.
	 * @return The ResultInfo class.
	 * @throws RNCException
	 *             In case of an error.
	 */
	public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
			int usageProtocol, StandardCategoryService categoryService)
			throws RNCException {

		ResultInfo retResult = new ResultInfo(StandardCategoryService.SERVICE_NAME + "."
				+ CATEGORY_NAME);

		MIBResponse priorMibResponse = null;
		MIBResponse stdSerialMibResponse = null;

		try {
			priorMibResponse = this.utilizedSnmp.getSilently(option, new String[] {
					OID_R_SYS_OEM_ID, OID_R_SYS_NAME, OID_DEVICE_DESCR, OID_R_ENG_SERIAL_NUMBER,
					OID_IF_TYPE, OID_IF_PHYS_ADDR }, RetrievalMode.MULTI_NEXT_ONLY,
					20, 1);
		} catch (SnmpNetworkException sne) {
			logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
			ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
					CATEGORY_NAME, usageProtocol, new SNMPServiceException(
							RNCCommonErrorCode.NETWORK_ERROR, sne));
			retResult.addManagedObject(managedObject);
			return retResult;
		}

		int errorCode = priorMibResponse.getError().getErrorCode();
		// Stops before building any property when the response error means the device cannot be
		// queried further. The device's own error code is passed through.
		if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
			ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
					CATEGORY_NAME, usageProtocol, new SNMPServiceException(errorCode));
			retResult.addManagedObject(managedObject);
			return retResult;
		}

		// Decided only after the discontinued-error check, so the second request is never sent to
		// a device that already failed hard.
		boolean needStandardSerialRetrieval = judgeNeedStandardSerialRetrieval(priorMibResponse);

		if (needStandardSerialRetrieval) {
			try {
				// Index 0 of this response is the standard serial column and index 1 the device
				// type column, as read back in getSerialNumber.
				stdSerialMibResponse = this.utilizedSnmp.getSilently(option, new String[] {
						OID_PRT_GENERAL_SERIAL_NUMBER, OID_DEVICE_TYPE },
						RetrievalMode.MULTI_NEXT_ONLY, 20, 2);
			} catch (SnmpNetworkException sne) {
				logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
				ManagedObject managedObject = new ManagedObject(
						StandardCategoryService.SERVICE_NAME, CATEGORY_NAME, usageProtocol,
						new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, sne));
				retResult.addManagedObject(managedObject);
				return retResult;
			}

		}

		// Every property object is added even if some of its values are missing. Absence is
		// reported per property as NO_SUITABLE_RESULT, not as a missing object.
		retResult.addManagedObject(getOEM(priorMibResponse, usageProtocol));
		retResult.addManagedObject(getSystemName(priorMibResponse, usageProtocol));
		retResult.addManagedObject(getDeviceDescription(priorMibResponse, usageProtocol));
		retResult.addManagedObject(getSerialNumber(priorMibResponse, stdSerialMibResponse,
				usageProtocol));
		retResult.addManagedObject(getInterfaceType(priorMibResponse, usageProtocol));
		retResult.addManagedObject(getPhysAddr(priorMibResponse, usageProtocol));

		return retResult;
	}

	/**
	 * It is getting the MAC Address. <br>
	 * In case of MIBObject was not retrieved, a ManagedObject without elements is returned.
	 *
	 * @param priorMibResponse
	 *            The prior Response class.
	 * @param usageProtocol
	 *            The protocol.
	 * @return The ManagedObject class that was created based on the MIBResponse class.
	 */
	private ManagedObject getPhysAddr(MIBResponse priorMibResponse, int usageProtocol) {

		if (logger.isTraceEnabled()) {
			logger.trace("called getPhysAddr().");
		}

		MIBInstance[] physAddrInstances = new MIBInstance[0];
		// A missing column leaves the empty array, so the object is returned with no elements and
		// no error.
		try {
			physAddrInstances = priorMibResponse.getMIBObject(5)
					.getMIBInstances();
		} catch (SnmpWrapperException e) {
			//Nothing to do here.
		}

		ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
				CATEGORY_NAME + ".PhysAddr", usageProtocol, new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));

		// One element per interface row, keyed by that row's identifier. If the column was not
		// returned, the object has no elements.
		for (int i = 0; i < physAddrInstances.length; i++) {
			ManagedObjectElement element = new ManagedObjectElement();

			String identifier = String.valueOf(physAddrInstances[i].getIdentifier());

			String value = "";

			// Values that are not byte[] leave an empty string, yet the property is still marked
			// SUCCESS.
			if (physAddrInstances[i].getValue() instanceof byte[]) {
				byte[] binaryValue = (byte[]) physAddrInstances[i].getValue();
				// Bytes become hex text joined by '-' in byte order.
				value = RNCUtility.toHexString(binaryValue, '-');
			}

			ManagedProperty managedProperty = new ManagedProperty("PhysAddr", identifier, value,
					new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
			element.addProperty(managedProperty);

			managedObject.addElement(element);
		}
		return managedObject;
	}

	/**
	 * It is getting the Interface type. <br>
	 * In case of MIBObject was not retrieved, a ManagedObject without elements is returned.
	 *
	 * @param priorMibResponse
	 *            The prior Response class.
	 * @param usageProtocol
	 *            The protocol.
	 * @return The ManagedObject class that was created based on the MIBResponse class.
	 */
	private ManagedObject getInterfaceType(MIBResponse priorMibResponse, int usageProtocol) {

		if (logger.isTraceEnabled()) {
			logger.trace("called getInterfaceType().");
		}

		MIBInstance[] interfaceTypeInstances = new MIBInstance[0];
		try {
			interfaceTypeInstances = priorMibResponse.getMIBObject(
					4).getMIBInstances();
		} catch (SnmpWrapperException e) {
			//Nothing to do here.
		}

		ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
				CATEGORY_NAME + ".InterfaceType", usageProtocol, new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));

		for (int i = 0; i < interfaceTypeInstances.length; i++) {
			ManagedObjectElement element = new ManagedObjectElement();

			String identifier = String.valueOf(interfaceTypeInstances[i].getIdentifier());

			// The raw value is passed on unconverted, whatever type the response holds.
			Object value = interfaceTypeInstances[i].getValue();

			ManagedProperty managedProperty = new ManagedProperty("InterfaceType", identifier,
					value, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
			element.addProperty(managedProperty);

			managedObject.addElement(element);
		}
		return managedObject;
	}

	/**
	 * Serial number acquisition processing. <br>
	 * The Ricoh serial number is used if present, otherwise the standard serial number of the
	 * printer device.
	 *
	 * @param priorMibResponse
	 *            The prior Response class.
	 * @param stdSerialMibResponse
	 *            The standard Serial Number Response class.
	 * @param usageProtocol
	 *            The protocol.
	 * @return The ManagedObject class that was created based on the MIBResponse class.
	 */
	private ManagedObject getSerialNumber(MIBResponse priorMibResponse,
			MIBResponse stdSerialMibResponse, int usageProtocol) {

		if (logger.isTraceEnabled()) {
			logger.trace("called getSerialNumber().");
		}

		byte[] serialNumberValue = null;

		Object objRicohSerialNumberValue = null;
		try {
			// Only the first instance of the column is read. A missing column or instance leaves
			// the value null.
			objRicohSerialNumberValue = priorMibResponse.getMIBObject(
					3).getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
			//Nothing to do here.
		}

		// The vendor serial wins whenever it is a byte[]. The standard serial is read only when it
		// is not, and only if the second request was made (stdSerialMibResponse is otherwise
		// null).
		if (objRicohSerialNumberValue instanceof byte[]) {

			serialNumberValue = (byte[]) objRicohSerialNumberValue;
		} else {
			if (stdSerialMibResponse != null) {

				MIBInstance[] hrDeviceTypeInstances = new MIBInstance[0];
				try {
					hrDeviceTypeInstances = stdSerialMibResponse.getMIBObject(
							1).getMIBInstances();
				} catch (SnmpWrapperException e) {
					//Nothing to do here.
				}

				// Uses -1 as "no printer found", which assumes device identifiers are never
				// negative.
				int identifierOfPrinter = -1;

				// Look for the device whose type is hrDevicePrinter (1.3.6.1.2.1.25.3.1.5).
				for (int i = 0; i < hrDeviceTypeInstances.length; i++) {

					if (hrDeviceTypeInstances[i].getValue() instanceof int[]) {

						int[] currentValue = (int[]) hrDeviceTypeInstances[i].getValue();

						// Matches the hrDevicePrinter OID element by element, so a shorter or
						// longer OID never matches. Only the first printer device found is used;
						// any later ones are ignored.
						if (currentValue.length == 10 && currentValue[0] == 1
								&& currentValue[1] == 3 && currentValue[2] == 6
								&& currentValue[3] == 1 && currentValue[4] == 2
								&& currentValue[5] == 1 && currentValue[6] == 25 // 0x19
								&& currentValue[7] == 3 && currentValue[8] == 1
								&& currentValue[9] == 5) {

							identifierOfPrinter = hrDeviceTypeInstances[i].getIdentifier();
							break;
						}
					}

				}

				if (identifierOfPrinter > -1) {

					MIBInstance[] generalSerialNumberInstances = new MIBInstance[0];
					try {
						generalSerialNumberInstances = stdSerialMibResponse.getMIBObject(
								0)
								.getMIBInstances();
					} catch (SnmpWrapperException e) {
						//Nothing to do here.
					}

					// The serial is taken from the row whose identifier equals the printer's
					// device index. If that row holds a non-byte[] value, the search still stops
					// and no serial is reported.
					for (int i = 0; i < generalSerialNumberInstances.length; i++) {
						if (generalSerialNumberInstances[i].getIdentifier() == identifierOfPrinter) {

							if (generalSerialNumberInstances[i].getValue() instanceof byte[]) {
								serialNumberValue = (byte[]) generalSerialNumberInstances[i]
										.getValue();
							}
							break;
						}
					}
				}
			}
		}

		// A null value yields NO_SUITABLE_RESULT. The property is still added, holding that null
		// value.
		RNCException error;

		if (serialNumberValue != null) {
			error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}

		// The object-level status is always SUCCESS. Only the property's error tells whether a
		// serial was found.
		ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
				CATEGORY_NAME + ".SerialNumber", usageProtocol, new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));

		ManagedObjectElement element = new ManagedObjectElement();

		ManagedProperty managedProperty = new ManagedProperty("SerialNumber", "0",
				serialNumberValue, error);
		element.addProperty(managedProperty);

		managedObject.addElement(element);

		return managedObject;

	}

	/**
	 * It is getting the Device description.
	 *
	 * @param priorMibResponse
	 *            The prior Response class.
	 * @param usageProtocol
	 *            The protocol.
	 * @return The ManagedObject class that was created based on the MIBResponse class.
	 */
	private ManagedObject getDeviceDescription(MIBResponse priorMibResponse, int usageProtocol) {

		if (logger.isTraceEnabled()) {
			logger.trace("called getDeviceDescription().");
		}

		byte[] deviceDescriptionValue = null;

		Object objDeviceDescriptionValue = null;
		try {
			objDeviceDescriptionValue = priorMibResponse.getMIBObject(
					2).getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
			//Nothing to do here.
		}

		if (objDeviceDescriptionValue instanceof byte[]) {

			deviceDescriptionValue = (byte[]) objDeviceDescriptionValue;
		}

		RNCException error;

		if (deviceDescriptionValue != null) {
			error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}

		ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
				CATEGORY_NAME + ".DeviceDescription", usageProtocol, new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));

		ManagedObjectElement element = new ManagedObjectElement();

		// This property uses identifier "1", unlike the "0" used by the other single-value
		// getters.
		ManagedProperty managedProperty = new ManagedProperty("DeviceDescription", "1",
				deviceDescriptionValue, error);

		element.addProperty(managedProperty);
		managedObject.addElement(element);

		return managedObject;
	}

	/**
	 * It is getting the System name.
	 *
	 * @param priorMibResponse
	 *            The prior Response class.
	 * @param usageProtocol
	 *            The protocol.
	 * @return The ManagedObject class that was created based on the MIBResponse class.
	 */
	private ManagedObject getSystemName(MIBResponse priorMibResponse, int usageProtocol) {

		if (logger.isTraceEnabled()) {
			logger.trace("called getSystemName().");
		}

		byte[] systemNameValue = null;

		Object objSystemNameValue = null;
		try {
			objSystemNameValue = priorMibResponse.getMIBObject(1)
					.getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
			//Nothing to do here.
		}

		if (objSystemNameValue instanceof byte[]) {

			systemNameValue = (byte[]) objSystemNameValue;
		}

		RNCException error;

		if (systemNameValue != null) {
			error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}

		ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
				CATEGORY_NAME + ".SystemName", usageProtocol, new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));

		ManagedObjectElement element = new ManagedObjectElement();

		ManagedProperty managedProperty = new ManagedProperty("SystemName", "0", systemNameValue,
				error);
		element.addProperty(managedProperty);

		managedObject.addElement(element);
		return managedObject;
	}

	/**
	 * It is getting the OEM.
	 *
	 * @param priorMibResponse
	 *            The prior Response class.
	 * @param usageProtocol
	 *            The protocol.
	 * @return The ManagedObject class that was created based on the MIBResponse class.
	 */
	private ManagedObject getOEM(MIBResponse priorMibResponse, int usageProtocol) {

		if (logger.isTraceEnabled()) {
			logger.trace("called getOEM().");
		}

		byte[] oemValue = null;

		Object objRicohSysOemValue = null;
		try {
			objRicohSysOemValue = priorMibResponse.getMIBObject(0)
					.getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
			//Nothing to do here.
		}

		if (objRicohSysOemValue instanceof byte[]) {

			oemValue = (byte[]) objRicohSysOemValue;
		}

		RNCException error;

		if (oemValue != null) {
			error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}

		ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
				CATEGORY_NAME + ".OEM", usageProtocol, new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));

		ManagedObjectElement element = new ManagedObjectElement();

		ManagedProperty managedProperty = new ManagedProperty("OEM", "0", oemValue, error);
		element.addProperty(managedProperty);

		managedObject.addElement(element);
		return managedObject;
	}

	/**
	 * It is judge about a need for standard serial acquisition processing.
	 *
	 * @param mibResponse
	 *            The MIBResponse object.
	 * @return The result of judgement. (true:need acquisition, false:not required)
	 */
	private static boolean judgeNeedStandardSerialRetrieval(MIBResponse mibResponse) {
		// Any non-null vendor serial counts as present here, so no fallback is requested even if
		// getSerialNumber later rejects it for not being a byte[]. A missing instance or
		// NO_SUCH_NAME asks for the fallback. Any other error code does not.
		if (mibResponse.getError().getErrorCode() == SnmpProtocolErrorCode.SUCCESS) {
			try {
				if (mibResponse.getMIBObject(3)
						.getMIBInstance(0).getValue() != null) {
					return false;
				} else {
					return true;
				}
			} catch (SnmpWrapperException swe) {
				return true;
			}
		} else if (mibResponse.getError().getErrorCode() == SnmpProtocolErrorCode.NO_SUCH_NAME) {
			return true;
		}
		return false;
	}

}
