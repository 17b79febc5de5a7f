package jp.co.velralio.xgp.rncj.functional.common.acquisition;

import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;

/**
 * Service that reads one MIB object of a device by its OID.
 */
public interface AcquisitionService {

	/**
	 * Reads the MIB object whose OID is objectName + "." + propertyOrCategory.
	 *
	 * @param objectName object name, the leading part of the OID
	 * @param propertyOrCategory property name, the last part of the OID
	 * @return the instances read, one element each
	 * @throws RNCException An Exception happened.
	 */
	ResultInfo getObject(String objectName, String propertyOrCategory) throws RNCException;
}
