/*
 * Runs UMLSAnalyzer over a short text and checks, in any order, each token it emits with its
 * offsets: "Fever", "asthma" and the second "fever" each come with a C code and a T code at the
 * same span, "again" comes alone, and "and" gives nothing.
 */
package analysis;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.junit.Test;

public class UMLSAnalyzerTest {
	@Test
	public void phrasesConceptsAndCodesAtThePhraseOffsets() throws Exception {
		TokenStream ts = new UMLSAnalyzer().tokenStream("content", new StringReader("Fever and asthma; fever again."));
		ArrayList<String> toks = new ArrayList<String>();
		for (Token t = ts.next(); t != null; t = ts.next())
			toks.add(t.startOffset() + "-" + t.endOffset() + " " + t.termText());
		Collections.sort(toks);
		assertEquals("[0-5 C0015967, 0-5 Fever, 0-5 T184, 10-16 C0004096, 10-16 T047, 10-16 asthma, "
				+ "18-23 C0015967, 18-23 T184, 18-23 fever, 24-29 again]", toks.toString());
	}
}
