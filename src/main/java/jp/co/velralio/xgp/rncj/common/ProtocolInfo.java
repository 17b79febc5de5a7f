package jp.co.velralio.xgp.rncj.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The protocol options a service may use, in order of preference.
 */
public class ProtocolInfo implements Cloneable {

	private List protocolOptions = new ArrayList();

	/**
	 * Adds a protocol option at the end.
	 *
	 * @param protocolOption protocol option
	 */
	public void addProtocolOption(final ProtocolOption protocolOption) {
		protocolOptions.add(protocolOption);
	}

	/**
	 * @param index index
	 * @return the protocol option at index
	 */
	public ProtocolOption getProtocolOption(final int index) {
		return (ProtocolOption) protocolOptions.get(index);
	}

	/**
	 * @return number of protocol options
	 */
	public int getProtocolOptionSize() {
		return protocolOptions.size();
	}

	/**
	 * @return a copy of this object with its own list of the same options
	 */
	public Object clone() {
		try {
			ProtocolInfo ret = (ProtocolInfo) super.clone();
			ret.protocolOptions = new ArrayList(protocolOptions);
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
