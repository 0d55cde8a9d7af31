package com.drararix.cto.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.conf.PlaceHolderAttributes;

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
		Utilities.initilizePlaceHoldersList(List.of(conn));

		assertEquals("source", Utilities.getPlaceHolderValueFor(null, "@conn@"));
		assertEquals("@other@", Utilities.getPlaceHolderValueFor(null, "@other@"));
		assertEquals("@connection_name@", Utilities.getPlaceHolderValueFor(null, "@connection_name@"));
		assertEquals("@conn", Utilities.getPlaceHolderValueFor(null, "@conn"));
	}
}
