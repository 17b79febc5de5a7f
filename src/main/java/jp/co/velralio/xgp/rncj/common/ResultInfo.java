package jp.co.velralio.xgp.rncj.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a request: a name and the managed objects read.
 */
public class ResultInfo {

	private final String name;

	private final List managedObjects = new ArrayList();

	/**
	 * Constructor.
	 *
	 * @param name result name
	 */
	public ResultInfo(final String name) {
		this.name = name;
	}

	/**
	 * @return result name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Adds a managed object at the end. A null argument is not stored.
	 *
	 * @param managedObject managed object
	 */
	public void addManagedObject(final ManagedObject managedObject) {
		if (managedObject != null) {
			managedObjects.add(managedObject);
		}
	}

	/**
	 * @param index index
	 * @return the managed object at index
	 * @throws IndexOutOfBoundsException if there is no object at index
	 */
	public ManagedObject getManagedObject(final int index) {
		return (ManagedObject) managedObjects.get(index);
	}

	/**
	 * @return number of managed objects
	 */
	public int getManagedObjectSize() {
		return managedObjects.size();
	}
}
