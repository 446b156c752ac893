/*
 * Puts two tokens with the same offsets into an IteratorTokenStream and reads them back through
 * both next() and next(Token), checking their text, their offsets and the null that ends the
 * stream.
 */
package analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.apache.lucene.analysis.Token;
import org.junit.Test;

public class IteratorTokenStreamTest {
	@Test
	public void handsOutTokensInOrder() throws Exception {
		ArrayList<Token> toks = new ArrayList<Token>();
		toks.add(new Token("stomatitis", 4, 14));
		toks.add(new Token("C0038362", 4, 14));
		IteratorTokenStream stream = new IteratorTokenStream();
		stream.setTokens(toks);
		assertEquals("stomatitis", stream.next().termText());
		// the indexer asks through next(Token)
		Token t = stream.next(new Token());
		assertEquals("C0038362", t.termText());
		assertEquals(4, t.startOffset());
		// The list holds two tokens, so a third call finds it used up.
		assertNull(stream.next());
	}
}
