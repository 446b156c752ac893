/*
 * Runs ComputeOverlap's part 2 commands in this JVM against nine questions written to three XML
 * files, after part 1's commands have built the question split, the UMLS caches and the semantic
 * code set once for the class. Several tests train a Weka model themselves with keywordSet and
 * model, save it under the file name a command loads, then run that command and check its report.
 * All tests share the data and c:/data trees, so within a test one command can read what an
 * earlier one wrote. The last two tests check the ObjectUtil helpers the commands use.
 */
package ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static util.TestFiles.out;
import static util.TestFiles.write;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.junit.BeforeClass;
import org.junit.Test;

import parser.MMTXWrapper;
import parser.MmtxResult;
import parser.UMLSConcept;
import util.ObjectUtil;
import util.StringUtil;
import weka.classifiers.Classifier;
import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.functions.Logistic;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ArffLoader;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Remove;

/** ComputeOverlap's part 2 commands, run as a user runs them, in the surefire working directory. */
public class ComputeOverlapPart2Test {
	/**
	 * The last row's General is the same as its Text, and its category, other, is not one of the
	 * four Cat entries written in questions().
	 */
	static final String[][] QS = { // Text, General, Keywords, Categories
			{ "what is the best treatment for heart failure in elderly patients with diabetes?", "treatment of heart failure", "heart failure", "treatment" },
			{ "should aspirin be given to patients with chest pain after a heart attack?", "aspirin after heart attack", "aspirin", "treatment;prevention" },
			{ "what causes atrial fibrillation in young patients with fever?", "cause of atrial fibrillation", "atrial fibrillation", "etiology" },
			{ "how is asthma diagnosed in infants with cough and fever?", "diagnosis of asthma", "asthma", "diagnosis" },
			{ "what antibiotics treat pneumonia in children with cough and fever?", "antibiotics for pneumonia", "pneumonia", "treatment" },
			{ "what causes anemia and bleeding in patients with fatigue?", "cause of anemia", "anemia", "etiology" },
			{ "does metformin help diabetes in patients with kidney disease?", "metformin for diabetes", "metformin", "treatment" },
			{ "which vaccine prevents influenza in elderly patients with asthma?", "vaccine for influenza", "vaccine", "prevention" },
			{ "what is the weather like today?", "what is the weather like today?", "weather", "other" } };

	/**
	 * main runs in this JVM, so static fields a test sets, such as semTypes and
	 * KeywordExtractor.model, are what the command sees.
	 */
	static void run(String... args) {
		ComputeOverlap.main(args);
	}

	static String read(String file) throws Exception {
		return FileUtils.readFileToString(new File(file), "UTF-8");
	}

	/**
	 * part is a regex; with limit -1 trailing empty parts are kept, so for example
	 * "a\tok\tb\tok\t" split on "\tok\t" gives three parts and a count of 2.
	 */
	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@BeforeClass
	public static void questions() throws Exception {
		// The same question set goes under the three file names the commands read.
		StringBuilder x = new StringBuilder("<Questions><Cat>treatment</Cat><Cat>diagnosis</Cat><Cat>etiology</Cat><Cat>prevention</Cat>\n");
		for (String[] q : QS)
			x.append("<Question><Text>" + q[0] + "</Text><General>" + q[1] + "</General><Keywords>" + q[2]
					+ "</Keywords><Categories>" + q[3] + "</Categories><Purpose>p</Purpose></Question>\n");
		for (String f : new String[] { "nlmqueswithkeyphrase", "nlmqueswithpurpose", "nlmallposconcept" })
			write("data/" + f + ".xml", x + "</Questions>");
		// part 1's commands: the question file, the UMLS caches, the semantic code set
		run("splitques");
		// The best-mapping concept cache is copied to the plain CachedQuestionUMLSConcepts name,
		// so readers of either name get the same concepts.
		run("cache");
		FileUtils.copyFile(new File("data/CachedQuestionUMLSUseBestMappingConcepts.map"), new File("data/CachedQuestionUMLSConcepts.map"));
		run("conStat");
		// read when the class loads, in a run of its own
		ComputeOverlap.semTypes = ObjectUtil.readObjFile("data/SemCodes.set");
		// Question 1's subject phrase, which rand100 prints after that question; objs.map is
		// written as an empty map.
		HashMap<Integer, String> subs = new HashMap<Integer, String>();
		subs.put(1, "the best treatment");
		ObjectUtil.outputObj2File(subs, "data/subs.map");
		ObjectUtil.outputObj2File(new HashMap<Integer, String>(), "data/objs.map");
		// Output directories under c:/ that later commands write into.
		new File("C:/data/nlm/models").mkdirs();
		new File("c:/data/nlm").mkdirs();
		new File("c:/data/alexQuestion").mkdirs();
	}

