/*
 * Stands in for the platform class com.brinofen.exception.HiException: the
 * checked exception of the platform, with an error code.
 */
package com.brinofen.exception;

public class HiException extends Exception {
	private static final long serialVersionUID = 1L;

	public HiException(String code, Throwable cause) {
		super(code + ": " + cause, cause);
	}

	public static HiException makeException(String code, Throwable cause) {
		return new HiException(code, cause);
	}
}
