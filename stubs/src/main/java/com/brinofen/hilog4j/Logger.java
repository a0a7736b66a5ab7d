/*
 * Stands in for the platform class com.brinofen.hilog4j.Logger: info lines go
 * to standard error, debug is off.
 */
package com.brinofen.hilog4j;

public class Logger {
	public void info(String text) {
		System.err.println("INFO " + text);
	}

	public void info(String code, String text) {
		System.err.println("INFO [" + code + "] " + text);
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public boolean isDebugEnabled() {
		return false;
	}
}
