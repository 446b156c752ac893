package parser;

import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.parser.lexparser.LexicalizedParser;
import edu.stanford.nlp.process.DocumentPreprocessor;

/**
 * Part-of-speech tags from the Stanford lexicalized parser.
 */
public class StanfordParserWrapper {
	LexicalizedParser parser = null;

	/**
	 * Loads the grammar, a file or a classpath resource such as
	 * edu/stanford/nlp/models/lexparser/englishPCFG.ser.gz.
	 */
	public void init(String grammarPath) {
		parser = LexicalizedParser.loadModel(grammarPath);
	}

	/**
	 * One vector a sentence of text, holding {tag, word} for each of its tokens in order.
	 */
	public Vector<Vector<String[]>> getTagSeq(String text) {
		Vector<Vector<String[]>> seq = new Vector<Vector<String[]>>();
		for (List<HasWord> sentence : new DocumentPreprocessor(new StringReader(text))) {
			Vector<String[]> tags = new Vector<String[]>();
			for (TaggedWord tw : parser.apply(sentence).taggedYield())
				tags.add(new String[] { tw.tag(), tw.word() });
			seq.add(tags);
		}
		return seq;
	}
}
