/*
 * Checks StringUtil's span, word, sentence and term helpers, FMMMatcher's dictionary matching,
 * ObjectUtil's write-and-read round trip, and how StringValuePair sorts and compares. suite() runs
 * the JUnit 3 StringUtilTest together with these JUnit 4 cases.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import junit.framework.JUnit4TestAdapter;
import junit.framework.TestSuite;

import org.junit.Test;

public class UtilRulesTest {

	/** The first commit's own StringUtil cases. */
	public static junit.framework.Test suite() {
		TestSuite suite = new TestSuite(StringUtilTest.class);
		suite.addTest(new JUnit4TestAdapter(UtilRulesTest.class));
		return suite;
	}

	@Test
	public void getSpanRunsOnIntoLaterLines() throws Exception {
		String[] lines = { "x DATE RELEASED</h3>", "<p>2007", "Aug</p> y" };
		// When the end marker is not on the start line, the span goes on through the following
		// lines, joined by newlines, starting from the text after the start marker.
		assertEquals("</h3>\n<p>2007\nAug", StringUtil.getSpan(0, lines, lines[0], "DATE RELEASED", "</p>"));
		assertEquals("b", StringUtil.getSpan(0, new String[] { "a<t>b</t>" }, "a<t>b</t>", "<t>", "</t>"));
		assertNull(StringUtil.getSpan(1, lines, lines[1], "DATE RELEASED", "</p>"));
		BufferedReader r = new BufferedReader(new StringReader("<siteinfo/>\n<page>\n1\n</page>\n</mediawiki>\n"));
		// The reader form reads lines up to the end marker, so the next call finds no further page
		// and returns null.
		assertEquals("\n1\n", StringUtil.getSpan(r, r.readLine(), "<page>", "</page>"));
		assertNull(StringUtil.getSpan(r, r.readLine(), "<page>", "</page>"));
	}

	@Test
	public void wordsSentencesAndTerms() {
		// Percent signs, parentheses and the final period split words, while decimal points,
		// thousands commas and inner hyphens stay inside them.
		assertArrayEquals(new String[] { "6.5", "1,244", "thing-could", "a", "test", "gene" },
				StringUtil.getWordsByPattern("6.5% 1,244 thing-could a(test)gene."));
		// The question and "A." make two sentences.
		assertEquals(1, StringUtil.getSentences("What is X? A.").length - 1);
		// Months are counted from 1, so March is 3.
		assertEquals(3, StringUtil.getMonthIndex("March"));
		// With the flag true, a term that contains a space is quoted before the terms are joined.
		assertEquals("\"heart attack\" AND aspirin",
				StringUtil.connectStrs(new String[] { "heart attack", "aspirin" }, " AND ", true));
		assertEquals(Arrays.asList(true, false, false), Arrays.asList(StringUtil.isSymbol("--"),
				StringUtil.isLexicalEntity("the"), StringUtil.isLexicalEntity("123")));
	}

	@Test
	public void fmmMatcherConnectsAdjacentMatches() {
		String text = "The hnrnp k protein binds GST and p30.";
		// The longer term "hnrnp k" wins over "hnrnp", and with connecting on, adjacent matches
		// merge into one.
		FMMMatcher m = new FMMMatcher(Arrays.asList("GST", "p30", "hnrnp", "hnrnp k", "protein"), text);
		StringBuffer found = new StringBuffer();
		while (m.find())
			found.append(m.group()).append("|");
		assertEquals("hnrnp k protein|GST|p30|", found.toString());
		m.setMatchString(text);
		m.find(); // the groups of the whole extended match
		// Group 0 is the prefix term "hnrnp" and not the whole match, so the group indexes follow
		// the terms found inside the merged match.
		assertEquals(Arrays.asList("hnrnp", "hnrnp k", "protein"), Arrays.asList(m.group(0), m.group(1), m.group(2)));
		m.setMatchString(text);
		m.setConnectAdjacent(false);
		found.setLength(0);
		while (m.find())
			found.append(m.group()).append("|");
		// Without connecting, "hnrnp k" and "protein" come out as separate matches.
		assertEquals("hnrnp k|protein|GST|p30|", found.toString());
	}

	@Test
	public void objectFileRoundTripAndPairOrder() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("asthma", 3);
		// The file name is relative, so obj.map is written in the working folder.
		ObjectUtil.outputObj2File(map, "obj.map");
		assertEquals(map, ObjectUtil.readObjFile("obj.map"));
		StringValuePair[] pairs = { new StringValuePair("a", 1), new StringValuePair("b", 5) };
		// Pairs sort by value, highest first: b (5) before a (1).
		Arrays.sort(pairs);
		assertEquals("b", pairs[0].getWord());
		ArrayList<StringValuePair> list = new ArrayList<StringValuePair>(Arrays.asList(pairs));
		// The test expects a pair to equal the plain string of its word, and remove to find the
		// pair by equality.
		assertTrue(list.remove(pairs[1]) && list.contains(pairs[0]) && list.size() == 1 && pairs[0].equals("b"));
	}
}
