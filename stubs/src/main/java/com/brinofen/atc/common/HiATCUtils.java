/*
 * Stands in for the platform class com.brinofen.atc.common.HiATCUtils: the
 * global work area, the answer code and the map-to-entity copy.
 */
package com.brinofen.atc.common;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.Method;
import java.util.Map;

public class HiATCUtils {

	/** 公共区域GWA：AC_DT 会计日期，LAST_AC_DT 上一会计日期 */
	public static HiETF getGWA(HiMessageContext ctx) {
		return ctx.getCurrentMsg().getBody().getChildNode("GWA");
	}

	public static void addMsg(HiMessageContext ctx, String msgCd, String... args) {
		HiETF root = ctx.getCurrentMsg().getBody();
		root.setChildValue("MSG_CD", msgCd);
		root.setChildValue("MSG_INF", String.join(",", args));
	}

	/** 对Map中每个键调用对象的setKEY(String)方法 */
	public static void MapToObj(Map map, Object obj) {
		for (Object key : map.keySet()) {
			Object val = map.get(key);
			try {
				Method setter = obj.getClass().getMethod("set" + key, String.class);
				setter.invoke(obj, val == null ? null : val.toString());
			} catch (NoSuchMethodException e) {
				// 实体中没有该字段
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
