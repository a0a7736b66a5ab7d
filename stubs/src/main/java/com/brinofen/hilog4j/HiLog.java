/*
 * Stands in for the platform class com.brinofen.hilog4j.HiLog: hands out the
 * logger of a message.
 */
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

public class HiLog {
	private static final Logger LOGGER = new Logger();

	public static Logger getLogger(HiMessage msg) {
		return LOGGER;
	}
}