	/**
	 * The questions' mapped phrases in o's layout, idf over the question's largest, pos over the last,
	 * labelled by the keywords (or, with all, each one a keyword).
	 */
	static Instances keywordSet(KeywordMLOption o, boolean all) {
		Instances data = ComputeOverlap.generateKeywordsTansposedInstances(1, o);
		HashMap<String, ArrayList<MmtxResult>> res = ObjectUtil.readObjFile("data/CachedQuestionUMLSUseBestMapping.map");
		HashMap<String, UMLSConcept> cons = ObjectUtil.readObjFile("data/CachedQuestionUMLSUseBestMappingConcepts.map");
		ComputeOverlap.initIdf();
		for (String[] q : QS) {
			ArrayList<Instance> insts = new ArrayList<Instance>();
			double max = 0;
			int pos = 0;
			// Phrases with no mapping are skipped, so a question whose phrases are all unmapped
			// adds no instances.
			for (MmtxResult r : res.get(q[0]))
				if (!r.getMappings().isEmpty()) {
					String str = MMTXWrapper.normalize(r.getPhrase());
					double idf = ComputeOverlap.getIdf(str, ComputeOverlap.medlineIdf);
					max = Math.max(max, idf);
					pos = q[0].indexOf(r.getPhrase());
					// With all, the whole question text is the single keyword passed to
					// addInstance; otherwise the question's Keywords value is.
					ComputeOverlap.addInstance(data, new ArrayList<String>(Arrays.asList(q[all ? 0 : 2])), cons, insts, pos,
							r.getPhrase(), str, idf, r.getPosType(), r.getMappings().get(0), o);
				}
			// Scaling happens only after a question's last phrase, because max and pos are known
			// only then; for example idfs 2.0 and 4.0 become 0.5 and 1.0.
			for (Instance i : insts) {
				i.setValue(0, i.value(0) / max);
				i.setValue(2, i.value(2) / pos);
				data.add(i);
			}
		}
		return data;
	}

	/**
	 * Trains cl on data and serialises it to file for a command to load; the trained object is
	 * also returned for direct checks.
	 */
	static Classifier model(Classifier cl, Instances data, String file) throws Exception {
		cl.buildClassifier(data);
		ObjectUtil.outputObj2File(cl, file);
		return cl;
	}

	/**
	 * Weka's Remove takes 1-based indices, so "2" drops the second attribute; setInputFormat must
	 * come before useFilter.
	 */
	static Instances remove(Instances data, String range) throws Exception {
		Remove r = new Remove();
		r.setAttributeIndices(range);
		r.setInputFormat(data);
		return Filter.useFilter(data, r);
	}

