/*
 * Checks the files that ComputeOverlap commands write, each started through OverlapFixture.run in
 * the shared working directory after the class setup has built them once. The tests read those
 * files back with read, ObjectUtil.readObjFile or the helpers ratio and after, and compare exact
 * lines, ratios, map contents or printed averages. The shared state is the files under data/ and
 * ComputeOverlap.semTypes, which the setup loads from data/SemCodes.set.
 */
package ml;

import static ml.OverlapFixture.read;
import static ml.OverlapFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import parser.MmtxResult;
import util.ObjectUtil;

/** The question data and UMLS cache commands, each started as a user starts it. */
public class ComputeOverlapQuestionsTest {
	/**
	 * Runs once before every test here; the splitques, cache, conStat and subobj outputs the tests
	 * read come from this chain.
	 */
	@BeforeClass
	public static void chain() throws Exception {
		OverlapFixture.chain();
	}

	/**
	 * Returns the second tab-separated column of the first line whose first column equals key, so
	 * "Fever/fever\t0.0357" gives 0.0357 but "Fever/fevers\t..." is skipped; it returns -1 when no
	 * line matches, which the tests use to assert a pair is absent.
	 */
	static double ratio(String file, String key) throws Exception {
		for (String line : read(file).split("\n"))
			if (line.startsWith(key + "\t"))
				return Double.parseDouble(line.split("\t")[1]);
		return -1;
	}

	@Test
	public void overlapWithoutArgument() throws Exception {
		// With 14 questions, heart failure gives (1/14)^3 / (1/14 · 1/14) = 1/14, and fever, in
		// two Texts but one General, gives (1/14)^3 / (2/14 · 1/14) = 1/28.
		run();
		// P(AB)^3 / (P(A) P(B)) over the 14 questions: heart failure once in each form
		assertEquals(1.0 / 14, ratio("data/conceptRatio2.txt", "Heart failure/heart failure"), 1e-9);
		// fever twice in Text, once in General
		assertEquals(1.0 / 28, ratio("data/conceptRatio2.txt", "Fever/fever"), 1e-9);
		// Pregnancy appears only in one question's Text, never in a General, so no line is written
		// for the pair.
		assertEquals(-1, ratio("data/conceptRatio2.txt", "Pregnancy/pregnancy"), 0);
		// The code-keyed line for heart failure carries the same 1/14 as its concept line.
		assertEquals(1.0 / 14, ratio("data/meshCodeRatio2.txt", "D006333/heart failure"), 1e-9);
		assertTrue(ratio("data/semRatio2.txt", "Disease or Syndrome/heart failure") > 0);
		assertTrue(ratio("data/wordRatio2.txt", "aspirin") > 0);
		assertTrue(new File("data/wordRatio2.txt.overlap").exists());
	}

	@Test
	public void splitquesCacheConStatSubobj() throws Exception {
		String[] lines = read("data/quesAll.txt").split("\r?\n");
		// 13 of the 14 questions are kept, each as a lowercased question line followed by its
		// keyword line; splitting on \r?\n accepts either line ending.
		assertEquals(26, lines.length);
		assertEquals("should aspirin be given to patients after a heart attack?", lines[2]);
		assertEquals("aspirin,heart attack", lines[3]);
		// The anemia question has an empty Keywords element and is the one left out.
		assertFalse(read("data/quesAll.txt").contains("anemia"));

		assertTrue(read("data/parsedQuestionsbestmapping3.txt").contains("\t\t\tCUI:\tC0018801"));
		HashMap<String, ArrayList<MmtxResult>> cache = ObjectUtil
				.readObjFile("data/CachedQuestionUMLSUseBestMapping.map");
		// The cache has as many entries as the XML has questions, keyed by the lowercased question
		// text.
		assertEquals(14, cache.size());
		assertEquals("heart failure", cache.get(lines[0]).get(2).getPhrase());

		assertTrue(read("data/conceptStats.txt").startsWith("map size:"));
		Set<String> codes = ObjectUtil.readObjFile("data/SemCodes.set");
		Set<String> types = ObjectUtil.readObjFile("data/semTypes.set");
		// SemCodes.set holds single codes, while semTypes.set holds comma-joined code
		// combinations.
		assertTrue(codes.contains("T109") && codes.contains("T121") && types.contains("T109,T121"));

		// a marker at column 0 is not read
		assertEquals("{1= what, 2= aspirin}", ObjectUtil.readObjFile("data/subs.map").toString());
		// Only sentence 1 has an object, so objs.map has the single key 1, and each value keeps
		// the space that follows the colon.
		assertEquals("{1= the best treatment}", ObjectUtil.readObjFile("data/objs.map").toString());
	}

	/**
	 * Splits the output at the "<head> Average: Precision\tRecall\tF1" header, where head is a
	 * mode number, and returns the next line of averages; if the header is absent, indexing [1]
	 * throws and the test fails.
	 */
	static String after(String out, String head) {
		return out.split(head + " Average: Precision\tRecall\tF1\r?\n")[1].split("\r?\n")[0];
	}

	@Test
	public void keycacheThenKey() throws Exception {
		String built = run("keycache");
		assertTrue(new File("data/candidatesStanford.map").exists());
		// mode 5 takes every MMTx phrase, so every keyword is found
		assertEquals("100.00%", after(built, "5").split("\t")[1]);
		String mode5 = read("c:\\data\\nlm\\quesAll.txt-questionkeywordsmode5.txt");
		assertTrue(mode5.contains("Total:13 and Skipped:1"));
		// ranked modes take one candidate per six, at most three: 6 candidates give 2, 1 matched
		assertTrue(read("c:\\data\\nlm\\quesAll.txt-questionkeywordsmode2.txt").startsWith(
				"Orginal Question:what is the best treatment for heart failure in elderly patients?\n"));
		// Two words are extracted and one of them matches, so precision is 1/2; one of the two
		// keywords is found, so recall is 1/2; F1 is then 2·0.5·0.5/(0.5+0.5) = 0.5.
		assertTrue(read("c:\\data\\nlm\\quesAll.txt-questionkeywordsmode2.txt").contains(
				"Extracted:\tfailure\n\tbest\n\r\n0.5\t0.5\t0.5\n"));

		// key is run against a copy of the question file named data/QuesAll.txt.
		FileUtils.copyFile(new File("data/quesAll.txt"), new File("data/QuesAll.txt"));
		String read = run("key");
		// Reading the cache that keycache built, key must print the same averages for each of the
		// four ranked and unranked modes.
		for (String mode : new String[] { "2", "3", "5", "6" })
			assertEquals(after(built, mode), after(read, mode));
	}

	@Test
	public void keywordSemanticTypesAndGroups() throws Exception {
		run("out3semttermsbykey");
		assertTrue(read("data/top3semtermsBykeys.txt").startsWith("Disease or Syndrome\t9.0\t"));

		// Each token is written on its own line with a tag: B- starts a group, I- continues it (as
		// in heart, then failure), and O lies outside any group.
		run("crfgroup");
		assertTrue(read("data/crftrainwithsemtype.txt").startsWith(
				"what O\nis O\nthe O\nbest B-NOUN\ntreatment B-Procedures\nfor O\nheart B-Disorders\nfailure I-Disorders\n"));
		// getgroup tags the question passed as its second argument; out is given as the failure
		// message.
		String out = run("getgroup", "Is warfarin better for stroke?");
		assertTrue(out, out.contains("warfarin B-Chemicals\n") && out.contains("stroke B-Disorders\n"));
	}
}
