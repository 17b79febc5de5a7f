package jp.co.velralio.xgp.rncj.category.retriever.dm;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * カテゴリ「RicohOtherCollector」のリトリーバ.<br>
 * <p>
 * {@link jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever}を実装します。<br>
 * SysVersionのOIDにインスタンスが無い場合は、MFPFirmVersionのOIDの値をSysVersionとして使用します。
 * 
 */
public class RicohOtherCollectorRetriever implements CategoryRetriever {

    /**
     * カテゴリ名.<br>
     * 
     */
    public static final String CATEGORY_NAME = "DM.RicohOtherCollector";

    // -- SNMP
    /** SysVersion */
    private static final String OID_R_SYS_VERS = "1.3.6.1.4.1.367.3.2.1.1.1.2";

    /** MFPFirmVersion */
    private static final String OID_MFP_FIRM_VERSION = "1.3.6.1.4.1.367.3.2.1.2.20.1.2.1.1";

    /** PrinterFirmVersion */
    private static final String OID_PRT_FIRM_VERSION = "1.3.6.1.4.1.367.3.2.1.2.21.1.2.1.1";

    /** NetContComment */
    private static final String OID_NET_CONT_COMMENT = "1.3.6.1.4.1.367.3.2.1.6.1.1.8";

    /** DocumentBoxCapacity */
    private static final String OID_LS_MEMORY_MAX = "1.3.6.1.4.1.367.3.2.1.2.27.2.1.3";

    /** DocumentBoxConsumed */
    private static final String OID_LS_MEMORY_CONSUMED = "1.3.6.1.4.1.367.3.2.1.2.27.2.1.5";

    /** DocumentBoxUsedMemory */
    private static final String OID_LS_MEMORY_CURRENT = "1.3.6.1.4.1.367.3.2.1.2.27.2.1.4";

    // -- Logger

    /** Logger */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(RicohOtherCollectorRetriever.class,
            "rncj_category");

    // -- Variables
    /** Category共通のリトリーバ. */
    private final RetrieverSupport retrieverSupport;

    /**
     * <p/>
     * 
     * インスタンス化します。<br>
     * 
     * @throws RNCException
     *             リトリーバの作成に失敗した場合例外をスロー
     */
    public RicohOtherCollectorRetriever() throws RNCException {
        this.retrieverSupport = new RetrieverSupport();
    }

    /**
     * カテゴリに紐づく、プロトコル固有の管理対象オブジェクトを取得する。
     * <p>
     * 
     * @param option
     *            SNMPプロトコルオプション
     * @param targetDeviceInfo
     *            ターゲットデバイス情報
     * @param usageProtocol
     *            取得対象のプロトコル
     * @param categoryService
     *            カテゴリサービス
     * @return 取得結果
     * @throws RNCException
     *             RNCException
     */
    @Override
    public ResultInfo getObjects(final SnmpProtocolOption option, final TargetDeviceInfo targetDeviceInfo, final int usageProtocol,
            final StandardCategoryService categoryService) throws RNCException {

        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option + ", targetDeviceInfo= " + targetDeviceInfo + ", usageProtocol= "
                    + usageProtocol + ", categoryService= " + categoryService);
        }
        // infoList and oidList are paired by index, so both arrays must keep the same order and
        // length.
        // Indexes 0 and 1 are both named SysVersion so that the MFPFirmVersion value can stand in
        // for SysVersion. Indexes 2 to 6 are copied to the result as they are.
        String[] infoList = {"SysVersion", "SysVersion", "PrinterFirmVersion", "NetContComment",
                "DocumentBoxCapacity", "DocumentBoxConsumed", "DocumentBoxUsedMemory"};
        String[] oidList = {OID_R_SYS_VERS, OID_MFP_FIRM_VERSION,
                OID_PRT_FIRM_VERSION, OID_NET_CONT_COMMENT, OID_LS_MEMORY_MAX,
                OID_LS_MEMORY_CONSUMED, OID_LS_MEMORY_CURRENT};

        ResultInfo resultInfo = retrieverSupport.getData(null, CATEGORY_NAME,
                infoList, oidList,
                option, targetDeviceInfo, usageProtocol, 20, 2);
        // This response is used only for its error code and to check whether the SysVersion OID
        // returned any instance.
        MIBResponse resp  = retrieverSupport.getLatestResponse();
        ManagedObject sysVersionObject = null;
        // A fresh result under the same name is filled so that only one of the two SysVersion
        // entries reaches the caller.
        ResultInfo ret = new ResultInfo(resultInfo.getName());

        if (resp != null) {
            int errorCode = resp.getError().getErrorCode();
            // On a discontinue error, all collected values are dropped and the result holds only
            // one error object.
            if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
                if (logger.isInfoEnabled()) {
                    logger.info("Discontinue processing data. errorCode: " + errorCode);
                }
                ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
                        CATEGORY_NAME,
                        usageProtocol,
                        new SNMPServiceException(errorCode));

                ret.addManagedObject(managedObject);
                return ret;
            }

            try {
                // Example: if the device has no instance under OID_R_SYS_VERS,
                // getMIBInstanceSize() is 0 and entry 1, read from OID_MFP_FIRM_VERSION, takes its
                // place. If either lookup throws, sysVersionObject keeps whatever was assigned
                // before the throw.
                sysVersionObject = resultInfo.getManagedObject(0);
                if (resp.getMIBObject(0).getMIBInstanceSize() == 0) {
                    sysVersionObject = resultInfo.getManagedObject(1);
                }
            } catch (SnmpWrapperException e) {
                //nop
            } catch (IndexOutOfBoundsException e) {
                //nop
            }
        }
        // The result order is SysVersion, PrinterFirmVersion, NetContComment, then the three
        // DocumentBox values. When resp is null, sysVersionObject is still null at this point.
        try {
            ret.addManagedObject(sysVersionObject);
            ret.addManagedObject(resultInfo.getManagedObject(2));
            ret.addManagedObject(resultInfo.getManagedObject(3));
            ret.addManagedObject(resultInfo.getManagedObject(4));
            ret.addManagedObject(resultInfo.getManagedObject(5));
            ret.addManagedObject(resultInfo.getManagedObject(6));
        } catch (RuntimeException re) {
            // Entries added before the failure stay in ret, and the error object is appended after
            // them.
            String message = "Network error would be occurred. The device might have returned invalid data.";
            logger.warn(message);

            ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR,
                            message, re));

            ret.addManagedObject(managedObject);
        }
        return ret;
    }
}
