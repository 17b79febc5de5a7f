/*
 * Reads three printer status tables over SNMP in one request and folds them into one bit-mask
 * value, returned as the PrinterStatusSummary property. getObjects fetches alert severity, printer
 * status and detected error state in that order. It stores the raw response in the category
 * service's status cache under the device address, and only then checks for a discontinued error.
 * getPrinterStatusSummary relies on that OID order to pick MIB objects 2, 1 and 0, and each
 * has-status helper tests one object for a fixed Integer value. Network and wrapper failures
 * become a single error object in the result.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

import java.util.Arrays;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.cache.CachedResponse;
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
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBObject;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * 機器ステータスの情報取得を行うクラス
 */
public class PrinterStatusSummaryRetriever implements CategoryRetriever {

  /** OID : Alert Severity Level */
  private static final String OID_PRT_ALERT_SEVERITY_LEVEL = "1.3.6.1.2.1.43.18.1.1.2.1";
  
  /** OID : HR Printer status */
  private static final String OID_PRINTER_STATUS = "1.3.6.1.2.1.25.3.5.1.1";
  
  /** OID : Printer DetectedError State Code */
  private static final String OID_PRINTER_DETECTED_ERROR_STATE = "1.3.6.1.2.1.25.3.5.1.2";
  public static final String CATEGORY_NAME = "DM.PrinterStatusSummary";

  private static RNCLogger logger = RNCLoggerFactory.getLogger (
      PrinterStatusSummaryRetriever.class, 
      "rncj_category");
  
  /**
   * Obtained once in the constructor and reused by every getObjects call on this instance.
   */
  private UtilizedSnmp utilizedSnmp;

