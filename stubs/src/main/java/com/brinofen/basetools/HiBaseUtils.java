/*
 * Stands in for the platform class com.brinofen.basetools.HiBaseUtils: entity
 * insert and update, amount cut, output node and time stamp.
 */
package com.brinofen.basetools;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HiBaseUtils {

	/** 将实体中非空字段插入表get_TABLE_NAME()，返回插入的记录数 */
	public static int insertRecord(HiMessageContext ctx, Object entity) throws HiException {
		Map<String, String> fields = fields(entity);
		String sql = "INSERT INTO " + tableName(entity) + "(" + String.join(",", fields.keySet())
				+ ") VALUES(" + String.join(",", Collections.nCopies(fields.size(), "?")) + ")";
		return ctx.getDataBaseUtil().execUpdateBind(sql, fields.values().toArray(new String[0]));
	}

	/** 以condCols为条件，更新实体中其余非空字段，返回更新的记录数 */
	public static int updateRecord(HiMessageContext ctx, Object entity, List<String> condCols) throws HiException {
		Map<String, String> fields = fields(entity);
		List<String> sets = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (!condCols.contains(field.getKey())) {
				sets.add(field.getKey() + " = ?");
				args.add(field.getValue());
			}
		}
		List<String> conds = new ArrayList<String>();
		for (String col : condCols) {
			conds.add(col + " = ?");
			args.add(fields.get(col));
		}
		String sql = "UPDATE " + tableName(entity) + " SET " + String.join(",", sets) + " WHERE "
				+ String.join(" AND ", conds);
		return ctx.getDataBaseUtil().execUpdateBind(sql, args.toArray(new String[0]));
	}

	/** 向零方向截取到scale位小数 */
	public static HiAmt roundDown(HiAmt amt, int scale, boolean flag) {
		return new HiAmt(new BigDecimal(amt.toString()).setScale(scale, RoundingMode.DOWN).toPlainString());
	}

	public static HiETF getOutputData(HiMessageContext ctx) {
		return ctx.getCurrentMsg().getBody().getChildNode("OUT_DAT");
	}

	public static String getTimStamper() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String tableName(Object entity) {
		return (String) get(entity, "_TABLE_NAME");
	}

	private static Map<String, String> fields(Object entity) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Field field : entity.getClass().getDeclaredFields()) {
			String name = field.getName();
			if (!name.startsWith("_")) {
				Object value = get(entity, name);
				if (value != null) {
					fields.put(name, value.toString());
				}
			}
		}
		return fields;
	}

	private static Object get(Object entity, String name) {
		try {
			return entity.getClass().getMethod("get" + name).invoke(entity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
