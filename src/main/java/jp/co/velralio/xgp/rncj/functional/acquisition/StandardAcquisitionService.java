package jp.co.velralio.xgp.rncj.functional.acquisition;

import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPOption;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.functional.common.FunctionalException;
import jp.co.velralio.xgp.rncj.functional.common.acquisition.AcquisitionService;
import jp.co.velralio.xgp.rncj.network.snmp.RetrievalMode;
import jp.co.velralio.xgp.rncj.network.snmp.SnmpNetworkException;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmp;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmpFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.constants.SnmpVersion;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * AcquisitionService over SNMP: reads the MIB object whose OID is objectName + "." + property.
 */
public class StandardAcquisitionService implements AcquisitionService {

	/**
	 * service name of the results
	 */
	public static final String SERVICE_NAME = "Acquisition";

	/**
	 * RNCLogger
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(
			StandardAcquisitionService.class, "rncj_acquisition");

	/**
	 * settings of the first SNMPOption
	 */
	private SnmpProtocolOption snmpProtocolOption = null;

	/**
	 * index of that SNMPOption in the ProtocolInfo
	 */
	private int usageProtocol = -1;

	/**
	 * The utilized snmp
	 */
	private final UtilizedSnmp utilizedSnmp;

	/**
	 * create a instance
	 *
	 * @param protocolInfo ProtocolInfo instance; its first SNMPOption is used
	 * @param targetDeviceInfo TargetDeviceInfo instance
	 * @throws RNCException SERVICE_LOAD_ERROR without an SNMPOption,
	 *             PROTOCOL_LIBRARY_NOT_FOUND without the SNMP stack
	 */
	public StandardAcquisitionService(final ProtocolInfo protocolInfo,
			final TargetDeviceInfo targetDeviceInfo) throws RNCException {
		if (logger.isTraceEnabled()) {
			logger.trace("creating StandardAcquisitionService. protocolInfo= " + protocolInfo
					+ ", targetDeviceInfo= " + targetDeviceInfo);
		}
		for (int i = 0; i < protocolInfo.getProtocolOptionSize(); i++) {
			if (protocolInfo.getProtocolOption(i) instanceof SNMPOption) {
				snmpProtocolOption = ((SNMPOption) protocolInfo.getProtocolOption(i))
						.toSnmpProtocolOption(targetDeviceInfo.getAddress());
				usageProtocol = i;
				break;
			}
		}
		if (snmpProtocolOption == null) {
			throw new FunctionalException(RNCCommonErrorCode.SERVICE_LOAD_ERROR);
		}
		try {
			this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
		} catch (SnmpNetworkException sne) {
			logger.error("Could not get UtilizedSnmp instatnce.", sne);
			throw new FunctionalException(RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
		}
	}

	/**
	 * Reads the MIB object whose OID is objectName + "." + propertyOrCategory, e.g.
	 * ("1.3.6.1.2.1.1", "5") is sysName. The result, named by that OID, holds one object whose
	 * elements are the instances read; a network failure or a stopping SNMP error gives one
	 * error object instead.
	 *
	 * @param objectName object name, the leading part of the OID
	 * @param propertyOrCategory property name, the last part of the OID
	 * @return the instances read
	 * @throws RNCException INVALID_PARAMETER when the joined names are not an OID
	 */
	public ResultInfo getObject(final String objectName, final String propertyOrCategory)
			throws RNCException {
		if (logger.isTraceEnabled()) {
			logger.trace("called getObject(). objectName= " + objectName
					+ ", propertyOrCategory= " + propertyOrCategory);
		}
		String oid = objectName + "." + propertyOrCategory;
		if (!oid.matches("[0-9]+(\\.[0-9]+)+")) {
			throw new FunctionalException(RNCCommonErrorCode.INVALID_PARAMETER, "Not an OID: " + oid);
		}
		ResultInfo ret = new ResultInfo(oid);
		int errorCode = RNCCommonErrorCode.SUCCESS;
		MIBResponse mibResponse = null;
		try {
			if (snmpProtocolOption.getVersion() == SnmpVersion.SNMP_V3) {
				byte[] engineID = utilizedSnmp.getEngineID(snmpProtocolOption);
				if (engineID != null) {
					utilizedSnmp.addV3User(snmpProtocolOption, engineID);
				}
			}
			mibResponse = utilizedSnmp.getSilently(snmpProtocolOption, new String[] {oid},
					RetrievalMode.MULTI_BULK_MULTI_NEXT, 20, 10);
			errorCode = mibResponse.getError().getErrorCode();
		} catch (SnmpNetworkException sne) {
			logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
			errorCode = RNCCommonErrorCode.NETWORK_ERROR;
		}
		if (mibResponse == null || RetrieverSupport.hasDiscontinuedError(errorCode)) {
			ret.addManagedObject(new ManagedObject(SERVICE_NAME, objectName, usageProtocol,
					new SNMPServiceException(errorCode)));
			return ret;
		}
		ManagedObject managedObject = new ManagedObject(SERVICE_NAME, objectName, usageProtocol,
				new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		try {
			MIBInstance[] mibInstances = mibResponse.getMIBObject(0).getMIBInstances();
			for (int i = 0; i < mibInstances.length; i++) {
				ManagedObjectElement element = new ManagedObjectElement();
				element.addProperty(new ManagedProperty(propertyOrCategory,
						String.valueOf(mibInstances[i].getIdentifier()), mibInstances[i].getValue(),
						new SNMPServiceException(RNCCommonErrorCode.SUCCESS)));
				managedObject.addElement(element);
			}
		} catch (SnmpWrapperException swe) {
			// getSilently gives one object per requested OID, so this is not reached.
		}
		ret.addManagedObject(managedObject);
		return ret;
	}
}
