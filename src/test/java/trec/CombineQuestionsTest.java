/*
 * Runs CombineQuestions twice. With no arguments it gathers the questions in the topic files under
 * Z:/trecquestions into c:/data/trecallques.txt. With that file as its argument it prints the
 * total counts of sentences and questions and a count for each question word.
 */
package trec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static util.TestFiles.out;
import static util.TestFiles.write;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import util.TestFiles.Job;

public class CombineQuestionsTest {

	@Test
	public void gathersQuestionsThenCountsThem() throws Exception {
		FileUtils.deleteDirectory(new File("Z:/trecquestions"));
		new File("c:/data").mkdirs();
		write("Z:/trecquestions/2006.txt", "<top>\n<desc> Description:\nWhat is the role of PrnP in mad cow disease?\n"
				+ "<desc> Description:\nHow do BRCA1 mutations affect risk? Explain.\n</top>\n");
		write("Z:/trecquestions/2007.txt", "\t<q id = \"1.1\">\nWho discovered insulin?\n\t<q id = \"1.2\">\nOther\n");
		CombineQuestions.main(new String[0]);
		assertEquals(3, FileUtils.readLines(new File("c:/data/trecallques.txt")).size());

		String stats = out(new Job() {
			public void run() {
				CombineQuestions.main(new String[] { "c:/data/trecallques.txt" });
			}
		});
		// The sentence count is four because the BRCA1 description holds two sentences, one of
		// which is not a question.
		assertTrue(stats.contains("total sentences:4\ntotal questions:3\n"));
		assertTrue(stats.contains("what:1\nhow:1\n"));
		assertTrue(stats.contains("who:1\n"));
		assertTrue(stats.contains("Other:1\n"));
	}
}
