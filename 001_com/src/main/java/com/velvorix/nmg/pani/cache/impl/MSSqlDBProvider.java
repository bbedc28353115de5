package com.velvorix.nmg.pani.cache.impl;

import com.velvorix.nmg.pani.cache.IDBProvider;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.SimpleJdbcOperations;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Provides a handle to a Micrsoft SQL Server Database.
 */
public class MSSqlDBProvider implements IDBProvider
{
	private DataSource dataSource;

	public MSSqlDBProvider(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	@Override
	public SimpleJdbcOperations provide()
	{
		//A new template is created on each call from the stored data source.
		return new SimpleJdbcTemplate(dataSource);
	}

}
