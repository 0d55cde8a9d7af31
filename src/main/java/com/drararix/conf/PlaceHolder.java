/*
 * Groups the key and value place holder entries read from the configuration file in one list,
 * which starts empty and is swapped out whole by the setter.
 */
package com.drararix.conf;

import java.util.ArrayList;
import java.util.List;

public class PlaceHolder {
	private List<PlaceHolderAttributes> placeHolderAttributes;
	
	public PlaceHolder(){
		placeHolderAttributes = new ArrayList<PlaceHolderAttributes>();
	}

	public List<PlaceHolderAttributes> getPlaceHolderAttributes() {
		return placeHolderAttributes;
	}

	public void setPlaceHolderAttributes(
			List<PlaceHolderAttributes> placeHolderAttributes) {
		this.placeHolderAttributes = placeHolderAttributes;
	}
}
