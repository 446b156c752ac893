/*
 * Runs the main methods of KeywordExtractor, QuestionEnum and TestMalletCRF with System.in
 * replaced, capturing their output through TestFiles.out and checking the printed text. The class
 * setup writes data/SemCodes.set and data/idflensem.model and sets KeywordExtractor.model before
 * any test runs. The CRF test builds its own ten train and test files from instances that
 * ComputeOverlap generates, then trains, and then tags questions with the saved model.
 */
package ml;

import static org.junit.Assert.assertTrue;
import static util.TestFiles.out;
import static util.TestFiles.write;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import parser.MMTXWrapper;
import parser.UMLSConcept;
import util.TestFiles.Job;

/**
 * The keyword layer's programs, started as their README commands start them.
 */
public class KeywordJobsTest {

	@BeforeClass
	public static void model() throws Exception {
		KeywordModelFixture.make();
	}

	@Test
	public void keywordExtractorReadsQuestionsUntilAnEmptyLine() throws Exception {
		// The argument question is handled first, and then stdin is read until the empty line, so
		// the third question is never printed.
		System.setIn(new ByteArrayInputStream("How is high blood pressure treated?\n\nWhat is fever?\n".getBytes()));
		String printed = out(new Job() {
			public void run() {
				KeywordExtractor.main(new String[] { "Does aspirin prevent heart attack?" });
			}
		});
		// The nostop line joins the question's non-stop words with AND.
		assertTrue(printed.contains("ques:Does aspirin prevent heart attack?\nnostop:(aspirin AND prevent AND heart AND attack)\n"));
		assertTrue(printed.contains("\"acetylsalicylic acid\""));
		assertTrue(printed.contains("ques:How is high blood pressure treated?\n"));
		assertTrue(printed.contains("\"Hypertensive disease\""));
		assertTrue(!printed.contains("What is fever?"));
	}

	@Test
	public void questionEnumCountsWordsPerQuestion() throws Exception {
		// Four question and keyword pairs, with a blank line after the second; only the last
		// printed line is checked.
		write("data/quesAll.txt", "Does aspirin prevent heart attack?\naspirin\nIs this rash bad?\n\n"
				+ "What causes fever?\nfever\nHow is asthma treated?\nasthma\n");
		String printed = out(new Job() {
			public void run() {
				QuestionEnum.main(new String[0]);
			}
		});
		assertTrue(printed.endsWith("4.0:3\n"));
	}

	@Test
	public void malletCrfTrainsTenFoldsThenTagsQuestions() throws Exception {
		KeywordMLOption option = new KeywordMLOption();
		option.setUsePOS(true);
		// This is the option layout that genCRFInput and TestMalletCRF use, with POS on and
		// subject and object features off.
		option.setOption(true, true, true, true, false);
		StringWriter lines = new StringWriter();
		PrintWriter pw = new PrintWriter(lines);
		String[][] qs = { { "Does aspirin prevent heart attack?", "aspirin" }, { "What causes fever in children?", "fever" },
				{ "How is asthma treated?", "asthma" }, { "Can aspirin cause bleeding?", "aspirin" } };
		for (String[] q : qs) {
			HashMap<String, UMLSConcept> concepts = new HashMap<String, UMLSConcept>();
			// Writes one question's tokens as CRF lines to pw; the blank line printed after each
			// question separates the sequences.
			ComputeOverlap.populateMalletCRFInstances(ComputeOverlap.generateKeywordsTansposedInstances(1, option),
					new ArrayList<String>(Arrays.asList(q[1])), q[0], new MMTXWrapper().getMappedWords(q[0], concepts),
					concepts, null, null, pw, option);
			pw.println();
		}
		pw.flush();
		// Every fold trains and tests on the same four sequences, so each fold, and the average,
		// scores 100%.
		for (int i = 0; i < 10; i++) {
			write("train" + i + "CRF.txt", lines.toString());
			write("test" + i + "CRF.txt", lines.toString());
		}
		String printed = out(new Job() {
			public void run() {
				TestMalletCRF.main(new String[0]);
			}
		});
		assertTrue(printed, printed.contains("folder 9 label y P 1 R 1 F1 1\n"));
		assertTrue(printed, printed.contains("Average: Precision\tRecall\tF1\n100.00%\t100.00%\t100.00%\n"));

		System.setIn(new ByteArrayInputStream("How is asthma treated?\nIs fever bad?\n\n".getBytes()));
		printed = out(new Job() {
			public void run() {
				// This run follows the training so that train0.crf exists; it tags the argument
				// question and then each stdin line up to the empty one, printing the extracted
				// keywords in brackets.
				TestMalletCRF.main(new String[] { "train0.crf", "Does aspirin help?" });
			}
		});
		assertTrue(printed, printed.contains("[aspirin]\n"));
		assertTrue(printed.contains("[asthma]\n"));
		assertTrue(printed.contains("[fever]\n"));
	}
}
