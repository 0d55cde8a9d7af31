/*
 * Unit tests for the placeholder lookup and for the command built for a dv step.
 */
package com.drararix.cto.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drararix.conf.PlaceHolderAttributes;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilitiesTest
{
	@Test
	void placeHoldersResolveAndUnresolvedTextIsEchoed()
	{
		PlaceHolderAttributes conn = new PlaceHolderAttributes();
		conn.setPlaceHolderKey("Conn");
		conn.setPlaceHolderValue("source");
		// The key is stored as Conn yet @conn@ resolves, so lookup ignores case; text that is not
		// a complete known @key@ comes back unchanged.
		Utilities.initilizePlaceHoldersList(List.of(conn));

		assertEquals("source", Utilities.getPlaceHolderValueFor(null, "@conn@"));
		assertEquals("@other@", Utilities.getPlaceHolderValueFor(null, "@other@"));
		assertEquals("@connection_name@", Utilities.getPlaceHolderValueFor(null, "@connection_name@"));
		assertEquals("@conn", Utilities.getPlaceHolderValueFor(null, "@conn"));
	}

	@Test
	void dataValidatorCommandHasNoEmptySlot() throws Exception
	{
		for (String options : new String[] {"-tables t", "-sdbms POSTGRESQL -tables t"})
		{
			String[] command = Utilities.getJavaAppPreparedOptionsFor(new TestExecutionStep(new String[] {"dv", options}));
			// Every slot of the built command must hold a value, whether or not -sdbms is given.
			assertFalse(Arrays.asList(command).contains(null), Arrays.toString(command));
		}
	}
}
