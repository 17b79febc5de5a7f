/*
 * Builds the DM.OutputTray result for one device over SNMP. A RetrieverSupport first fetches tray
 * name, maximum capacity and remaining capacity as three managed objects. A second SNMP read then
 * fetches tray status, and getOutputTrayStatus combines capacity and status per tray into a fourth
 * object. getData must run before getLatestResponse and getUtilizedSnmp, since the latest response
 * read here is the one getData left in the support object. A discontinued error from the first
 * read, or a network failure on the second, ends the call with a single error object instead of
 * the four results.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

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
import jp.co.velralio.xgp.rncj.network.snmp.RetrievalMode;
import jp.co.velralio.xgp.rncj.network.snmp.SnmpNetworkException;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * OutputTrayの情報取得を行うクラス
 */
public class OutputTrayRetriever implements CategoryRetriever {

  /** OID : 最大容量 */
  private static final String OID_OUTPUT_MAX_CAPACITY = "1.3.6.1.2.1.43.9.2.1.4.1";

  /** OID : 残量 */
  private static final String OID_OUTPUT_REMAINING_CAPACITY = "1.3.6.1.2.1.43.9.2.1.5.1";

  /** OID : 排紙口名前 */
  private static final String OID_OUTPUT_NAME = "1.3.6.1.2.1.43.9.2.1.7.1";

  /** OID : 排紙口状態 */
  private static final String OID_OUTPUT_STATUS = "1.3.6.1.2.1.43.9.2.1.6.1";
  
  /**
   * Also the prefix of the derived status object's name, which becomes
   * "DM.OutputTray.OutputTrayStatus".
   */
  public static final String CATEGORY_NAME = "DM.OutputTray";

  private static RNCLogger logger = RNCLoggerFactory.getLogger(OutputTrayRetriever.class,
      "rncj_category");

  /**
   * Created per retriever instance; getLatestResponse and getUtilizedSnmp below read state left in
   * it by this instance's own getData call.
   */
  private final RetrieverSupport retrieverSupport = new RetrieverSupport();

