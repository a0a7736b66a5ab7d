/*
 * Stands in for the platform's flow engine: runs one component of
 * com.brinofen.psm.atc (or a class named in full) on a body built from the
 * command line, over the database of -Dpsm.db.url, and commits its work when
 * the body's MSG_CD ends in 00000, else rolls it back.
 *
 *   java -jar target/psm.jar <Component> [NAME=value | NODE.NAME=value]...
 */
package com.brinofen.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.h2.tools.RunScript;

public class HiATCRunner {
	private static final String DEFAULT_DB_URL = "jdbc:h2:./psmdb;MODE=Oracle";
	private static final String COMPONENT_PACKAGE = "com.brinofen.psm.atc.";

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: java -jar psm.jar <Component> [NAME=value | NODE.NAME=value]...");
			System.exit(1);
		}
		try (Connection conn = open(System.getProperty("psm.db.url", DEFAULT_DB_URL))) {
			HiETF body = body(Arrays.copyOfRange(args, 1, args.length));
			int ret = run(conn, args[0], body);
			System.out.println("return: " + ret);
			System.out.print(body);
			System.exit(succeeded(body) ? 0 : 1);
		} catch (Exception e) {
			System.err.println("failed: " + e);
			System.exit(1);
		}
	}

	/** 打开数据库并建表，自动提交关闭 */
	public static Connection open(String url) throws Exception {
		Connection conn = DriverManager.getConnection(url);
		for (String script : new String[] { "/psm-schema.sql", "/stubs-schema.sql" }) {
			try (Reader reader = new InputStreamReader(HiATCRunner.class.getResourceAsStream(script),
					StandardCharsets.UTF_8)) {
				RunScript.execute(conn, reader);
			}
		}
		conn.setAutoCommit(false);
		return conn;
	}

	/** NAME=value 设置报文体字段，NODE.NAME=value 设置报文体子节点NODE的字段 */
	public static HiETF body(String... fields) {
		HiETF root = new HiETF("ROOT");
		for (String field : fields) {
			int eq = field.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("not NAME=value: " + field);
			}
			String name = field.substring(0, eq);
			HiETF node = root;
			int dot = name.indexOf('.');
			if (dot > 0) {
				node = root.getChildNode(name.substring(0, dot));
				if (node == null) {
					node = root.appendNode(name.substring(0, dot));
				}
				name = name.substring(dot + 1);
			}
			node.setChildValue(name, field.substring(eq + 1));
		}
		return root;
	}

	/** 调用组件的execute，按MSG_CD提交或回滚，返回execute的返回值 */
	public static int run(Connection conn, String component, HiETF body) throws Exception {
		Class<?> cls = Class.forName(component.contains(".") ? component : COMPONENT_PACKAGE + component);
		HiMessageContext ctx = new HiMessageContext(new HiMessage(body), new HiDataBaseUtil(conn));
		try {
			Object ret = cls.getMethod("execute", HiATLParam.class, HiMessageContext.class).invoke(null,
					new HiATLParam(), ctx);
			if (succeeded(body)) {
				conn.commit();
			} else {
				conn.rollback();
			}
			return (Integer) ret;
		} catch (InvocationTargetException e) {
			conn.rollback();
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static boolean succeeded(HiETF body) {
		String msgCd = body.getChildValue("MSG_CD");
		return msgCd != null && msgCd.endsWith("00000");
	}
}
