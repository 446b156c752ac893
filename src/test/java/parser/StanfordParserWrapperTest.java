/*
 * Checks that, after init loads the parser model named in the messages file, getTagSeq returns one
 * token sequence per sentence, each token being a tag and word pair.
 */
package parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import input.Messages;

import java.util.Vector;

import org.junit.Test;

public class StanfordParserWrapperTest {

	@Test
	public void tagSequencePerSentence() {
		StanfordParserWrapper parser = new StanfordParserWrapper();
		parser.init(Messages.getString("AnnotationReader.parserDict"));
		Vector<Vector<String[]>> seq = parser.getTagSeq("Aspirin reduces fever. It helps.");
		assertEquals(2, seq.size());
		// The first sentence has four tokens because its final period counts as one.
		assertEquals(4, seq.get(0).size());
		assertArrayEquals(new String[] { "VBZ", "reduces" }, seq.get(0).get(1));
		assertArrayEquals(new String[] { "PRP", "It" }, seq.get(1).get(0));
	}
}
