package jp.co.velralio.xgp.rncj.common.category;

import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;

/**
 * Retrievalサービスインターフェースです.<br>
 */
public interface RetrievalService {

  /**
   * 対象機器からファイルを取得します.<br>
   * 
   * @param path_name 取得するファイルのパス
   * @param file_name 取得するファイル名
   * 
   * @return 実行結果
   * 
   * @throws RNCException 取得に失敗した場合
   */
  ResultInfo getObject(String path_name, String file_name) throws RNCException;

  /**
   * 通信情報を取得します.<br>
   * 
   * @return 通信情報を格納したProtocolInfoクラスのオブジェクト
   */
  ProtocolInfo getProtocolInfo();

  /**
   * 対象機器情報を取得します.<br>
   * 
   * @return 対象機器情報を格納したTargetDeviceInfoクラスのオブジェクト
   */
  TargetDeviceInfo getTargetDeviceInfo();

  /**
   * キャッシュをクリアする.
   */
  void clearCache();
}
