/*
 * Builds a one-page corpus, its legal-span file and the topic files once for the class, indexes
 * them with TrecIndexer, and moves the index to where TrecEval looks for it. Spans are given as a
 * character offset and a length into the page, so the expected run lines follow from the lengths
 * of the head and paragraph strings.
 */
package search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static util.TestFiles.write;

import indexer.TrecIndexer;

import java.io.File;
import java.util.List;

import ml.KeywordExtractor;
import ml.KeywordModelFixture;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import util.StringValuePair;

/**
 * TrecEval's two modes over a legal-span index that TrecIndexer wrote, then AnswerGenerator's
 * passage rules on a section index.
 */
public class TrecEvalTest {
	static final String run = "Z:/corpora/GENOMIC_TREC_2007/test";
	static final String head = "<html><head><title>T</title></head><body>\n";
	static final String p1 = "<p>Aspirin lowers the risk of heart attack.</p>", p2 = "<p>The weather was cold.</p>";

	@BeforeClass
	public static void makeIndex() throws Exception {
		KeywordModelFixture.make();
		// Output left by an earlier run is deleted, so each class run starts from an empty corpus
		// folder.
		FileUtils.deleteDirectory(new File("Z:/corpora/GENOME_TREC_2006"));
		write("trecpages/1001.html", head + p1 + "\n" + p2 + "\n<h2>Heart</h2>\n<p>Heart attack pain.</p>\n</body></html>");
		// Each line is document, offset and length: the first paragraph starts right after the
		// head, and the second starts one newline after the end of the first.
		write("z:/corpora/GENOME_TREC_2006/orig/legalspans.txt", "1001\t" + head.length() + "\t" + p1.length() + "\n1001\t" + (head.length() + 1 + p1.length()) + "\t" + p2.length() + "\n");
		write("Z:/corpora/GENOMIC_TREC_2007/2007topics.txt", "<200>Does aspirin use in Oregon lower heart attack risk?\n");
		write("Z:/corpora/GENOME_TREC_2006/orig/2006topics_clean.txt", "<161>What is zyxin?\n");
		TrecIndexer.main(new String[] { "trecpages", "spans" });
		// The index written under trecindexwithsections is moved to TrecEval.trecIdxLoc so that
		// TrecEval finds it.
		new File("Z:/corpora/GENOME_TREC_2006/trecindexwithsections").renameTo(new File(TrecEval.trecIdxLoc));
	}

	@Test
	public void writesRankedPassagesOrOnlyQueries() throws Exception {
		// With no arguments, TrecEval writes one ranked run file for each topic year and for each
		// query type, 1 and 2.
		TrecEval.main(new String[0]);
		for (String type : new String[] { "1", "2" }) {
			List<?> lines = FileUtils.readLines(new File(run + "2007reweightonlegalSpanOr" + type + ".txt"));
			assertEquals(1, lines.size());
			String[] f = ((String) lines.get(0)).split("\t");
			// A run line holds topic, document, rank, score, offset, length and run tag; the score
			// is checked separately because its value depends on the weighting.
			assertArrayEquals(new String[] { "200", "1001", "1", "" + head.length(), "" + p1.length(), "UWMRun" },
					new String[] { f[0], f[1], f[2], f[4], f[5], f[6] });
			assertTrue(Double.parseDouble(f[3]) > 0);
			// the topic that matches nothing has no passage
			assertEquals(0, FileUtils.readLines(new File(run + "2006reweightonlegalSpanOr" + type + ".txt")).size());
		}
		// With "only queries", TrecEval writes each topic's query instead of passages; here that
		// is the lone term zyxin with a boost of 3.0.
		TrecEval.main(new String[] { "only", "queries" });
		String q = FileUtils.readFileToString(new File(run + "2006reweightonlegalSpanOrQues2.txt"));
		assertEquals("161\t(zyxin^3.0)\n", q);
	}

	@Test
	public void cutsSectionPassagesByPosesAndRanksThem() throws Exception {
		// Run without the spans argument, the indexer writes the section index that is opened
		// next.
		TrecIndexer.main(new String[] { "trecpages" });
		SearchIndex index = new SearchIndex("Z:/corpora/GENOME_TREC_2006/trecindexwithsections");
		KeywordExtractor kw = new KeywordExtractor();
		String question = "Does aspirin prevent heart attack?";
		kw.genQE(question);
		AnswerGenerator gen = new AnswerGenerator();
		gen.setKw(kw);
		// Two passages come back for topic 7, the first paragraph and the paragraph under the
		// Heart heading, with the higher score first.
		StringValuePair[] res = gen.getAnswer(index.getHits("content", "heart"), "7", "heart", question);
		assertEquals(2, res.length);
		assertTrue(res[0].getMI() > res[1].getMI());
		// The last paragraph starts after the head, both paragraphs with their newlines, and the
		// heading line.
		int at = (head + p1 + "\n" + p2 + "\n<h2>Heart</h2>\n").length();
		// The line contains the passage's own score, so the expected line is built from that
		// score.
		assertEquals("7\t1001\t1\t" + res[0].getMI() + "\t" + head.length() + "\t" + p1.length() + "\tUWMRun", res[0].getWord());
		assertTrue(res[1].getWord().startsWith("7\t1001\t2\t"));
		assertTrue(res[1].getWord().endsWith("\t" + at + "\t" + "<p>Heart attack pain.</p>".length() + "\tUWMRun"));
	}
}