  /**
   * コンストラクタ。
   * 
   * @exception RNCException
   */
  public OutputTrayRetriever() throws RNCException {
    // do nothing.
  }
  
  
  /**
   * On success the result holds, in order, the name, capacity and remaining objects from getData
   * followed by the derived status object; on failure it holds only one error object.
   */
  public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
      int usageProtocol, StandardCategoryService categoryService) throws RNCException {
    if (logger.isTraceEnabled()) {
      logger.trace(new StringBuilder("called getObjects(). option= ").append(option)
          .append(", targetDeviceInfo= ").append(targetDeviceInfo).append(", usageProtocol= ")
          .append(usageProtocol).append(", categoryService= ").append(categoryService).toString());
    }

    // Names pair with parentOids by position, and the status code depends on that order: it reads
    // MIB object 1 as maximum and MIB object 2 as remaining capacity.
    String[] propertyNames = new String[] {
        "PmDevOutTrayName",
        "OutputTrayCapacity",
        "OutputTrayRemaining" };

    String[] parentOids = new String[] { OID_OUTPUT_NAME, OID_OUTPUT_MAX_CAPACITY,
        OID_OUTPUT_REMAINING_CAPACITY };

    ResultInfo ret = null;
      // 他の情報を取得
    ResultInfo resultInfo = this.retrieverSupport.getData(null, CATEGORY_NAME, propertyNames, parentOids, option, 
        targetDeviceInfo, usageProtocol, 20,
        6);

    // Taken right after getData so it reflects that call; when it is null the discontinue check is
    // skipped and processing continues.
    MIBResponse latestResponse = this.retrieverSupport.getLatestResponse();
    
    // A fresh ResultInfo carrying getData's name is filled, so an early return contains only the
    // error object and none of the partial getData objects.
    ret = new ResultInfo(resultInfo.getName());
    
    // 途中終了エラーの場合、ここで処理を終了
    if (latestResponse != null) {
      int errorCode = latestResponse.getError().getErrorCode();
      // On a discontinued error the three getData objects are dropped and one category-level
      // object carries the raw error code.
      if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
        if (logger.isInfoEnabled()) {
          logger.info(new StringBuilder("Discontinue processing data. errorCode: ").append(
              errorCode).toString());
        }
        ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, 
            CATEGORY_NAME, usageProtocol, new SNMPServiceException(errorCode));
        ret.addManagedObject(managedObject);
        return ret;
      }
    } 
    
    MIBResponse statusResponse = null;
    try {
      // Status is read in a separate request with the same 20 and 6 arguments as getData; a
      // network failure here also discards the getData results.
      statusResponse = this.retrieverSupport.getUtilizedSnmp().getSilently(
          option, new String[] { OID_OUTPUT_STATUS }, RetrievalMode.MULTI_BULK_MULTI_NEXT,
          20,
          6);
      if (logger.isDebugEnabled()) {
        logger.debug(new StringBuilder("Retrieved MIBResponse: mibResponse2= ").append(statusResponse)
            .toString());
      }
    } catch (SnmpNetworkException sne) {
      logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
      ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, 
          CATEGORY_NAME, usageProtocol, 
          new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, sne));
      ret.addManagedObject(managedObject);
      return ret;
    }
    
    // Indexes 0 to 2 follow the propertyNames order: tray name, capacity, remaining.
    ret.addManagedObject(resultInfo.getManagedObject(0));
    ret.addManagedObject(resultInfo.getManagedObject(1));
    ret.addManagedObject(resultInfo.getManagedObject(2));
    ret.addManagedObject(this.getOutputTrayStatus(latestResponse, statusResponse, usageProtocol));
    return ret;
  }
  
  /**
   * OutputTrayのステータスを取得する。 
   * 
   * @param latestResponse 最大容量・残量のSNMP取得結果
   * @param statusResponse 排紙口状態のSNMP取得結果
   * @param usageProtocol 使用プロトコル
   * @return OutputTrayStatus が設定されたManagedObjectクラス
   */  
  private ManagedObject getOutputTrayStatus(
      MIBResponse latestResponse, MIBResponse statusResponse, int usageProtocol) {
    if (logger.isTraceEnabled()) {
      logger.trace("called getOutputTrayStatus().");
    }
    
    ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
        new StringBuilder(CATEGORY_NAME)
            .append(".OutputTrayStatus")
            .toString(),
        usageProtocol,
        new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

    // Because statusInstances is assigned last in the try block, any SnmpWrapperException leaves
    // it empty, and the object then ends with no elements.
    MIBInstance[] maxCapacityInstances = new MIBInstance[0];
    MIBInstance[] remainingCapacityInstances = new MIBInstance[0];
    MIBInstance[] statusInstances = new MIBInstance[0];
    
    try {
      maxCapacityInstances = 
          latestResponse.getMIBObject(1).getMIBInstances();
      remainingCapacityInstances = 
          latestResponse.getMIBObject(2).getMIBInstances();
      statusInstances = 
          statusResponse.getMIBObject(0).getMIBInstances();
    } catch (SnmpWrapperException e) {
      // どのインスタンスも取得できない場合、skip
    }
    
    // Trays are matched across the three tables by array position, not by identifier; only the
    // status instance supplies the element identifier.
    for(int i=0; i < statusInstances.length; i++) {
      String outtrayStatus = "OutputTrayStatusReady";
      int currentMaxCapacity = 0;
      int currentRemainingCapacity = 0;
      
      // 残量ステータス
      if (i < maxCapacityInstances.length && i < remainingCapacityInstances.length
          && (maxCapacityInstances[i].getValue() instanceof Integer) && 
          (remainingCapacityInstances[i].getValue() instanceof Integer)) {
        // Capacity is used only when both tables have an Integer at index i; otherwise the tray
        // stays Ready going into the status check.
        currentMaxCapacity = ((Integer) maxCapacityInstances[i].getValue()).intValue();
        currentRemainingCapacity = ((Integer) remainingCapacityInstances[i].getValue()).intValue();
      
        // Remaining 0 gives OverFlow whatever the maximum is. Example: max 500 and remaining 120
        // give PaperLeft; remaining equal to max, a non-positive max, or a negative remaining all
        // leave Ready.
        if (currentRemainingCapacity == 0) {
          outtrayStatus = "OutputTrayStatusOverFlow";
        } else {
          if (currentMaxCapacity > 0 && currentRemainingCapacity > 0) {
            if (currentMaxCapacity > currentRemainingCapacity) {
              outtrayStatus = "OutputTrayStatusPaperLeft";
            }
          }
        }
      }
      
      // A non-Integer status value keeps the capacity result unchanged, and the status bits are
      // only consulted when that result is still Ready.
      if (statusInstances[i].getValue() instanceof Integer) {
        int currentStatus = ((Integer) statusInstances[i].getValue()).intValue();
        // 残量チェックの結果が良好な場合のみ、hrDevicestatusの値でクエリ
        if ("OutputTrayStatusReady".equals(outtrayStatus)) {
          
          final int AVAILABLE_AND_IDLE = 0x0000;
          final int AVAILABLE_AND_STANDBY = 0x0010;
          final int AVAILABLE_AND_ACTIVE = 0x0100;
          final int AVAILABLE_AND_BUSY = 0x0110;
          
          // hrDevicestatusのUnavailableとDeviceAlertの2つが、共にtrueのときのみ
          // ready以外とする
          boolean unavailable = isBitAsserted(currentStatus, 0);
          // Bits count from the least significant end, so status 0x11 sets both bit 0 and bit 4
          // and becomes OtherError, while 0x01 alone leaves Ready.
          boolean criticalAlert = isBitAsserted(currentStatus, 4);
          
          if ((unavailable && criticalAlert)) {
            // "other error" の場合 
            outtrayStatus = "OutputTrayStatusOtherError";
          } else if (currentStatus == AVAILABLE_AND_IDLE || currentStatus == AVAILABLE_AND_STANDBY
              || currentStatus == AVAILABLE_AND_ACTIVE || currentStatus == AVAILABLE_AND_BUSY) {
              // "Ready" の場合：   0000、0010、0100、0110
            outtrayStatus = "OutputTrayStatusReady";
          }
        }
      }
  
      ManagedObjectElement element = new ManagedObjectElement();
      // The identifier of the status instance, converted with String.valueOf, keys each tray's
      // property.
      String identifier = String.valueOf(statusInstances[i].getIdentifier());
      ManagedProperty managedProperty = new ManagedProperty(
          "OutputTrayStatus",
          identifier, outtrayStatus,
          new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
      element.addProperty(managedProperty);
      managedObject.addElement(element);
    }
    
    return managedObject;
  }
  
  /**
   * 指定されたビットが1に定義されているか判定する。
   * 
   * @param binary 判定対象のバイナリ
   * @param bit ビット位置（開始位置は0）
   * @return 判定結果
   */
  private static boolean isBitAsserted(long binary, int bit) {
    // The unsigned shift moves the requested bit to position 0; for example binary 0x10 with bit 4
    // gives 1 and returns true.
    if (((binary >>> bit) & 1) == 1) {
      return true;
    }
    return false;
  }

}
