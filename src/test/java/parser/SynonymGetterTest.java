/*
 * Checks WordNet synonym lookup: a single word yields its synonyms, the word itself among them,
 * and a multi-word phrase is not looked up word by word.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SynonymGetterTest {

	@Test
	public void wordNetSynonyms() {
		SynonymGetter getter = new SynonymGetter();
		List<String> fever = Arrays.asList(getter.getSynonyms("fever", null));
		assertTrue(fever.contains("fever") && fever.contains("pyrexia"));
		// the senses of "attack" alone are not those of the phrase
		List<String> attack = Arrays.asList(getter.getSynonyms("heart attack", null));
		assertFalse(attack.contains("assail"));
		// A concept ID is not a WordNet word, so it gives an empty array.
		assertEquals(0, getter.getSynonyms("C0027051", null).length);
	}
}
