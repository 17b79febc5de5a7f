/*
 * Gathers the Ricoh-specific network-controller and firmware properties of one device over SNMP
 * with a single RetrieverSupport.getData call. It then rebuilds the result as six objects in a
 * fixed order. Two slots are substituted: VendorID is rebuilt from the raw sysObjectID value in
 * the latest MIB response, and SysVersion falls back to the MFP firmware version when the device
 * returns no instances for the system-version OID. Both substitutions index the latest response by
 * the positions in parentOids, so that response must be read right after getData. A discontinued
 * request returns only an error object, and a runtime failure during assembly appends a
 * NETWORK_ERROR object.
 */
package jp.co.velralio.xgp.rncj.category.retriever.im;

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
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * デバイス情報(Ricoh固有)を取得するインテグレーションモジュール。
 */
public class RicohPropertyRetriever implements CategoryRetriever {
    
    /** カテゴリー名 */
    public static final String CATEGORY_NAME = "IM.RicohProperty";
        
    /** OID */
    private static final String OID_NET_CONT_TYPE      = "1.3.6.1.4.1.367.3.2.1.6.1.1.3";
    private static final String OID_SYS_OBJECT_ID      = "1.3.6.1.2.1.1.2";
    private static final String OID_NET_CONT_VERSION   = "1.3.6.1.4.1.367.3.2.1.6.1.1.4";
    /**
     * OID_R_SYS_VERS and OID_MFP_FIRM_VERSION are both queried, but getObjects keeps only one of
     * them as the single SysVersion result.
     */
    private static final String OID_R_SYS_VERS         = "1.3.6.1.4.1.367.3.2.1.1.1.2";
    private static final String OID_MFP_FIRM_VERSION   = "1.3.6.1.4.1.367.3.2.1.2.20.1.2.1.1";
    private static final String OID_PRT_FIRM_VERSION   = "1.3.6.1.4.1.367.3.2.1.2.21.1.2.1.1";
    private static final String OID_NET_CONT_COMMENT   = "1.3.6.1.4.1.367.3.2.1.6.1.1.8";

    private static RNCLogger logger = RNCLoggerFactory.getLogger(RicohPropertyRetriever.class, "rncj_category");

    /** 情報取得サービス */
    private final RetrieverSupport retrieverSupport;
    
    /**
     * デフォルトコンストラクタ。
     * @throws RNCException 要素の設定に何らかのエラーがあった場合
     */
    public RicohPropertyRetriever() throws RNCException {
        super();
        // getObjects calls getLatestResponse on this same instance right after getData, so both
        // calls must go through one RetrieverSupport.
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
        ResultInfo ret;
        // The two arrays are parallel: propertyNames[i] names the value read from parentOids[i].
        // SysVersion appears at both index 3 and index 4 because index 4 (MFP firmware version) is
        // only a fallback for index 3. Later code keeps one of the two and drops the other.
        String[] propertyNames = {"NetContType", "VendorID", "NetContVersion", "SysVersion", "SysVersion", "PrinterFirmVersion", "NetContComment" };
        String[] parentOids = {OID_NET_CONT_TYPE, OID_SYS_OBJECT_ID, OID_NET_CONT_VERSION, OID_R_SYS_VERS, OID_MFP_FIRM_VERSION, OID_PRT_FIRM_VERSION, OID_NET_CONT_COMMENT};

        // -------------------------------------------------------------------------
        // SNMPで情報を取得する
        // -------------------------------------------------------------------------
        resultInfo = retrieverSupport.getData(null, CATEGORY_NAME, propertyNames, parentOids,
                                    option, targetDeviceInfo, usageProtocol, 20, 2);
        // The indices used on this response below (1 for sysObjectID, 3 for the system version)
        // follow the order of parentOids, so reordering that array would break both lookups.
        MIBResponse mibResponse = retrieverSupport.getLatestResponse();
        
        // VendorIDチェック用
        ManagedObject vendorIdObject = null;
        // SysVersionチェック用
        ManagedObject sysVersionObject = null;

        // -------------------------------------------------------------------------
        // 情報取得サービスからResultInfoを取得し、各プロパティを設定する
        // （プロパティ名は定義時の名前を用いる）
        // -------------------------------------------------------------------------
        ret = new ResultInfo(resultInfo.getName());   // 準備
        // With no MIB response, the discontinued check and both substitutions are skipped, and
        // vendorIdObject and sysVersionObject stay null when they are added below.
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
            
            // VendorIDチェック
            vendorIdObject = getVendorID(mibResponse, usageProtocol);

            // sysVersionのチェック（応答がなければMFPファームウェアバージョンを用いる）
            try {
                // Defaults to the system-version object at index 3. Index 4 replaces it only when
                // the device returned zero instances under OID_R_SYS_VERS. Example: a device that
                // answers only the MFP firmware OID has getMIBInstanceSize() == 0 at index 3, so
                // the object from index 4 is used. A thrown SnmpWrapperException or
                // IndexOutOfBoundsException leaves whatever was assigned before it.
                sysVersionObject = resultInfo.getManagedObject(3);

                if (mibResponse.getMIBObject(3).getMIBInstanceSize() == 0) {
                    sysVersionObject = resultInfo.getManagedObject(4);
                }
            } catch (SnmpWrapperException e) {
                // 応答なし
            } catch (IndexOutOfBoundsException e) {
                // IndexOutOfBoundsExceptionは吸収する
            }
        }

