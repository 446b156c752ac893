/*
 * Checks MMTXWrapper. getMappedWords splits a question into phrases in text order and gives each
 * one the stretch of original text it came from, a word class and its concept mappings; as it does
 * so it fills the given map from concept ID to UMLSConcept. The other tests check normalize and
 * the synonym lookups by name and by concept ID.
 */
package parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class MMTXWrapperTest {

	@Test
	public void phrasesAndMappingsInTextOrder() {
		HashMap<String, UMLSConcept> uni = new HashMap<String, UMLSConcept>();
		String q = "What is the best treatment for heart attacks in a cold, in children?";
		ArrayList<MmtxResult> res = new MMTXWrapper().getMappedWords(q, uni);
		String[] phrases = new String[res.size()], origins = new String[res.size()];
		for (int i = 0; i < res.size(); i++) {
			phrases[i] = res.get(i).getPhrase();
			origins[i] = res.get(i).getOriginPhrase();
		}
		// Stop words and punctuation are not phrases of their own; they go into the origin of the
		// following phrase, so the origins joined in order give back the question.
		assertArrayEquals(new String[] { "best", "treatment", "heart attacks", "cold", "children" }, phrases);
		// the origin phrases hold the stop words and punctuation and together cover the text
		assertArrayEquals(new String[] { "What is the best", "treatment", "for heart attacks",
				"in a cold", ", in children?" }, origins);
		// "best" maps to no concept, while "heart attacks" is an entity mapped to one concept.
		assertEquals(0, res.get(0).getMappings().size());
		assertEquals(MMTXWrapper.ENTITY, res.get(2).getPosType());
		assertEquals(Arrays.asList("C0027051"), res.get(2).getMappings().get(0).getConcepts());
		// The map passed in now holds each mapped concept with its name.
		assertEquals("Myocardial Infarction", uni.get("C0027051").getConcept());
		// a name of two concepts gives one mapping each, in table order
		assertEquals(2, res.get(3).getMappings().size());
		assertEquals("C0009264", res.get(3).getMappings().get(1).getConcepts().get(0));
		// a one-word name in the plural
		res = new MMTXWrapper().getMappedWords("What causes headaches in children?", uni);
		assertEquals(Arrays.asList("C0018681"), res.get(1).getMappings().get(0).getConcepts());
		// The return value is not used; the call only puts aspirin's concept in the map, and that
		// concept's semantic codes are joined by commas.
		new MMTXWrapper().getMappedWords("Aspirin", uni);
		assertEquals("T109,T121", uni.get("C0004057").getSemCode());
	}

	@Test
	public void wordClassOfUnmappedWords() {
		ArrayList<MmtxResult> res = new MMTXWrapper().getMappedWords("helps quickly",
				new HashMap<String, UMLSConcept>());
		assertEquals(MMTXWrapper.VERB, res.get(0).getPosType());
		assertEquals(MMTXWrapper.ADVERB, res.get(1).getPosType());
	}

	@Test
	public void normalize() {
		// Words are lower-cased, plurals reduced to the singular, runs of spaces collapsed and the
		// trailing question mark dropped.
		assertEquals("heart attack in artery", MMTXWrapper.normalize("Heart  Attacks in Arteries?"));
		// The possessive is cut off, while "does" is kept as it is rather than reduced like a
		// plural.
		assertEquals("alzheimer class virus analysis does", MMTXWrapper.normalize("Alzheimer's classes virus analysis does"));
	}

	@Test
	public void synonyms() {
		assertArrayEquals(new String[] { "Myocardial Infarction", "heart attack", "myocardial infarct",
				"cardiac infarction" }, MMTXWrapper.getSynonym("Heart attacks"));
		// A name with no concept gives an empty array rather than null, and so does an unknown
		// concept ID.
		assertEquals(0, MMTXWrapper.getSynonym("table").length);
		assertArrayEquals(new String[] { "Aspirin", "acetylsalicylic acid", "ASA" },
				MMTXWrapper.getSynonymByCUI("C0004057"));
		assertEquals(0, MMTXWrapper.getSynonymByCUI("C9999999").length);
	}
}
