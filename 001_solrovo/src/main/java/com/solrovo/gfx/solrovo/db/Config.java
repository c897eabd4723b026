/*
 * Holds the settings for one database connection and builds a JDBC URL from them. The URL is
 * either MySQL over the network or a local HSQLDB file, chosen by the BXY_DATA_SOURCE_EMBEDDED
 * environment variable. Constructors fill the fields from the environment or from arguments, and
 * getUrl joins them.
 */
package com.solrovo.gfx.solrovo.db;

public class Config {
	private String user;
	private String password;
	private String ip;
	private String port;
	private String connector;
	private String encoding;
	private String databaseName;
	
    
    // Reads the connection settings from the environment
    public Config(String databaseName) {
    	this.databaseName = databaseName;
    	this.user = System.getenv("BXY_DATA_SOURCE_USER");
        this.password = System.getenv("BXY_DATA_SOURCE_PASSWORD");
        this.ip = System.getenv("BXY_DATA_SOURCE_IP");
        // A port that is unset or only whitespace becomes null, which makes getUrl leave the port
        // out of the URL.
        this.port  = System.getenv("BXY_DATA_SOURCE_PORT")!=null ? !System.getenv("BXY_DATA_SOURCE_PORT").trim().isEmpty() ?  System.getenv("BXY_DATA_SOURCE_PORT") : null  : null;
        this.encoding = "UTF-8";
        this.connector = isEmbedded() ? "jdbc:hsqldb" : "jdbc:mysql";
    }
    /**
     * Takes the connection values as given, but the connector is still picked from the environment
     * through isEmbedded.
     */
    public Config(String databaseName, String user, String password, String ip, String port) {
    	this.databaseName = databaseName;
        this.user = user;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.encoding = "UTF-8";
        this.connector = isEmbedded() ? "jdbc:hsqldb" : "jdbc:mysql";
    }
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getConnector() {
		return connector;
	}
	public void setConnector(String connector) {
		this.connector = connector;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	
    public String getUrl() {
		return !isEmbedded() ? connector+"://"+ip+(port!=null ? ":"+port : "")+"/"+databaseName+"?characterEncoding="+encoding : connector + ":file:/home/solrovo/hsql/db;shutdown=true;sql.names=false;hsqldb.applog=0;sql.enforce_strict_size=false";
    }
	private boolean isEmbedded() {
		// Embedded mode is selected only by a value that Boolean.valueOf reads as true, such as
		// true or TRUE with no surrounding spaces. An unset or blank variable, or any other text,
		// means MySQL.
		return System.getenv("BXY_DATA_SOURCE_EMBEDDED")!=null ? !System.getenv("BXY_DATA_SOURCE_EMBEDDED").trim().isEmpty() ? Boolean.valueOf(System.getenv("BXY_DATA_SOURCE_EMBEDDED")) : false  : false;
	}


    
}