        // Output order is fixed: network controller type, rebuilt VendorID, controller version,
        // chosen SysVersion, printer firmware version, comment. Index 1 of resultInfo is never
        // copied, and whichever of index 3 or 4 was not chosen is dropped.
        try {
            ret.addManagedObject(resultInfo.getManagedObject(0));       // プリンターサーバー機器情報
            // VendorIDは上記で生成したオブジェクトを利用する
            ret.addManagedObject(vendorIdObject);                // プリンターサーバベンダーID
            ret.addManagedObject(resultInfo.getManagedObject(2));       // プリンターサーババージョン情報
            // sysVersionは上記で選択したオブジェクトを利用する
            ret.addManagedObject(sysVersionObject);                     // システムバージョン
            ret.addManagedObject(resultInfo.getManagedObject(5));       // プリンター機器ファームウェアー情報
            ret.addManagedObject(resultInfo.getManagedObject(6));       // 管理対象機器の名前
        } catch (RuntimeException re) {
            // ログ出力
            String message = "Network error would be occurred. "
                             + "The device might have returned invalid data.";
            // Any RuntimeException, such as an out-of-range index when resultInfo holds fewer
            // objects than expected, becomes a NETWORK_ERROR object. That object is appended after
            // whatever objects were already added, so the output may be partial.
            logger.warn(message);
            // 取得結果が正しく扱えない場合は、ネットワークエラーを返す。
            ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, CATEGORY_NAME, 
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, message, re));
            ret.addManagedObject(managedObject);
        }
        
        return ret;
    }
    
    /**
     * VendorIDを取得し、ManagedObjectを生成して返す。
     * @param mibResponse MIBResponseオブジェクト
     * @param usageProtocol 使用プロトコル
     * @return ManagedObjectオブジェクト
     */
    private ManagedObject getVendorID(MIBResponse mibResponse, int usageProtocol) {
        if (logger.isTraceEnabled()) {
            logger.trace("called getVendorID().");
        }
        
        // OID_SYS_OBJECT_IDの値から、VendorIDを抽出する。
        // 値がint配列の場合、各要素をドット（'.'）で連結した文字列に変換する。
        String vendorIdValue = null;    // VendorID取得結果
        // Stays null when the device gives no answer (SnmpWrapperException) or when the value is
        // not an int array. Either case yields a VendorID property with a null value and
        // NO_SUITABLE_RESULT.
        Object objSysObjectIdValue = null;
        try {
            objSysObjectIdValue = mibResponse.getMIBObject(1).getMIBInstance(0).getValue();
        } catch (SnmpWrapperException e) {
            // 応答なし
        }
        // Joins the OID arcs with dots, so {1, 3, 6, 1, 4, 1, 367} becomes "1.3.6.1.4.1.367". The
        // separator is skipped after the last element, so there is no trailing dot. An empty array
        // gives an empty, non-null string and therefore SUCCESS.
        if (objSysObjectIdValue instanceof int[]) {
            StringBuilder vendorIdSB = new StringBuilder("");
            int[] intArrayValue = (int[]) objSysObjectIdValue;
            for (int i = 0; i < intArrayValue.length; i++) {
                vendorIdSB.append(intArrayValue[i]);
                if (i != intArrayValue.length - 1) {
                    vendorIdSB.append('.');
                }
            }
            vendorIdValue = vendorIdSB.toString();
        }
        RNCException error;
        // This status is attached to the VendorID property below, not to the enclosing
        // ManagedObject.
        if (vendorIdValue != null) {
            error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
        } else {
            error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
        }
        // The object is named CATEGORY_NAME + ".VendorID" and holds one element carrying the
        // single property VendorID at index "0".
        ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".VendorID" ,
                usageProtocol, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        ManagedObjectElement element = new ManagedObjectElement();
        ManagedProperty managedProperty =
                new ManagedProperty("VendorID", "0", vendorIdValue, error);
        element.addProperty(managedProperty);
        managedObject.addElement(element);
        return managedObject;
    }

}
