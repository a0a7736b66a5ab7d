/*
 * Stands in for the platform class com.brinofen.message.HiMessage: the message
 * a component works on, holding its body.
 */
package com.brinofen.message;

public class HiMessage {
	private final HiETF body;

	public HiMessage(HiETF body) {
		this.body = body;
	}

	public HiETF getBody() {
		return body;
	}
}
