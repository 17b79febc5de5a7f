package jp.co.velralio.xgp.rncj.category;

import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.category.RetrievalService;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.functional.acquisition.StandardAcquisitionService;
import jp.co.velralio.xgp.rncj.functional.common.FunctionalException;
import jp.co.velralio.xgp.rncj.functional.common.acquisition.AcquisitionService;

/**
 * This class is an implementation class for RetrievalService interface.<br>
 * <br>
 * This class has two services.<br>
 * If the objectName parameter of getObject() starts with the category service name,
 * it behaves as StandardCategoryService.<br>
 * Otherwise, it behaves as StandardAcquisitionService.<br>
 * <br>
 * For details of CategoryService, refer to
 * {@link jp.co.velralio.xgp.rncj.category.StandardCategoryService}.<br>
 * For details of AcquisitionService, refer to
 * {@link jp.co.velralio.xgp.rncj.functional.common.acquisition.AcquisitionService}.
 *
 */
public class StandardRetrievalService implements RetrievalService {

	/**
	 * RNCLogger
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(
			StandardRetrievalService.class, "rncj_category");

	/**
	 * The ProtocolInfo instance .
	 */
	private final ProtocolInfo protocolInfo;

	/**
	 * The TargetDeviceInfo instance .
	 */
	private final TargetDeviceInfo targetDeviceInfo;

	/**
	 * AcquisitionService instance
	 */
	private AcquisitionService acquisitionService;

	/**
	 * StandardCategoryService instance
	 */
	private StandardCategoryService categoryService;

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
	public StandardRetrievalService(final ProtocolInfo protocolInfo, final TargetDeviceInfo targetDeviceInfo)
			throws RNCException {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("creating StandardRetrievalService."
					+ " protocolInfo= " + protocolInfo
					+ ", targetDeviceInfo= " + targetDeviceInfo);
		}
		// validation check
		if (protocolInfo == null || targetDeviceInfo == null) {
			String message =
					"The input value 'protocolInfo' or 'targetDeviceInfo' is null.";
			logger.warn(message);
			throw new FunctionalException(RNCCommonErrorCode.INVALID_PARAMETER, message);
		}

		// protocol info
		this.protocolInfo = (ProtocolInfo)protocolInfo.clone();

		// target device info
		this.targetDeviceInfo = (TargetDeviceInfo)targetDeviceInfo.clone();

		// acquisition service
		this.acquisitionService =
			new StandardAcquisitionService(protocolInfo, targetDeviceInfo);

		// category service
		this.categoryService =
			new StandardCategoryService(protocolInfo, targetDeviceInfo);
	}

	/**
	 * The getObject method for the object from objectName and propertyOrCategory.<br>
	 * If objectName starts with "Category.", objectName and propertyOrCategory
	 * joined by a dot are passed to the getProperties method of StandardCategoryService.<br>
	 * Otherwise, the getObject method of StandardAcquisitionService is called.<br>
	 * For details of CategoryService, refer to
	 * {@link jp.co.velralio.xgp.rncj.category.StandardCategoryService}.<br>
	 * For details of AcquisitionService, refer to
	 * {@link jp.co.velralio.xgp.rncj.functional.common.acquisition.AcquisitionService}.
	 *
	 * @param objectName a category name or an object name to collect information.
	 * @param propertyOrCategory a category name or a property name to collect information.
	 * @return collected information.
	 * @throws RNCException
	 *             An Exception happened.
	 */
	public ResultInfo getObject(final String objectName, final String propertyOrCategory)
			throws RNCException {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called getObject()."
					+ " objectName= " + objectName
					+ ", propertyOrCategory= " + propertyOrCategory);
		}

		ResultInfo ret = null;
		// A null objectName, or one without the "Category." prefix, goes to the acquisition
		// service. Otherwise the two names are joined with a dot to form the full category key. A
		// null propertyOrCategory becomes the text "null" in that key.
		if (objectName != null && objectName.startsWith(StandardCategoryService.SERVICE_NAME + ".")) {
			ret = categoryService.getProperties(objectName + "." + propertyOrCategory);
		} else {
			ret = acquisitionService.getObject(objectName, propertyOrCategory);
		}

		return ret;
	}

	/**
	 * cached data clear
	 */
	public void clearCache() {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called clearCache().");
		}

		// Only the category status summary cache is cleared, and the acquisition service is left
		// untouched.
		categoryService.clearStatusSummaryCache();
	}

	/**
	 * Returns the copy of the ProtocolInfo given at construction.
	 * @return ProtocolInfo object.
	 */
	public ProtocolInfo getProtocolInfo() {

		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called getProtocolInfo().");
		}

		// The same stored copy is returned on every call, not a fresh clone.
		return protocolInfo;
	}

	/**
	 * Returns the copy of the TargetDeviceInfo given at construction.
	 * @return TargetDeviceInfo object.
	 */
	public TargetDeviceInfo getTargetDeviceInfo() {
		// log generate
		if (logger.isTraceEnabled()) {
			logger.trace("called getTargetDeviceInfo().");
		}

		return targetDeviceInfo;
	}
}
