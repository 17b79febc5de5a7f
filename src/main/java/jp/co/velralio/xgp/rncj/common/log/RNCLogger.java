package jp.co.velralio.xgp.rncj.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the library on java.util.logging: trace = FINEST, debug = FINE, info = INFO,
 * warn = WARNING, error = SEVERE.
 */
public class RNCLogger {

	private final Logger logger;

	private final String className;

	/**
	 * Constructor.
	 *
	 * @param logger java.util.logging logger
	 * @param className name of the class that logs
	 */
	RNCLogger(final Logger logger, final String className) {
		this.logger = logger;
		this.className = className;
	}

	/**
	 * @return whether trace messages are logged
	 */
	public boolean isTraceEnabled() {
		return logger.isLoggable(Level.FINEST);
	}

	/**
	 * @return whether debug messages are logged
	 */
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	/**
	 * @return whether info messages are logged
	 */
	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	/**
	 * Logs a message at the trace level.
	 *
	 * @param message message
	 */
	public void trace(final String message) {
		logger.logp(Level.FINEST, className, null, message);
	}

	/**
	 * Logs a message at the debug level.
	 *
	 * @param message message
	 */
	public void debug(final String message) {
		logger.logp(Level.FINE, className, null, message);
	}

	/**
	 * Logs a message at the debug level, with a throwable.
	 *
	 * @param message message
	 * @param t throwable
	 */
	public void debug(final String message, final Throwable t) {
		logger.logp(Level.FINE, className, null, message, t);
	}

	/**
	 * Logs a message at the info level.
	 *
	 * @param message message
	 */
	public void info(final String message) {
		logger.logp(Level.INFO, className, null, message);
	}

	/**
	 * Logs a message at the warn level.
	 *
	 * @param message message
	 */
	public void warn(final String message) {
		logger.logp(Level.WARNING, className, null, message);
	}

	/**
	 * Logs a message at the warn level, with a throwable.
	 *
	 * @param message message
	 * @param t throwable
	 */
	public void warn(final String message, final Throwable t) {
		logger.logp(Level.WARNING, className, null, message, t);
	}

	/**
	 * Logs a message at the error level, with a throwable.
	 *
	 * @param message message
	 * @param t throwable
	 */
	public void error(final String message, final Throwable t) {
		logger.logp(Level.SEVERE, className, null, message, t);
	}
}
