package jp.co.velralio.xgp.rncj.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a managed object: the properties that share an identifier.
 */
public class ManagedObjectElement {

	private final List properties = new ArrayList();

	/**
	 * Adds a property at the end.
	 *
	 * @param property property
	 */
	public void addProperty(final ManagedProperty property) {
		properties.add(property);
	}

	/**
	 * @return the properties in the order they were added
	 */
	public ManagedProperty[] getProperties() {
		return (ManagedProperty[]) properties.toArray(new ManagedProperty[0]);
	}
}
