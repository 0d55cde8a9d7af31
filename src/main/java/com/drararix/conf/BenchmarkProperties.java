/*
 * Holds the benchmark property entries read from the configuration file as a list that starts
 * empty. setBenchmarkAttributes replaces the list reference rather than adding to it.
 */
package com.drararix.conf;

import java.util.ArrayList;
import java.util.List;

public class BenchmarkProperties {

	private List<BenchmarkPropertiesAttributes> benchmarkAttributes;
	
	public BenchmarkProperties(){
		benchmarkAttributes = new ArrayList<BenchmarkPropertiesAttributes>();
	}

	public List<BenchmarkPropertiesAttributes> getBenchmarkAttributes() {
		return benchmarkAttributes;
	}

	public void setBenchmarkAttributes(
			List<BenchmarkPropertiesAttributes> attributes) {
		this.benchmarkAttributes = attributes;
	}
	
	
	
}
