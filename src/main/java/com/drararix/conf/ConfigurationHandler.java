/*
 * Loads config.xml from a given directory with XStream and returns the objects listed under its
 * root element. loadConfiguration builds a fresh XStream and limits it to types in the
 * com.drararix.conf package tree. It then maps XML element and field names onto the conf classes
 * and deserializes the root as a ConfigurationHandler whose configurationList gathers the child
 * elements. The returned list comes from that newly built object, not from the shared INSTANCE.
 */
package com.drararix.conf;

import com.thoughtworks.xstream.XStream;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationHandler {

	public List configurationList;
	/**
	 * Created eagerly when the class loads, and the private constructor leaves getInstance as the
	 * way other classes reach it.
	 */
	private static final ConfigurationHandler INSTANCE = new ConfigurationHandler();

	private ConfigurationHandler() {

		configurationList = new ArrayList();
	}

	public static ConfigurationHandler getInstance() {
		return INSTANCE;
	}

	public List getConfigurationList() {
		return configurationList;
	}

	public void setConfigurationList(List configurationList) {
		this.configurationList = configurationList;
	}

	public static void main(String[] arg) throws FileNotFoundException {

		ConfigurationHandler ch = new ConfigurationHandler();
		ch.loadConfiguration("scripts/conf");
	}

	/**
	 * Loads the configuration file in memory
	 * 
	 * @param confLocation
	 *            - location of the configuration file
	 * @return List containing all the objects in the configuration file
	 */
	public List loadConfiguration(String confLocation)
			throws FileNotFoundException {

		// The file name is fixed and appended to the directory, so "scripts/conf" opens
		// scripts/conf/config.xml. A missing file throws FileNotFoundException before any XStream
		// setup or parsing.
		FileReader fr = new FileReader(confLocation + "/config.xml");
		
		XStream x = new XStream();

		/** Define types for security purpose */
		x.allowTypesByWildcard(new String[] { "com.drararix.conf.**" });

		/* Define aliases */
		x.alias("cto_conf", ConfigurationHandler.class);
		x.alias("connection", Connection.class);
		x.alias("database", ConnectionAttributes.class);
		x.aliasField("database", Connection.class, "connectionAttributes");

		x.alias("app_properties",AppProperties.class);
		x.alias("app",AppPropertiesAttributes.class);
		x.aliasField("app", AppProperties.class, "appAttributes");

		x.alias("place_holders",PlaceHolder.class);
		x.alias("place_holder",PlaceHolderAttributes.class);
		x.aliasField("place_holder", PlaceHolder.class, "placeHolderAttributes");
		
		x.alias("benchmark_properties",BenchmarkProperties.class);
		x.alias("property",BenchmarkPropertiesAttributes.class);
		x.aliasField("property", BenchmarkProperties.class, "benchmarkAttributes");

		// Field aliases are scoped to their class, so one XML name can map to different fields:
		// name becomes dbName here, appName in AppPropertiesAttributes and propertyName in
		// BenchmarkPropertiesAttributes.
		x.aliasField("id", ConnectionAttributes.class, "dbID");
		x.aliasField("type", ConnectionAttributes.class, "dbType");
		x.aliasField("host", ConnectionAttributes.class, "dbHost");
		x.aliasField("port", ConnectionAttributes.class, "port");
		x.aliasField("name", ConnectionAttributes.class, "dbName");
		x.aliasField("user", ConnectionAttributes.class, "dbUser");
		x.aliasField("password", ConnectionAttributes.class, "dbPassword");
		x.aliasField("urloptions", ConnectionAttributes.class, "urlOptions");
		
		x.aliasField("name",AppPropertiesAttributes.class, "appName");
		x.aliasField("path",AppPropertiesAttributes.class, "appPath");
		
		x.aliasField("name", BenchmarkPropertiesAttributes.class, "propertyName");
		x.aliasField("value", BenchmarkPropertiesAttributes.class, "propertyValue");
		
		x.aliasField("key",PlaceHolderAttributes.class, "placeHolderKey");
		x.aliasField("value",PlaceHolderAttributes.class, "placeHolderValue");

		/* Implicit collections */
		x.addImplicitCollection(Connection.class, "connectionAttributes");
		// Implicit collections let list items sit directly under their parent element, with no
		// wrapper element named after the list field. Removing one makes XStream expect that
		// wrapper element instead.
		x.addImplicitCollection(AppProperties.class, "appAttributes");
		x.addImplicitCollection(PlaceHolder.class, "placeHolderAttributes");
		x.addImplicitCollection(BenchmarkProperties.class, "benchmarkAttributes");
		// Each direct child of the cto_conf root goes into configurationList, so the returned list
		// can mix Connection, AppProperties, PlaceHolder and BenchmarkProperties objects.
		x.addImplicitCollection(ConfigurationHandler.class, "configurationList");

		ConfigurationHandler ch;
		try {
			// If the root element maps to another type, this cast throws ClassCastException.
			// XStream's own parse errors are unchecked and also pass straight to the caller.
			ch = (ConfigurationHandler) x.fromXML(fr);
		} finally {
			// Closing runs whether or not parsing failed, and a failure to close is dropped so it
			// cannot replace the parse result or the parse exception.
			try { fr.close(); } catch (IOException e) {}
		}

		/** Return list of objects retrieved from configuration file */

		return ch.getConfigurationList();

	}

}
