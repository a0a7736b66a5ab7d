/*
 * Stands in for the platform class com.brinofen.message.HiMessageContext: what
 * the flow engine hands a component, the current message and the database.
 */
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

public class HiMessageContext {
	private final HiMessage currentMsg;
	private final HiDataBaseUtil dataBaseUtil;

	public HiMessageContext(HiMessage currentMsg, HiDataBaseUtil dataBaseUtil) {
		this.currentMsg = currentMsg;
		this.dataBaseUtil = dataBaseUtil;
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public HiDataBaseUtil getDataBaseUtil() {
		return dataBaseUtil;
	}
}
