package jp.co.velralio.xgp.rncj.common;

/**
 * Options of one protocol, held in a {@link ProtocolInfo}.
 */
public interface ProtocolOption {
}
