/*
 * Checks that getSentences scores each sentence by how many distinct query terms it holds and
 * returns the requested number of sentences, best first or in document order.
 */
package search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import util.StringValuePair;

public class SnippetGeneratorTest {
	static final String DOC = "The cell divides. Prion protein misfolds in the brain. Protein, protein and protein. "
			+ "Brain protein is stable. Nothing here.";

	String show(StringValuePair[] ps) {
		String s = "";
		for (StringValuePair p : ps)
			s += p.getWord() + "=" + (int) p.getMI() + "|";
		return s;
	}

	@Test
	public void bestSentencesByDistinctQueryTerms() {
		// "AND" is a stop word; a term counts once a sentence; ties keep the document's order
		assertEquals("Prion protein misfolds in the brain.=3|Brain protein is stable.=2|"
				+ "Protein, protein and protein.=1|The cell divides.=0|",
				show(new SnippetGenerator().getSentences("prion AND protein AND brain", DOC, 4, false)));
	}

	@Test
	public void inOrderGivesChosenInDocumentOrder() {
		// With the flag set, the two chosen sentences come out in document order, which here is
		// also score order.
		assertEquals("Prion protein misfolds in the brain.=3|Brain protein is stable.=2|",
				show(new SnippetGenerator().getSentences("brain protein prion", DOC, 2, true)));
	}
}
