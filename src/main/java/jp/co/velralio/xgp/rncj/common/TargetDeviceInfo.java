package jp.co.velralio.xgp.rncj.common;

import java.net.InetAddress;

/**
 * The device a service reads: its address.
 */
public class TargetDeviceInfo implements Cloneable {

	private final InetAddress address;

	/**
	 * Constructor.
	 *
	 * @param address address of the device
	 */
	public TargetDeviceInfo(final InetAddress address) {
		this.address = address;
	}

	/**
	 * @return address of the device
	 */
	public InetAddress getAddress() {
		return address;
	}

	/**
	 * @return a copy of this object
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
