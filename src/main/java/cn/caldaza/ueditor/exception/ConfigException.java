/*
 * Unchecked exception that reports a configuration error, with a message and optionally the
 * underlying cause.
 */
package cn.caldaza.ueditor.exception;

/**
 * 配置错误
 */
public class ConfigException extends RuntimeException {

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
