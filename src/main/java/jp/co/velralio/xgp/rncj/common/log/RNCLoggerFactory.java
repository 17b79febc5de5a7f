package jp.co.velralio.xgp.rncj.common.log;

import java.util.logging.Logger;

/**
 * Creates {@link RNCLogger} instances.
 */
public final class RNCLoggerFactory {

	private RNCLoggerFactory() {
	}

	/**
	 * Returns a logger of the given name that records the given class as its source.
	 *
	 * @param clazz class that logs
	 * @param name logger name (e.g. "rncj_category"), the name to configure in java.util.logging
	 * @return logger
	 */
	public static RNCLogger getLogger(final Class clazz, final String name) {
		return new RNCLogger(Logger.getLogger(name), clazz.getName());
	}
}
