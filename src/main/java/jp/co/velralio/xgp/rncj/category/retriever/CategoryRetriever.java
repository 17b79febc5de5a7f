package jp.co.velralio.xgp.rncj.category.retriever;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;

/**
 * Retrieval out of a variety of MIB objects.
 * 
 */
public interface CategoryRetriever {

	/**
	 * Retrieves data out of a MIB object.
	 * 
	 * @param snmpProtocolOption
	 *            Options for Snmp transmission
	 * @param targetInfo
	 *            information on target device
	 * @param usageProtocol
	 *            number of protocol
	 * @param categoryService
	 *            category service
	 * @return {@link ResultInfo}
	 * @throws RNCException
	 *             exception that occurred while retrieving data
	 */
	public abstract ResultInfo getObjects(
			SnmpProtocolOption snmpProtocolOption,
			TargetDeviceInfo targetInfo, int usageProtocol,
			StandardCategoryService categoryService) throws RNCException;
}
