package com.drararix.conf;

import java.util.List;

/**
 * Holds the entries read from database elements under connection in the configuration file.
 */
public class Connection {
	private List<ConnectionAttributes> connectionAttributes;

	public List<ConnectionAttributes> getConnectionAttributes() {
		return connectionAttributes;
	}
}
