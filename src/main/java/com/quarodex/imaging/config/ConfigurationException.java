package com.quarodex.imaging.config;

/**
 * Thrown when the configuration cannot be read or is not valid.
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