	@Test
	public void trainThenTest() throws Exception {
		run(); // part 1: the ratio maps, under their ...Ratio2.txt names
		// Each of the four ratio maps, in its three variants, is copied from the name part 1 wrote
		// to the name train reads.
		for (String m : new String[] { "concept", "meshCode", "sem", "word" })
			for (String s : new String[] { ".overlap", ".1", ".2" })
				FileUtils.copyFile(new File("data/" + m + "Ratio2.txt" + s), new File("data/" + m + "Ratio.txt" + s));
		run("train");
		ArffLoader l = new ArffLoader();
		l.setFile(new File("data/keywordtraningsetAllwords.arff"));
		Instances words = l.getDataSet();
		// train should produce one instance for each word token, as wdpat finds them, in the first
		// eight questions' texts.
		int n = 0;
		for (int i = 0; i < 8; i++) // the weather question's General is its Text
			n += StringUtil.getWordsByPattern(QS[i][0]).length;
		assertEquals(n, words.numInstances());
		// The class is attribute 4; the NaiveBayes is trained without the second attribute and
		// saved under the name test loads.
		words.setClassIndex(4);
		model(new NaiveBayes(), remove(words, "2"), "data/bayestmodeforO2Gnolift.model");
		run("test");
		String res = read("data/classifytextusemodel.txt");
		// Eight question blocks are expected out of the nine questions.
		assertEquals(8, count(res, "Orginal Question:"));
		assertTrue(res, res.matches("(?s).*\nprecision:0\\.\\d+\\s*"));
		// precision is the picked tokens that are in the General question over the picked tokens
		double sum = 0;
		// The part before the first header has no ok or wrong and adds 0; a block with 3 ok and 1
		// wrong adds 0.75, and the mean over 8 must match the printed double exactly.
		for (String q : res.split("Orginal Question:")) {
			int ok = count(q, "\tok\t"), picked = ok + count(q, "\twrong\t");
			sum += picked == 0 ? 0 : (double) ok / picked;
		}
		assertTrue(res, res.endsWith("\nprecision:" + sum / 8 + "\n"));
	}

	/**
	 * ARFF text with seven numeric attributes and a yes/no class, where rows 0 to yes - 1 are the
	 * positives; arff(0, 0) gives the header alone.
	 */
	static String arff(int yes, int no) {
		StringBuilder s = new StringBuilder("@relation k\n");
		for (String a : "idf len pos POS issub isobj T047".split(" "))
			s.append("@attribute " + a + " numeric\n");
		s.append("@attribute Class {yes,no}\n@data\n");
		// Positives get idf 0.6 to 0.9 and negatives 0.1 to 0.5, so idf alone separates the
		// classes; len cycles 5 to 11, pos over thirds, POS alternates 1 and 8, issub is 1 on
		// every fifth row, and T047 is 1 for all positives and every fourth row.
		for (int i = 0; i < yes + no; i++)
			s.append((i < yes ? 0.6 + i % 4 / 10.0 : 0.1 + i % 5 / 10.0) + "," + (5 + i % 7) + "," + i % 3 / 3.0 + ","
					+ (i % 2 == 0 ? 1 : 8) + "," + (i % 5 == 0 ? 1 : 0) + ",0," + (i < yes || i % 4 == 0 ? 1 : 0)
					+ (i < yes ? ",yes\n" : ",no\n"));
		return s.toString();
	}

	@Test(timeout = 60000)
	public void randAndRandoutAndLogistic() throws Exception {
		write("data/keywordtrainsetWithpartofspeech.arff", arff(12, 30));
		run("rand");
		String res = read("data/ExpKWWithPValallwordBestMap124semcodesPartOfSpeech2.txt");
		assertEquals(40, count(res, "Precision\tRecall\tF1\n"));
		assertEquals(3, count(res, "p-value:"));
		assertTrue(res.contains("---ONLY POS"));
		// the scores are the keyword class's: half the keywords (POS 1) are told from the rest
		StringBuilder a = new StringBuilder(arff(0, 0));
		// All attributes are 0 except POS and the class: rows 0 to 5 are POS 1 yes, 6 to 11 POS 0
		// yes and 12 to 23 POS 0 no, which gives precision 6/6 = 100%, recall 6/12 = 50% and F1
		// 1/1.5 = 66.67%.
		for (int i = 0; i < 24; i++)
			a.append("0,0,0," + (i < 6 ? 1 : 0) + ",0,0,0," + (i < 12 ? "yes\n" : "no\n"));
		write("data/keywordtrainsetWithpartofspeech.arff", a.toString());
		run("rand");
		res = read("data/ExpKWWithPValallwordBestMap124semcodesPartOfSpeech2.txt");
		assertEquals(res, 40, count(res, "\n\t100.00%\t50.00%\t66.67%\n"));

		// arff(12, 8) gives 12 keywords and 8 others, so even.arff keeps all 20 rows.
		write("data/keywordtraningsetwithUMLStypesTransposedBestMap124semcodesWithSubObjPOSTrain.arff", arff(12, 8));
		run("randout", "even"); // fewer negatives than keywords: all of them
		ArffLoader l = new ArffLoader();
		l.setFile(new File("data/even.arff"));
		Instances even = l.getDataSet();
		assertEquals(20, even.numInstances());

		// Index 7 is Class, the eighth attribute after the seven numeric ones.
		even.setClassIndex(7);
		Logistic lg = (Logistic) model(new Logistic(), even, "data/\\models\\logesticmodeforKW124semcodesubobj.model");
		// out captures what the command prints; its first two lines must be the first coefficients
		// of rows 0 and 1 of the model trained here, so logistic has to load this same file.
		String printed = out(() -> run("logistic"));
		assertTrue(printed.startsWith(lg.coefficients()[0][0] + "\n" + lg.coefficients()[1][0] + "\n"));
		assertTrue(printed.contains(lg.globalInfo()));
	}

