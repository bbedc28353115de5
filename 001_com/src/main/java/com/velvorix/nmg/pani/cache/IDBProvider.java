package com.velvorix.nmg.pani.cache;

import org.springframework.jdbc.core.simple.SimpleJdbcOperations;

/**
 * Since some cache implementations (i.e. those that connect to main data repositories) require DB connections they should have access to DB connections.  This 
 * interface allows us to provide such a connection.
 */
public interface IDBProvider
{
	/**
	 * Returns the JDBC operations handle that caches use to run their load queries.
	 */
	public SimpleJdbcOperations provide();
}
