package jp.co.velralio.xgp.rncj.common;

/**
 * One property: its name, identifier (the instance index as text), value and error.
 */
public class ManagedProperty {

	private final String name;

	private final String identifier;

	private final Object value;

	private final RNCException error;

	/**
	 * Constructor.
	 *
	 * @param name property name
	 * @param identifier identifier
	 * @param value value, may be null
	 * @param error error of this property
	 */
	public ManagedProperty(final String name, final String identifier, final Object value,
			final RNCException error) {
		this.name = name;
		this.identifier = identifier;
		this.value = value;
		this.error = error;
	}

	/**
	 * @return property name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @return value, may be null
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return error of this property
	 */
	public RNCException getError() {
		return error;
	}
}