	@Test(timeout = 60000)
	public void evalThenGenrandkeys() throws Exception {
		run("crf"); // part 1: the CRF input
		// MALLET's SimpleTagger trains a CRF on the file crf wrote and saves it under
		// C:/data/nlm/models, created in questions().
		cc.mallet.fst.SimpleTagger.main(new String[] { "--train", "true", "--model-file", "C:/data/nlm/models/trainquestion", "data/quesAllCRF.txt" });
		KeywordMLOption o = new KeywordMLOption();
		o.setOption(true, true, false, true, false);
		o.setUsePOS(true);
		// eval's report, read after each of the two runs.
		String file = "c:\\data\\nlm\\questionkeywordsbestmappingUMLS124semcodesLogisticWithOutIDFusetrainsetNosampleWithCRFOnlyDiff.txt";
		// a model taking every phrase: it stops once it has the keyword, so the idf cut-off
		// ranks phrases it scaled beside phrases it did not
		model(new Logistic(), keywordSet(o, true), "data/\\randouttrainNosample.model");
		run("eval");
		String res = read(file);
		assertTrue(res, res.contains("Question:" + QS[0][0] + "\n"));
		assertTrue(res.contains("By IDF:\n\theart failure\n"));

		// Retrained on the Keywords labels under the same file name, so the second eval loads this
		// model.
		model(new Logistic(), keywordSet(o, false), "data/\\randouttrainNosample.model");
		run("eval");
		res = read(file);
		// the question without a mapped phrase is scored too
		assertEquals(9, count(res, "\nPrecision:"));
		assertTrue(res.contains("\nmicrocrf:"));
		assertTrue(res.contains("\nTotal:9 and Skipped:0"));
		int written = count(res, "Orginal Question:");
		assertTrue(res, written < 9); // a question the model and the CRF agree on is left out

		run("genrandkeys"); // 200 asked, fewer there: all of them
		String keys = read("c:/data/nlm/200randquestionwithkeywords.txt");
		// The lookahead splits before each line that starts with digits and a tab, so each entry
		// keeps its number, and the entry count must equal the blocks eval wrote.
		assertEquals(written, keys.split("\n(?=\\d+\t)").length);
	}

