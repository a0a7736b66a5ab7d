/*
 * Stands in for the platform class com.brinofen.message.HiETF: a message node
 * with a name, a string value and ordered named children.
 */
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
	private final String name;
	private String value;
	private final List<HiETF> children = new ArrayList<HiETF>();

	public HiETF(String name) {
		this.name = name;
	}

	public String getChildValue(String childName) {
		HiETF child = getChildNode(childName);
		return child == null ? null : child.value;
	}

	/** 设置子节点的值，子节点不存在时新增 */
	public void setChildValue(String childName, String childValue) {
		HiETF child = getChildNode(childName);
		if (child == null) {
			child = appendNode(childName);
		}
		child.value = childValue;
	}

	public HiETF getChildNode(String childName) {
		for (HiETF child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	public HiETF appendNode(String childName) {
		HiETF child = new HiETF(childName);
		children.add(child);
		return child;
	}

	/** 取第一个同名后代节点的值 */
	public String getGrandChildValue(String descendantName) {
		for (HiETF child : children) {
			if (child.name.equals(descendantName)) {
				return child.value;
			}
			String found = child.getGrandChildValue(descendantName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public void removeChildNode(HiETF child) {
		children.remove(child);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		write(text, "");
		return text.toString();
	}

	private void write(StringBuilder text, String indent) {
		text.append(indent).append(name);
		if (value != null) {
			text.append('=').append(value);
		}
		text.append('\n');
		for (HiETF child : children) {
			child.write(text, indent + "  ");
		}
	}
}
