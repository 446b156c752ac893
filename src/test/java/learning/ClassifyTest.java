/*
 * Writes five questions with two categories to an XML file, trains one SMO model per class through
 * Classify, and rebuilds each class's Instances header and name map the way
 * ComputeOverlap.eval100question does. Two unseen questions must each get only their expected
 * class. The Treatment header, written out as ARFF, must declare a yes/no class attribute.
 */
package learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import weka.classifiers.functions.SMO;
import weka.core.Instances;

public class ClassifyTest {
	/**
	 * One Question element with only Text and Categories filled; General and Purpose are empty and
	 * Keywords holds x.
	 */
	static String q(String text, String cats) {
		return "<Question><Text>" + text + "</Text><General/><Keywords>x</Keywords><Categories>"
				+ cats + "</Categories><Purpose/></Question>";
	}

	@Test
	public void trainsAndClassifiesAsComputeOverlapDoes() throws Exception {
		File dir = new File("target/test-work/classify");
		dir.mkdirs();
		File xml = new File(dir, "questions.xml");
		// The last question carries two categories separated by "; ", so it counts as an example
		// for both classes.
		FileUtils.writeStringToFile(xml, "<Questions><Cat>Treatment</Cat><Cat>Diagnosis</Cat>"
				+ q("What is the treatment of asthma?", "Treatment")
				+ q("Which drug treats a migraine?", "Treatment")
				+ q("How is diabetes diagnosed?", "Diagnosis")
				+ q("What test diagnoses anemia?", "Diagnosis")
				+ q("What is the treatment and the test for gout?", "Treatment; Diagnosis")
				+ "</Questions>", "UTF-8");
		Classify classify = new Classify();
		classify.init(xml.getPath());
		String[] classes = { "Treatment", "Diagnosis" };
		HashMap<String, SMO> models = classify.getModels(classes);

		// as ComputeOverlap.eval100question prepares them
		HashMap<String, HashMap<String, Integer>> name2id = new HashMap<String, HashMap<String, Integer>>();
		HashMap<String, Instances> sources = new HashMap<String, Instances>();
		// Each class gets its own empty name-to-index map and an Instances built from the
		// attribute names its model reports at [0][1].
		for (String key : models.keySet()) {
			HashMap<String, Integer> n2id = new HashMap<String, Integer>();
			name2id.put(key, n2id);
			sources.put(key, Classify.generateInstances(models.get(key).attributeNames()[0][1], n2id));
		}
		assertArrayEquals(new String[] { "Treatment" }, classify.classifyQuestion(
				"the best treatment of asthma", classes, models, sources, name2id));
		assertArrayEquals(new String[] { "Diagnosis" }, classify.classifyQuestion(
				"which test diagnoses diabetes", classes, models, sources, name2id));

		File arff = new File(dir, "format.arff");
		Classify.outputInstancesToFile(sources.get("Treatment"), arff.getPath());
		assertTrue(FileUtils.readFileToString(arff, "UTF-8").contains("@attribute Class {yes,no}"));
	}
}