	@Test(timeout = 60000)
	public void rand100AndRand10() throws Exception {
		// rand100 numbers all nine questions from 1 and prints question 1's subject phrase from
		// subs.map.
		run("rand100");
		String all = read("data/allques3.txt");
		assertEquals(9, count(all, "Question #"));
		assertTrue(all.startsWith("Question #1:" + QS[0][0] + "\nsubject phrase:the best treatment\n"));

		// A new index (create set to true) of four sentences in the stored, tokenized field
		// sentence.
		IndexWriter w = new IndexWriter("C:\\data\\index\\ParsedMedlineSentences", new StandardAnalyzer(), true);
		for (String s : new String[] { "Aspirin lowers the risk of another heart attack.", "Acetylsalicylic acid after infarction.",
				"Pneumonia in children is treated with antibiotics.", "Anemia causes fatigue." }) {
			Document d = new Document();
			d.add(new Field("sentence", s, Field.Store.YES, Field.Index.TOKENIZED));
			w.addDocument(d);
		}
		w.close();
		KeywordMLOption o = new KeywordMLOption();
		o.usesubobj = false;
		// A NaiveBayes trained on the Keywords labels with usesubobj off, saved under the name
		// rand10 loads.
		model(new NaiveBayes(), keywordSet(o, false), "data/\\models\\bayestmodeforKW124semcode.model");
		run("rand10");
		String res = read("data/10randquesKWExpansion.txt");
		assertEquals(9, count(res, "Question #")); // 50 asked, 9 there
		assertEquals(16, count(res, "\nresults:"));
		assertTrue(res.contains("Question #9:what is the weather like today?\n-----"));
		assertTrue(res.contains("hit #0:\t"));
	}

	@Test(timeout = 60000)
	public void gen5000() throws Exception {
		// Neither an old NEJM index nor an earlier selection file is left for gen5000 to find.
		FileUtils.deleteDirectory(new File("z:/nejmDiagest/index"));
		new File("data/selected50ques.obj").delete();
		// One NEJM page of three paragraphs, which NEJMIndexer writes into z:/nejmDiagest/index.
		write("Z:/nejmDiagest/a.html", "http://nejm.org/1\n<HTML><HEAD><TITLE>NEJM--Therapy</TITLE></HEAD><BODY>\n"
				+ "<p>Beta blockers help.</p><p>Aspirin lowers the risk of another heart attack.</p><p>Pneumonia is treated with antibiotics.</p>\n</BODY></HTML>\n");
		indexer.NEJMIndexer.main(new String[0]);
		run("gen5000");
		ArrayList<String> sel = ObjectUtil.readObjFile("data/selected50ques.obj");
		assertEquals(10, sel.size()); // 5 of treatment's 4, 4 of each other category's 2 or 1: all of them
		String res = read("data/nejmsens.txt");
		assertEquals(10, count(res, "---Question:"));
		// The aspirin question's keywords line is followed by the page sentence that contains
		// Aspirin.
		assertTrue(res.contains("\tkeys:aspirin\nAspirin lowers the risk of another heart attack.\n"));
	}

	@Test
	public void classes100() throws Exception {
		KeywordMLOption o = new KeywordMLOption();
		o.setOption(true, true, false, true, false);
		// KeywordExtractor.model is set directly, so the 100 command uses this model here; the
		// same model is also saved to data/idflensem.model.
		KeywordExtractor.model = (Logistic) model(new Logistic(), keywordSet(o, false), "data/idflensem.model");
		// Gold lines are question, categories and keywords separated by tabs, with several values
		// joined by commas.
		String gold = "What causes anemia in women?\tetiology\tanemia\nShould aspirin be given after a heart attack?\ttreatment,prevention\taspirin,heart attack\n";
		write("c:/data/alexQuestion/50.txt", gold);
		run("100");
		// The greedy (?s).* drops everything up to the last tab before Precision, leaving only the
		// score summary.
		String scores = read("c:/data/alexQuestion/classkeywords50.txt").replaceAll("(?s).*\tPrecision", "");
		// lines without gold fields are classified, not scored
		write("c:/data/alexQuestion/50.txt", "Does metformin help diabetes?\n\n" + gold + "what causes fever?\tetiology\n");
		run("100");
		String all = read("c:/data/alexQuestion/classkeywords50.txt");
		// The unscored question is still classified and written in lower case.
		assertTrue(all.contains("does metformin help diabetes?\t"));
		// The summary must not change, so the blank line, the line with no fields and the line
		// with categories but no keywords leave the scores as they were.
		assertTrue(scores, all.endsWith(scores));
		assertTrue(scores.contains("\nCat:\t"));
	}

