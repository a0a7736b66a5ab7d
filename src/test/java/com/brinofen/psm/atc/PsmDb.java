/*
 * Gives each test its own database. The constructor opens it with the schema and commits the seed
 * statements. run passes NAME=value fields to a component through HiATCRunner, which commits or
 * rolls back by MSG_CD. rows flattens a query into one comparable string.
 */
package com.brinofen.psm.atc;

import com.brinofen.atc.HiATCRunner;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** 测试用内存库：建表、装数、经运行器调用组件、查询结果 */
class PsmDb implements AutoCloseable {
	private final Connection conn;

	PsmDb(String... rows) throws Exception {
		// An unnamed H2 in-memory URL makes a database private to this connection, dropped when it
		// closes.
		conn = HiATCRunner.open("jdbc:h2:mem:;MODE=Oracle");
		sql(rows);
	}

	void sql(String... stmts) throws Exception {
		try (Statement stmt = conn.createStatement()) {
			for (String sql : stmts) {
				stmt.execute(sql);
			}
		}
		// open turns auto-commit off, so without this commit a failed component's rollback would
		// also undo the seed rows.
		conn.commit();
	}

	/** 经运行器调用组件，返回报文体 */
	HiETF run(String component, String... fields) throws Exception {
		HiETF body = HiATCRunner.body(fields);
		HiATCRunner.run(conn, component, body);
		// The component answers into this same body, so the test can read MSG_CD and nodes such as
		// INP_DAT.
		return body;
	}

	/** 本库上的业务环境，供直接调用组件的步骤 */
	HiMessageContext ctx(String... fields) {
		return new HiMessageContext(new HiMessage(HiATCRunner.body(fields)), new HiDataBaseUtil(conn));
	}

	/** 查询结果：列以|分隔，行以;分隔 */
	String rows(String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				List<String> cols = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					cols.add(rs.getString(i));
				}
				// String.join turns a SQL NULL into the text null, and an empty result gives "",
				// both of which tests expect.
				rows.add(String.join("|", cols));
			}
		}
		return String.join(";", rows);
	}

	@Override
	public void close() throws Exception {
		conn.close();
	}
}
