/*
 * Checks that RequestParams ignores puts with an empty or null key, and that a typed lookup
 * returns a value only when it is of the asked type, otherwise the given default or null.
 * getStringData holds every kept value in string form, so 5 reads back as "5".
 */
package com.fyber.mediation.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestParamsTest {

	@Test
	public void dropsEmptyKeysAndReturnsValuesOfTheAskedTypeOnly() {
		RequestParams params = new RequestParams();
		params.put("", "x").put(null, "y");
		assertTrue(params.getStringData().isEmpty());

		params.put("zone", "z1").put("count", 5);
		assertEquals("z1", params.getValue("zone", String.class, "none"));
		assertEquals("none", params.getValue("count", String.class, "none"));
		assertNull(params.getValue("zone", Integer.class));
		assertEquals(Integer.valueOf(5), params.getValue("count"));
		assertEquals("5", params.getStringData().get("count"));
		assertEquals(2, params.getStringData().size());
	}
}
