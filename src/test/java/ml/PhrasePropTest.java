/*
 * Checks PhraseProp's term count, its keyword and mappable flags, and its synonym list, which
 * starts with the phrase itself and keeps the order of first addition without repeats.
 */
package ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PhrasePropTest {
	@Test
	public void tfAndSynonyms() {
		// A new phrase starts at a term count of 1, so one incTf gives 2.
		PhraseProp p = new PhraseProp("heart attack");
		assertEquals(1, p.getTf());
		p.incTf();
		assertEquals(2, p.getTf());
		assertFalse(p.isKeywords || p.isMappable());
		p.setKeywords(true);
		assertTrue(p.isKeywords && p.isKeywords());

		// the phrase itself is a synonym, first, and no synonym comes twice
		assertEquals(Arrays.asList("heart attack"), new ArrayList<String>(p.getSynonyms()));
		// Over these two calls four names are added, and the repeated "heart attack" and "mi" are
		// dropped, leaving three names in first-seen order.
		p.addSynonyms(Arrays.asList("myocardial infarction", "heart attack", "mi"));
		p.addSynonyms(Arrays.asList("mi"));
		assertEquals(Arrays.asList("heart attack", "myocardial infarction", "mi"),
				new ArrayList<String>(p.getSynonyms()));
	}
}
