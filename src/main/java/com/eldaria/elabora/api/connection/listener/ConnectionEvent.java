package com.eldaria.elabora.api.connection.listener;

import com.eldaria.elabora.api.connection.Connection;

/**
 * Carries the Connection a listener callback refers to; setConnection replaces it.
 */
public class ConnectionEvent
{

	Connection connection;

	public ConnectionEvent(Connection connection)
	{
		this.connection = connection;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}
}
