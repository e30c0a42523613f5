/*
 * Holds the database file name as a single public constant.
 */
package cn.valnolor.model.db;

public class DBConfig {

	/**
	 * 数据库名称
	 */
	public final static String DB_NAME = "defaut.db";
}
