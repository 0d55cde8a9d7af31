/*
 * Holds the list of app entries read from the configuration file. The constructor starts it empty
 * and the setter replaces the list reference itself.
 */
package com.drararix.conf;

import java.util.ArrayList;
import java.util.List;

public class AppProperties {

	private List<AppPropertiesAttributes> appAttributes;
	
	public AppProperties(){
		appAttributes = new ArrayList<AppPropertiesAttributes>();
	}

	public List<AppPropertiesAttributes> getAppAttributes() {
		return appAttributes;
	}

	public void setAppAttributes(List<AppPropertiesAttributes> attributes) {
		this.appAttributes = attributes;
	}

	
}