  /**
   * コンストラクタ。
   * {@code utilizedSnmp} にメンバ変数 {@code utilizedSnmp} を設定する。
   */
  public PrinterStatusSummaryRetriever() throws RNCException {
    try {
      this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
    } catch (SnmpNetworkException sne) {
      logger.error("Could not get UtilizedSnmp instatnce.", sne); 
      // Without an SNMP implementation, construction fails with PROTOCOL_LIBRARY_NOT_FOUND instead
      // of leaving the field null.
      throw new FunctionalException(RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
    }
  }
  
  public ResultInfo getObjects(SnmpProtocolOption option, 
      TargetDeviceInfo targetDeviceInfo, int usageProtocol,
      StandardCategoryService categoryService) throws RNCException {
    
    if (logger.isTraceEnabled()) {
      logger.trace(
          new StringBuilder("called getObjects(). option= ")
          .append(option)
          .append(", targetDeviceInfo= ")
          .append(targetDeviceInfo)
          .append(", usageProtocol= ")
          .append(usageProtocol)
          .append(", categoryService= ")
          .append(categoryService)
          .toString());
    }  
          
    // Named SERVICE_NAME + "." + CATEGORY_NAME here rather than from a response, so it carries a
    // name even when it holds only an error object.
    ResultInfo retResult = new ResultInfo(new StringBuilder(
        StandardCategoryService.SERVICE_NAME).append(".").append(CATEGORY_NAME).toString());
    
    MIBResponse mibResponse = null;
    // Order matters: getPrinterStatusSummary reads index 0 as alert severity, 1 as printer status
    // and 2 as detected error state, and this same list is stored with the response in the cache.
    String[] oids = new String[] { OID_PRT_ALERT_SEVERITY_LEVEL, OID_PRINTER_STATUS, 
        OID_PRINTER_DETECTED_ERROR_STATE };
    
    try {
      mibResponse = this.utilizedSnmp.getSilently(
          option, 
          oids,
          RetrievalMode.MULTI_NEXT_ONLY,
          20,
          1);
      if (logger.isDebugEnabled()) {
        logger.debug(
            new StringBuilder("Retrieved MIBResponse: ")
            .append(mibResponse)
            .toString());
      }
    } catch (SnmpNetworkException sne) {
      // A network failure returns before the cache write, so this call leaves the status summary
      // cache untouched.
      logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
      ManagedObject managedObject = new ManagedObject(
          StandardCategoryService.SERVICE_NAME,
          CATEGORY_NAME,
          usageProtocol,
          new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, sne));
      retResult.addManagedObject(managedObject);
      return retResult;
    }
    
    // 取得結果をCacheにセットする。
    categoryService.putStatusSummaryCache(targetDeviceInfo.getAddress(),
        new CachedResponse(Arrays.asList(oids), mibResponse));

    // 途中終了エラーの場合、ここで処理を終了
    int errorCode = mibResponse.getError().getErrorCode();
    // The cache write above happens before this check, so a response carrying a discontinued error
    // is still cached.
    if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
      if (logger.isInfoEnabled()) {
        logger.info(new StringBuilder("Discontinue processing data. errorCode: ").append(
            errorCode).toString());
      }
      ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, 
          CATEGORY_NAME, usageProtocol, new SNMPServiceException(errorCode));
      retResult.addManagedObject(managedObject);
      return retResult;
    }
    
    try {
      // An SnmpWrapperException while reading the response objects replaces the summary with a
      // single UNIDENTIFIED_ERROR object.
      retResult.addManagedObject(getPrinterStatusSummary(mibResponse, usageProtocol));
    } catch (SnmpWrapperException swe) {
      logger.warn("Caught SnmpWrapperException.", swe);
      ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, 
          CATEGORY_NAME, usageProtocol, 
          new SNMPServiceException(RNCCommonErrorCode.UNIDENTIFIED_ERROR, swe));
      retResult.addManagedObject(managedObject);
      return retResult;
    }
    return retResult;
  }

  /**
   * 情報を取得する。
   * 
   * @param mibResponse SNMP取得結果
   * @param usageProtocol 使用プロトコル
   * @return 生成したデータ
   * @throws SnmpWrapperException 
   */
  private ManagedObject getPrinterStatusSummary(MIBResponse mibResponse, 
      int usageProtocol) throws SnmpWrapperException {

    if (logger.isTraceEnabled()) {
      logger.trace("called getPrinterStatusSummary().");
    }

    // Each flag is one bit of a long, and NORMAL is 0; bit 6, bits 11 to 21 and bits 23 to 30 are
    // never set by this method.
    final long PM_PRN_STAT_OFFLINE      = 1L << 0;
    final long PM_PRN_STAT_NORMAL       = 0L;
    final long PM_PRN_STAT_PAPEREMPTY   = 1L << 1;
    final long PM_PRN_STAT_PAPERJAM     = 1L << 2;
    final long PM_PRN_STAT_TONEREMPTY   = 1L << 3;
    final long PM_PRN_STAT_OTHER_ERROR  = 1L << 4;
    final long PM_PRN_STAT_COVEROPEN    = 1L << 5;
    
    final long PM_PRN_STAT_WARMUP       = 1L << 7;
    
    final long PM_PRN_STAT_TONERLOW     = 1L << 8;
    final long PM_PRN_STAT_PAPERLOW     = 1L << 9;
    
    final long PM_PRN_STAT_OTHER_WARNING = 1L << 10;
    final long PM_PRN_STAT_PRINTING     = 1L << 22;
    final long PM_PRN_STAT_NOT_SUPPORT  = 1L << 31;

    // Starts at 0 and only gains bits through OR, so conditions combine; for example a jam while
    // printing gives 4 | 0x400000 = 0x400004.
    long statusBits = PM_PRN_STAT_NORMAL;
    // Index 2 is the detected error state, the third OID requested in getObjects.
    MIBObject printerStatusSummaryObject = mibResponse.getMIBObject(2) ;
    
    // Only the first instance is examined; no instance, or a value that is not a non-empty byte
    // array, sets NOT_SUPPORT (bit 31) and no error bits.
    if (printerStatusSummaryObject.getMIBInstanceSize() > 0) {
      Object objPrinterStatusSummaryValue = printerStatusSummaryObject.getMIBInstance(0).getValue();
      // Paper Empty、Paper Jam、Cover Openのステータスの取得
      if (objPrinterStatusSummaryValue instanceof byte[]
          && ((byte[]) objPrinterStatusSummaryValue).length > 0) {
        // Only the first byte is decoded, masked to 0 to 255. Example: byte 0x44 has bits 2 and 6
        // set, giving PAPERJAM | PAPEREMPTY = 4 | 2 = 6.
        int firstValue = ((byte[]) objPrinterStatusSummaryValue)[0] & 0xFF;
        // Input bit to flag mapping: 4 to TONEREMPTY, 2 to PAPERJAM, 6 to PAPEREMPTY, 3 to
        // COVEROPEN, 0 to OTHER_ERROR, 1 to OFFLINE, 5 to TONERLOW, 7 to PAPERLOW; only PAPERJAM
        // keeps the same bit position in the output.
        if (isBitAsserted(firstValue, 4)) {
          statusBits |= PM_PRN_STAT_TONEREMPTY;
        }
        if (isBitAsserted(firstValue, 2)) {
          statusBits |= PM_PRN_STAT_PAPERJAM;
        }
        if (isBitAsserted(firstValue, 6)) {
          statusBits |= PM_PRN_STAT_PAPEREMPTY;
        }
        if (isBitAsserted(firstValue, 3)) {
          statusBits |= PM_PRN_STAT_COVEROPEN;
        }
        if (isBitAsserted(firstValue, 0)) {
          statusBits |= PM_PRN_STAT_OTHER_ERROR;
        }
        if (isBitAsserted(firstValue, 1)) {
          statusBits |= PM_PRN_STAT_OFFLINE;
        }
        if (isBitAsserted(firstValue, 5)) {
          statusBits |= PM_PRN_STAT_TONERLOW;
        }
        if (isBitAsserted(firstValue, 7)) {
          statusBits |= PM_PRN_STAT_PAPERLOW;
        }
      } else {
        statusBits |= PM_PRN_STAT_NOT_SUPPORT ;
      }
    } else {
      statusBits |= PM_PRN_STAT_NOT_SUPPORT ;
    }
    
    // Warm-up and printing are both tested against this object's first instance, which cannot
    // equal both 5 and 4, so at most one of the two flags is set.
    MIBObject hrPrinterStatusObject = mibResponse.getMIBObject(1);
    // Warming Upのステータスの取得
    if (hasWarmUpStatusOfPrinter(hrPrinterStatusObject)) {
      statusBits |= PM_PRN_STAT_WARMUP;
    }
    
    // Printingのステータスの取得
    if (hasPrintingStatusOfPrinter(hrPrinterStatusObject)) {
      statusBits |= PM_PRN_STAT_PRINTING;
    }

    // Other Warningのステータスの取得
    MIBObject alertSeverityLevelObject = mibResponse.getMIBObject(0);
    // Unlike the other checks, this one scans every alert instance, not only the first.
    if (hasOtherWarningStatusOfPrinter(alertSeverityLevelObject)) {
      statusBits |= PM_PRN_STAT_OTHER_WARNING;
    }

    ManagedObject managedObject = new ManagedObject(
        StandardCategoryService.SERVICE_NAME, 
        new StringBuilder(CATEGORY_NAME)
            .append(".PrinterStatusSummary")
            .toString(),
        usageProtocol, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
    
    ManagedObjectElement element = new ManagedObjectElement();
    // A single element with instance id "0" whose value is the long mask itself; for example,
    // warm-up with an error byte of 0 gives 1L << 7 = 128.
    ManagedProperty managedProperty = new ManagedProperty(
        "PrinterStatusSummary",
        "0", statusBits, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
    element.addProperty(managedProperty);
    managedObject.addElement(element);

    return managedObject;
  }
  
  /**
   * Warm upのステータス取得。
   * 
   * @param printerStatusObject Printer Statusのクエリ結果
   * @return Warm upのステータスがセットされているか否か
   */
  private boolean hasWarmUpStatusOfPrinter(MIBObject printerStatusObject) throws SnmpWrapperException {
    // No instance gives false; Integer.equals is also false for null or any non-Integer value such
    // as a Long holding 5.
    if (printerStatusObject.getMIBInstanceSize() > 0) {
      Object printerStatusValue = 
          printerStatusObject.getMIBInstance(0).getValue();
      // Integerの値が5の場合はWarming Upのステータスがセットされている
      Integer PRINTER_STATUS_WARM_UP = 5;
      if (PRINTER_STATUS_WARM_UP.equals(printerStatusValue)) {
        return true;  // Warming Upのステータスがセットされている
      }
    }
    
    return false; // Warming Upのステータスはセットされていない
  }
  
  /**
   * Printingのステータス取得。
   * 
   * @param printerStatusObject Printer Statusのクエリ結果
   * @return Printingのステータスがセットされているか否か
   */
  private boolean hasPrintingStatusOfPrinter(MIBObject printerStatusObject) throws SnmpWrapperException {
    // Same test as hasWarmUpStatusOfPrinter, with 4 in place of 5.
    if (printerStatusObject.getMIBInstanceSize() > 0) {
      Object printerStatusValue = 
        printerStatusObject.getMIBInstance(0).getValue();
      // Integerの値が4の場合はPrintingのステータスがセットされている
      Integer PRINTER_STATUS_PRINTING = 4;
      if (PRINTER_STATUS_PRINTING.equals(printerStatusValue)) {
        return true;  // Printingのステータスがセットされている
      }
    }
    
    return false; // Printingのステータスはセットされていない
  }
  
  /**
   * OtherWarningのステータス取得。
   * 
   * @param alertSeverityLevelObject Alert Severity Levelのクエリ結果
   * @return OtherWarningのステータスがセットされているか否か
   */
  private boolean hasOtherWarningStatusOfPrinter(
      MIBObject alertSeverityLevelObject) {
    
    MIBInstance[] alertSeverityLevelInstances = 
      alertSeverityLevelObject.getMIBInstances();
    
    // Returns true on the first instance equal to Integer 4; an empty table gives false.
    for(int i=0; i < alertSeverityLevelInstances.length; i++) {
      Object alertSeverityLevelValue = alertSeverityLevelInstances[i].getValue();
      // Integerの値が4の場合はOtherWarningのステータスがセットされている
      Integer PRINTER_STATUS_WARNING = 4;
      if (PRINTER_STATUS_WARNING.equals(alertSeverityLevelValue)) {
        return true; // OtherWarningのステータスがセットされている
      }
    }
    
    return false; // OtherWarningステータスはセットされていない
  }

  /**
   * 指定されたビットが1に定義されているか判定する。
   * 
   * @param binary 判定対象のバイナリ
   * @param bit ビット位置（開始位置は0）
   * @return 判定結果
   */
  private static boolean isBitAsserted(long binary, int bit) {
    // Same unsigned-shift test as in OutputTrayRetriever; with firstValue masked to 0 to 255, any
    // bit above 7 reads as 0.
    if (((binary >>> bit) & 1) == 1) {
      return true;
    }
    return false;
  }
  
}
