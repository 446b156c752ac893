/*
 * Checks that semantic type codes map to one-word group names, that abbreviations and comment
 * lines are not keys, and that sample codes land in the expected groups.
 */
package ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class SemTypeGroupingTest {
	@Test
	public void mapsCodesToGroups() throws Exception {
		// getMapping is read only after getGrouping has run.
		SemTypeGrouping.getGrouping();
		Map<String, String> map = SemTypeGrouping.getMapping();
		assertEquals("Disorders", map.get("T047"));
		assertEquals("Chemicals", map.get("T121"));
		assertEquals("OtherConcept", map.get("T080"));
		// An abbreviation is not a key; only codes map to groups.
		assertEquals(null, map.get("dsyn"));
		for (String key : map.keySet()) {
			assertFalse(key.startsWith("#"));
			// a group becomes a CRF tag "B-group", so it is one word
			assertTrue(key + " " + map.get(key), map.get(key).matches("\\w+"));
		}
	}
}
