package jp.co.velralio.xgp.rncj.common.category;

import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;

/**
 * Categoryサービスインターフェースです.<br>
 */
public interface CategoryService {

  /**
   * プロパティデータを取得します.<br>
   * 
   * @param file_name 取得するファイル名
   * 
   * @return 実行結果
   * 
   * @throws RNCException 取得に失敗した場合
   */
  ResultInfo getProperties(String file_name) throws RNCException;

}
