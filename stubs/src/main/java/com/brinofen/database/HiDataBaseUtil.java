/*
 * Stands in for the platform class com.brinofen.database.HiDataBaseUtil: SQL
 * over one JDBC connection whose transaction the flow engine commits or rolls
 * back when the component ends.
 */
package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiDataBaseUtil {
	private final Connection conn;

	public HiDataBaseUtil(Connection conn) {
		this.conn = conn;
	}

	public Connection getConnection() throws HiException {
		return conn;
	}

	/** 执行更新语句，返回更新的记录数 */
	public int execUpdateBind(String sql, String... args) throws HiException {
		try (PreparedStatement stmt = prepare(sql, args)) {
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw HiException.makeException("220205", e);
		}
	}

	public int execUpdate(String sql) throws HiException {
		return execUpdateBind(sql);
	}

	/** 执行查询语句，每条记录一个以大写列名为键的HashMap */
	public List<HashMap> execQueryBind(String sql, String[] args) throws HiException {
		List<HashMap> rows = new ArrayList<HashMap>();
		try (PreparedStatement stmt = prepare(sql, args); ResultSet rs = stmt.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw HiException.makeException("220205", e);
		}
	}

	public List<HashMap> execQuery(String sql) throws HiException {
		return execQueryBind(sql, new String[0]);
	}

	public void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// 关闭失败不影响处理
			}
		}
	}

	/**
	 * The statements of this class are closed as each call ends; the
	 * connection and its transaction stay open for the rest of the component.
	 */
	public void closeAll() {
	}

	private PreparedStatement prepare(String sql, String[] args) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			stmt.setString(i + 1, args[i]);
		}
		return stmt;
	}
}