	@Test(timeout = 60000)
	public void reports() throws Exception {
		String nlm = "c:\\data\\nlm\\";
		// Each map holds three code/word ratios; semRatio is keyed by type names and the other
		// three by codes.
		for (String m : new String[] { "conceptRatio", "wordRatio", "semRatio", "meshCodeRatio" })
			for (String s : new String[] { ".1", ".2", ".overlap" }) {
				HashMap<String, Double> map = new HashMap<String, Double>();
				String[] k = m.equals("semRatio") ? new String[] { "Organism Function", "Disease or Syndrome" } : new String[] { "D011247", "D001249" };
				map.put(k[0] + "/pregnancy", 3.0);
				map.put(k[1] + "/asthma", 2.0);
				map.put(k[1] + "/asthmatic", 0.5);
				ObjectUtil.outputObj2File(map, nlm + m + ".txt" + s);
			}
		run("outputmap");
		String sem = read(nlm + "semRatio.txt.1.txt");
		// outputmap writes each map as key TAB value lines to its name with .txt appended.
		assertEquals("Organism Function/pregnancy\t3.0\nDisease or Syndrome/asthma\t2.0\nDisease or Syndrome/asthmatic\t0.5\n", sem);
		FileUtils.copyFile(new File(nlm + "meshCodeRatio.txt.1.txt"), new File("C:\\data\\nlm\\meshCodeRatio.txt.1.txt"));
		run("semTypes");
		// semTypes sums ratios per code: D011247 has 3.0, and D001249 has 2.0 + 0.5 = 2.5.
		assertEquals("D011247\t3.0\nD001249\t2.5\n", read("data/AllCUITypes.txt"));

		write("data/semRatio.txt.1.txt", sem);
		ComputeOverlap.getAllTypes("data/semRatio.txt.1.txt", "allsemtype");
		run("out3semtterms");
		// The line for each type gives its total, that total times 100 over 4654 as a percentage,
		// then its words with their ratios.
		assertTrue(read("data/top3semterms.txt").startsWith("Organism Function\t3.0\t" + 3.0 / 4654 * 100 + "%\n\tpregnancy\t3.0\n"));

		// a name that only starts the first entry is not that entry; a blank line ends too
		write("c:\\data\\umls\\semtype.txt", "Organism\n\nOrganism Function\nDisease or Syndrome\nVirus\n");
		// The printed names are compared as a set, so their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("organism", "virus")),
				new HashSet<String>(Arrays.asList(out(() -> run("misssem")).trim().split("\n"))));

		new File("c:/data/umls").mkdirs();
		// Lines are code|abbreviation|name; T047 goes to 124semtypes, T999 to missedsemtypes, and
		// the line without bars ends up in neither.
		write("c:/data/umls/semdef.txt", "T047|dsyn|Disease or Syndrome\nT999|xxxx|Unused\nnot a definition\n");
		run("outsemtype");
		assertTrue(read("c:/data/nlm/124semtypes.txt").contains("T047\tDisease or Syndrome\n"));
		assertEquals("T999\tUnused\n", read("c:/data/nlm/missedsemtypes.txt"));
	}

	// the rules the commands rest on

	@Test
	public void randomIndexesAreDistinctAndInRangeAndNoMoreThanThereAre() {
		// getRandomIndexes adds distinct indexes from 0 up to the bound; asking for more than the
		// bound gives each index once, and a bound of 0 gives none.
		HashSet<Integer> poses = new HashSet<Integer>();
		ObjectUtil.getRandomIndexes(3, poses, 10);
		assertEquals(3, poses.size());
		for (int p : poses)
			assertTrue(p >= 0 && p < 10);
		poses.clear();
		ObjectUtil.getRandomIndexes(200, poses, 4);
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3)), poses);
		poses.clear();
		ObjectUtil.getRandomIndexes(5, poses, 0);
		assertTrue(poses.isEmpty());
	}

	@Test
	public void compareArraysCountsTheSharedElements() {
		// compareArrays counts the elements of the first array found in the second, in any order,
		// and an empty second array gives 0.
		assertEquals(2, ObjectUtil.compareArrays(new String[] { "asthma", "cough", "fever" }, new String[] { "fever", "asthma" }));
		assertEquals(0, ObjectUtil.compareArrays(new String[] { "etiology" }, new String[0]));
	}
}
