/*
 * Checks that the IDF map's keys are normalised as MMTXWrapper.normalize does, so a capitalised or
 * plural word finds its value, and that comment lines are not loaded.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import parser.MMTXWrapper;

public class IDFDictionaryTest {

	@Test
	public void keysAreNormalised() {
		assertEquals(6.3, IDFDictionary.getIdfMap().get(MMTXWrapper.normalize("Attacks")), 0);
		assertEquals(3.8, IDFDictionary.getIdfMap().get(MMTXWrapper.normalize("diabetes")), 0);
		assertFalse(IDFDictionary.getIdfMap().containsKey("#"));
	}
}
