package com.drararix.conf;

/**
 * One benchmark property entry; its name and value elements map to these two fields.
 */
public class BenchmarkPropertiesAttributes {
	private String propertyName;
	private String propertyValue;
	
	public String getPropertyName() {
		return propertyName;
	}
	public String getPropertyValue() {
		return propertyValue;
	}
}
