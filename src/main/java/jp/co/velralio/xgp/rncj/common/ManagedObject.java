package jp.co.velralio.xgp.rncj.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One managed object of a result: its names, the protocol used, its error and its elements.
 */
public class ManagedObject {

	private final String serviceName;

	private final String objectName;

	private final int usageProtocol;

	private final RNCException error;

	private final List elements = new ArrayList();

	/**
	 * Constructor.
	 *
	 * @param serviceName service name
	 * @param objectName object name
	 * @param usageProtocol index of the protocol option used
	 * @param error error of this object; its code is SUCCESS when the object holds data
	 */
	public ManagedObject(final String serviceName, final String objectName,
			final int usageProtocol, final RNCException error) {
		this.serviceName = serviceName;
		this.objectName = objectName;
		this.usageProtocol = usageProtocol;
		this.error = error;
	}

	/**
	 * @return service name
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return object name
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * @return index of the protocol option used
	 */
	public int getUsageProtocol() {
		return usageProtocol;
	}

	/**
	 * @return error of this object
	 */
	public RNCException getError() {
		return error;
	}

	/**
	 * Adds an element at the end.
	 *
	 * @param element element
	 */
	public void addElement(final ManagedObjectElement element) {
		elements.add(element);
	}

	/**
	 * @param index index
	 * @return the element at index
	 */
	public ManagedObjectElement getElement(final int index) {
		return (ManagedObjectElement) elements.get(index);
	}

	/**
	 * @return number of elements
	 */
	public int getElementSize() {
		return elements.size();
	}
}
