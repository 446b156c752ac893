/*
 * Runs QuestionEnum and ComputeOverlap commands through OverlapFixture once its chain setup has
 * run for the class, then checks the files and printed output each one leaves. The commands cover
 * question folds, keyword models and their evaluation, CRF input and fold files, CRF scoring, and
 * token statistics from an annotation file.
 */
package ml;

import static ml.OverlapFixture.read;
import static ml.OverlapFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import util.TestFiles;

/** The keyword model, CRF and statistics commands, each started as a user starts it. */
public class ComputeOverlapModelsTest {
	@BeforeClass
	public static void chain() throws Exception {
		OverlapFixture.chain();
	}

	@Test
	public void foldsTrainkeywordEvallg() throws Exception {
		// record n goes to fold n % 10; the record whose keywords are not in it is left out
		QuestionEnum.main(new String[] { "split" });
		// Lines may end in \r\n, so the split takes an optional carriage return.
		String[] test1 = read("data/test1.txt").split("\r?\n");
		assertEquals(4, test1.length);
		assertEquals("should aspirin be given to patients after a heart attack?", test1[0]);
		assertEquals("how is depression with anxiety and insomnia treated?", test1[2]);
		assertEquals(20, read("data/train1.txt").split("\r?\n").length);

		run("trainkeyword");
		assertTrue(new File("data/train9.txt.lg").exists());
		assertTrue(read("data/train0.txt.arff").contains("@attribute POS numeric\n@attribute T023"));
		String out = run("evallg");
		assertTrue(out, out.contains("Average: Precision\tRecall\tF1"));
		assertTrue(read("data/test1.txt.testout.txt").contains("micro:"));
		assertTrue(read("data/test1.txt.testout.txt").contains("Total:2 and Skipped:0"));
	}

	@Test
	public void crfTenfolderSplit() throws Exception {
		String out = run("crf");
		assertTrue(out, out.contains("key amount:28\n"));
		String[] crf = read("data/quesAllCRF.txt").split("\n", 7);
		assertTrue(crf[2], crf[2].matches("len13 pos0\\.\\d idf\\d\\.\\d POST1 T047 y"));
		assertEquals("", crf[5]);

		StringBuilder set = new StringBuilder();
		// Twelve two-line sequences, q_i and w_i, so fold i takes sequences i and i + 10 when they
		// exist.
		for (int i = 0; i < 12; i++)
			set.append("q" + i + " O\nw" + i + " y\n\n");
		TestFiles.write("C:/Robin/data/crftrainset.txt", set.toString());
		new File("c:/robin/data").mkdirs();
		run("tenfolder");
		// Fold 1's test file holds sequences 1 and 11, with \r\n line ends.
		assertEquals("q1 O\r\nw1 y\r\n\r\nq11 O\r\nw11 y\r\n\r\n", read("c:/robin/data/citationtest1.txt"));
		String train1 = read("c:/robin/data/citationtrain1.txt");
		assertTrue(train1.contains("q0 O") && train1.contains("q10 O") && !train1.contains("1 O"));

		// split divides the same twelve sequences between a train file and a test file.
		run("split");
		String both = read("C:/Robin/data/sptrainques") + read("C:/Robin/data/sptestques");
		// The same first and last position means no q_i line is written twice across the two
		// files.
		for (int i = 0; i < 12; i++)
			assertEquals(both.indexOf("q" + i + " O\r\n"), both.lastIndexOf("q" + i + " O\r\n"));
	}

	@Test
	public void crfevalScoresEachQuestionAndAll() throws Exception {
		TestFiles.write("C:/software/CRF++-0.50/testresult.txt", "a\tyes\tyes\nb\tno\tno\n"
				+ "c\tyes\tyes\nd\tyes\tyes\ne\tno\tyes\n\nf\tyes\tno\ng\tno\tno\nh\tyes\tyes\n");
		// Column 2 is the gold label and column 3 the prediction; F1 is the mean of the
		// per-question F1s 6/7 and 2/3, giving 76.19%, not the F1 of the mean precision and
		// recall, which would be 80.77%.
		String out = run("crfeval");
		// per question p 3/4 and 1, r 1 and 1/2; over all 4 of 5 predicted and assigned
		assertTrue(out, out.contains("87.50%\t75.00%\t76.19%"));
		assertTrue(out, out.contains("80.00%\t80.00%\t80.00%"));
	}

	@Test
	public void caclCountsTokensPerRecordType() throws Exception {
		TestFiles.write("c:\\software\\annotation.txt", "DISCOURSE|1|0|1|a|What is the best\n"
				+ "NONDISCOURSE|1|2|3|b|for heart failure|in patients\nNONDISCOURSE|2|0|1|a|to the\n"
				+ "next line\nOTHER|3|0|5|c|odd type\nDISCOURSE|4|0|5|c|how do you diagnose it\n");
		// DISCOURSE texts have 4 and 5 words, averaging 4.5; the NONDISCOURSE texts become "for
		// heart failurein patients" (4) and "to thenext line" (3), averaging 3.5; the OTHER line
		// is reported with its type and text.
		String out = run("cacl");
		assertTrue(out, out.contains("wrong line:OTHER|odd type\ndiscourse:2\navg:4.5\t"));
		// extra fields and continuation lines are joined without a separator
		assertTrue(out, out.contains("non-discourse:2\navg:3.5\t"));
	}
}
