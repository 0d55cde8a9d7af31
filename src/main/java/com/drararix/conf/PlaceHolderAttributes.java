/*
 * Carries one place holder entry as a key string and a value string, filled from the key and value
 * elements of the configuration file.
 */
package com.drararix.conf;

public class PlaceHolderAttributes {
	private String placeHolderKey;
	private String placeHolderValue;
	
	public String getPlaceHolderKey() {
		return placeHolderKey;
	}
	public void setPlaceHolderKey(String placeHolderKey) {
		this.placeHolderKey = placeHolderKey;
	}
	public String getPlaceHolderValue() {
		return placeHolderValue;
	}
	public void setPlaceHolderValue(String placeHolderValue) {
		this.placeHolderValue = placeHolderValue;
	}
}
