/*
 * Writes data/nlmqueswithkeyphrase.xml from QUESTIONS and then runs splitques, cache, conStat and
 * subobj in that order, each reading files that an earlier step wrote. Between steps, chain copies
 * the concept cache to the name conStat is run against, loads ComputeOverlap.semTypes from the set
 * conStat wrote, and writes the subject and object parse file that subobj reads. run and read are
 * shared with the test classes: run captures what a ComputeOverlap.main call prints, and read
 * loads a file as UTF-8.
 */
package ml;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import util.ObjectUtil;
import util.TestFiles;

/**
 * The annotated question XML (data/nlmqueswithkeyphrase.xml) and the commands that every later
 * ComputeOverlap command reads from, run in the tests' working directory as a user runs them.
 */
class OverlapFixture {
	/** Text|General|Keywords; one without keywords, one whose keywords are not in it. */
	static final String[] QUESTIONS = {
			"What is the best treatment for heart failure in elderly patients?|What is the treatment for heart failure?|heart failure,treatment",
			"Should aspirin be given to patients after a heart attack?|Does aspirin help after myocardial infarction?|aspirin,heart attack",
			"What dose of metformin is safe for type 2 diabetes with kidney disease?|What is the dose of metformin for diabetes?|metformin,type 2 diabetes,kidney",
			"How do you diagnose pulmonary embolism in pregnancy?|How is pulmonary embolism diagnosed?|pulmonary embolism,pregnancy",
			"Is ibuprofen better than acetaminophen for fever in children?|What treats fever in children?|ibuprofen,acetaminophen,fever",
			"What causes chest pain and shortness of breath in a young patient?|What causes chest pain?|chest pain,shortness of breath",
			"When should warfarin be started for atrial fibrillation?|Should warfarin be used in atrial fibrillation?|warfarin,atrial fibrillation",
			"What antibiotics treat pneumonia in infants?|Which antibiotic for pneumonia?|antibiotics,pneumonia",
			"Does high cholesterol cause coronary artery disease?|Is cholesterol a cause of coronary heart disease?|cholesterol,coronary artery disease",
			"What is the treatment of migraine headache with nausea and vomiting?|How is migraine treated?|migraine,nausea,vomiting",
			"Which test confirms tuberculosis in a patient with cough and fever?|How is tuberculosis diagnosed?|tuberculosis,cough",
			"How is depression with anxiety and insomnia treated?|What is the therapy for depression?|depression,anxiety,insomnia",
			"What is the diagnosis of anemia with fatigue?|How is anemia diagnosed?|",
			"Is there a cure for osteoporosis?|Is there a cure for osteoporosis?|bone density scan" };

	/**
	 * Passes args straight to ComputeOverlap.main, as a command line would, and returns everything
	 * it printed.
	 */
	static String run(final String... args) throws Exception {
		return TestFiles.out(new TestFiles.Job() {
			public void run() {
				ComputeOverlap.main(args);
			}
		});
	}

	static String read(String path) throws IOException {
		return FileUtils.readFileToString(new File(path), "UTF-8");
	}

	/** splitques, cache, conStat (over the cache's concepts) and subobj. */
	static void chain() throws Exception {
		// One Cat element comes first, then one Question element per QUESTIONS entry.
		StringBuilder xml = new StringBuilder("<Questions><Cat>treatment</Cat>\n");
		for (String q : QUESTIONS) {
			// The limit -1 keeps a trailing empty field, so "a|b|" gives three fields and f[2] is
			// "" for the question without keywords; the default limit would drop that field and
			// f[2] would throw.
			String[] f = q.split("\\|", -1);
			xml.append("<Question><Text>" + f[0] + "</Text><General>" + f[1] + "</General><Keywords>"
					+ f[2] + "</Keywords><Categories>treatment</Categories><Purpose/></Question>\n");
		}
		TestFiles.write("data/nlmqueswithkeyphrase.xml", xml + "</Questions>");
		run("splitques");
		run("cache");
		// conStat is run against this copy of the best-mapping concept cache, under the name
		// CachedQuestionUMLSConcepts.map.
		FileUtils.copyFile(new File("data/CachedQuestionUMLSUseBestMappingConcepts.map"),
				new File("data/CachedQuestionUMLSConcepts.map"));
		run("conStat");
		// a user starts a new JVM, whose ComputeOverlap reads the set conStat wrote
		ComputeOverlap.semTypes = ObjectUtil.readObjFile("data/SemCodes.set");
		// Sentence 2 has a subject but no object, and the last Subject line starts at column 0, so
		// it is not read.
		TestFiles.write("c:\\data\\questions\\mini\\allsubobj.txt", "Sentence #1:\n"
				+ "  Subject (phrase): what\n  Object (phrase): the best treatment\n"
				+ "Sentence #2:\n  Subject (phrase): aspirin\nSubject (phrase): col0\n");
		// subobj writes data/subs.map and data/objs.map, keyed by sentence number.
		run("subobj");
	}
}
