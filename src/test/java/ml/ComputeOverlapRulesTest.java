package ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ComputeOverlapRulesTest {
	@Test
	public void questionPosSearchesOnFromThePreviousPhrase() {
		String q = "is heart failure or heart failure with il 2 seen on x-ray?";
		assertEquals(3, ComputeOverlap.getQuestionPos("heart failure", q, 0));
		assertEquals(20, ComputeOverlap.getQuestionPos("heart failure", q, 4));
		// a repeated phrase gets the same offset
		assertEquals(20, ComputeOverlap.getQuestionPos("heart failure", q, 20));
		// retried with the leading, else the trailing run of letters and digits
		int il = q.indexOf("il 2");
		assertEquals(il, ComputeOverlap.getQuestionPos("il-2", q, q.indexOf("with")));
		assertEquals(q.indexOf("ray"), ComputeOverlap.getQuestionPos("(ray", q, il));
		assertEquals(1, ComputeOverlap.getQuestionPos("stroke", q, il));
	}

	@Test
	public void keywordMatchesByNormalisedTokenInsideAKey() {
		// keys as QuestionEnum keeps them: the normalised tokens of each key
		List<String> keys = Arrays.asList("[heart, failure]", "[treatment]");
		assertTrue(ComputeOverlap.matchKeyword("heart failure", keys));
		assertTrue(ComputeOverlap.matchKeyword("failures", keys));
		assertTrue(ComputeOverlap.matchKeyword("art", keys));
		// tokens of two characters or fewer never match
		assertFalse(ComputeOverlap.matchKeyword("he", keys));
		assertFalse(ComputeOverlap.matchKeyword("elderly patients", keys));
	}

	@Test
	public void idfIsTheSumOverTokens() {
		HashMap<String, Double> idf = new HashMap<String, Double>();
		idf.put("heart", 3.5);
		idf.put("failure", 4.0);
		assertEquals(7.5, ComputeOverlap.getIdf("heart failure", idf), 1e-9);
		assertEquals(4.0, ComputeOverlap.getIdf("acute failure", idf), 1e-9);
		assertEquals(0, ComputeOverlap.getIdf("", idf), 0);
	}
}
