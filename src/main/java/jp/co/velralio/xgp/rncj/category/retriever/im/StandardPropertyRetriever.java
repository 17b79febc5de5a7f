/*
 * Collects standard printer properties of one device over SNMP: location, maximum print speed and
 * its unit, colorant count, and storage size with its allocation units. One getData call fetches
 * six OIDs. If the process-colorant value in the latest response is the Integer 0, a second
 * getData call for the spot-colorant OID supplies the Colorants object instead. The result is
 * rebuilt in the same six-slot order. A discontinued request returns only an error object, and a
 * runtime failure during assembly appends a NETWORK_ERROR object.
 */
package jp.co.velralio.xgp.rncj.category.retriever.im;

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
 * デバイス情報(Ricoh用)を取得するインテグレーションモジュール。
 * <p>
 * Ricoh 自装置情報ｶﾃｺﾞﾘｰ
 * </p>
 */
public class StandardPropertyRetriever implements CategoryRetriever {
    
    /** カテゴリー名 */
    public static final String CATEGORY_NAME = "IM.StandardProperty";

    /** OID */
    private static final String OID_SYS_LOCATION              = "1.3.6.1.2.1.1.6";
    private static final String OID_MAX_SPEED                 = "1.3.6.1.2.1.43.13.4.1.4.1";
    private static final String OID_MAX_SPEED_UNIT            = "1.3.6.1.2.1.43.13.4.1.2.1";
    private static final String OID_PROCESS_COLORANTS         = "1.3.6.1.2.1.43.10.2.1.6.1";
    /**
     * Not part of parentOids: this OID is queried in a separate request only when the
     * process-colorant count is 0.
     */
    private static final String OID_SPOT_COLORANTS            = "1.3.6.1.2.1.43.10.2.1.7.1";
    private static final String OID_STORAGE_SIZE              = "1.3.6.1.2.1.25.2.3.1.5";
    /**
     * Storage size and allocation units are returned as separate properties, TotalMemory and
     * TotalMemoryUnit; the two are not combined here.
     */
    private static final String OID_STORAGE_ALLOCATION_UNITS  = "1.3.6.1.2.1.25.2.3.1.4";

    private static RNCLogger logger = RNCLoggerFactory.getLogger(StandardPropertyRetriever.class, "rncj_category");

    /** 情報取得サービス */
    private final RetrieverSupport retrieverSupport;
    
    /**
     * デフォルトコンストラクタ。
     * @throws RNCException 設定に失敗した場合
     */
    public StandardPropertyRetriever() throws RNCException {
        super();
        retrieverSupport = new RetrieverSupport();
    }
    
    /** {@inheritDoc} */
    @Override
    public ResultInfo getObjects(SnmpProtocolOption option,
            TargetDeviceInfo targetDeviceInfo,
            int usageProtocol,
            StandardCategoryService categoryService) throws RNCException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option
                    + ", targetDeviceInfo= " + targetDeviceInfo
                    + ", usageProtocol= " + usageProtocol
                    + ", categoryService= " + categoryService);
        }
        
        ResultInfo resultInfo;
        // Index-aligned with parentOids. Colorants at index 3 is the process-colorant value, which
        // getObjects may swap for the spot-colorant result while keeping the same name and slot.
        String[] propertyNames = {"SysLocation"
                                , "PrintSpeed", "PrintSpeedUnit", "Colorants"
                                , "TotalMemory", "TotalMemoryUnit"
                                };
        String[] parentOids = {OID_SYS_LOCATION
                                , OID_MAX_SPEED, OID_MAX_SPEED_UNIT, OID_PROCESS_COLORANTS
                                , OID_STORAGE_SIZE, OID_STORAGE_ALLOCATION_UNITS
                                };
        
        // -------------------------------------------------------------------------
        // SNMPで情報を取得する
        // -------------------------------------------------------------------------
        resultInfo = retrieverSupport.getData(null, CATEGORY_NAME, propertyNames, parentOids,
                                    option, targetDeviceInfo, usageProtocol, 20, 3);
        // Read right after the first getData, so index 3 here refers to OID_PROCESS_COLORANTS. The
        // later spot-colorant request is never inspected through this variable.
        MIBResponse mibResponse = retrieverSupport.getLatestResponse();
        ResultInfo ret;
        
        // -------------------------------------------------------------------------
        // プロセスカラー数の応答が0であれば、スポットカラー数を取得する
        // -------------------------------------------------------------------------
        ManagedObject colorantsObject;
        ret = new ResultInfo(resultInfo.getName());   // 準備
        // Without a response, the discontinued check is skipped and processing continues into the
        // try block.
        if (mibResponse != null) {
            int errorCode = mibResponse.getError().getErrorCode();

            // エラーが中止・打ち切りによるものか判定
            if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
                if (logger.isInfoEnabled()) {
                    logger.info("Discontinue processing data. errorCode: " + errorCode);
                }
                ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, CATEGORY_NAME, usageProtocol, new SNMPServiceException(errorCode));
                ret.addManagedObject(managedObject);
                return ret;
            }
        }

        try {
            // Colorants defaults to the process-colorant object, and only an Integer value of
            // exactly 0 replaces it. Example: a reported value of 0 triggers the spot-colorant
            // query. A value of 4, a non-Integer value, or no answer keeps the original object.
            colorantsObject = resultInfo.getManagedObject(3);
            Object objProcessColorantsValue = null;
            try {
                objProcessColorantsValue = mibResponse.getMIBObject(3).getMIBInstance(0).getValue();
            } catch (SnmpWrapperException e) {
                // 応答なし
            }
            if (objProcessColorantsValue instanceof Integer) {
                if (((Integer) objProcessColorantsValue).intValue() == 0) {
                    // プロセスカラー数が0の場合、スポットカラー数を追加取得
                    ResultInfo spotColorantsResultInfo = retrieverSupport.getData(null, CATEGORY_NAME,
                                                    new String[]{"Colorants"}, new String[]{OID_SPOT_COLORANTS},
                                                    option, targetDeviceInfo, usageProtocol,
                                                    20,
                                                    2);
                    // The first object of the second request fills the Colorants slot. A
                    // RuntimeException here is handled by the same catch as the rest of the
                    // assembly.
                    colorantsObject = spotColorantsResultInfo.getManagedObject(0);
                }
            }

            // -------------------------------------------------------------------------
            // 上記で取得した結果を含めたResultInfoを作成
            // -------------------------------------------------------------------------
            ret.addManagedObject(resultInfo.getManagedObject(0));   // system location
            ret.addManagedObject(resultInfo.getManagedObject(1));   // print speed
            ret.addManagedObject(resultInfo.getManagedObject(2));   // print speed unit
            // Slot 3 holds whichever colorant object was chosen, so callers find Colorants at the
            // same position whichever OID answered.
            ret.addManagedObject(colorantsObject);                  // Colorants
            ret.addManagedObject(resultInfo.getManagedObject(4));   // total memory
            ret.addManagedObject(resultInfo.getManagedObject(5));   // total memory unit
        } catch (RuntimeException re) {
            // ログ出力
            String message = "Network error would be occurred. "
                             + "The device might have returned invalid data.";
            // A RuntimeException before the first add leaves ret with only the error object. One
            // thrown partway through leaves the objects already added, followed by the error.
            logger.warn(message);

            ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, CATEGORY_NAME, 
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, message, re));
            ret.addManagedObject(managedObject);
        }
        
        return ret;
    }    
}
