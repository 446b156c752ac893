/*
 * Evaluates and builds keyword extraction for medical questions. Questions and their annotated
 * keywords come from the annotation XML or from QuestionEnum files, and each question's phrases
 * come from cached MmtxResult lists with UMLS mappings. Phrases are scored by summed MEDLINE idf,
 * character position, length, part-of-speech type, subject/object membership and semantic codes.
 * They are then ranked directly, classified by Weka models through addInstance, or written as CRF
 * input. Per question, idf and position are scaled only after the whole phrase list gives maxidf
 * and the last position. Jobs chain through serialized caches: parseQuestions, buildSubObjMap and
 * getConceptsStats write files the others read, and main picks one job by its first argument.
 */
package ml;

import abner.Scanner;

import andyr.jtokeniser.StringTokeniser;

import cc.mallet.fst.CRF;

import input.AnnotationReader;
import input.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import learning.Classify;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;
import org.apache.commons.math.stat.inference.TTest;
import org.apache.commons.math.stat.inference.TTestImpl;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import parser.MMTXWrapper;
import parser.MmtxResult;
import parser.StanfordParserWrapper;
import parser.SynonymGetter;
import parser.UMLSConcept;
import parser.UMLSMapping;

import search.SearchIndex;
import search.SnippetGenerator;

import util.FileUtil;
import util.IDFDictionary;
import util.ObjectUtil;
import util.StringOutputStream;
import util.StringUtil;
import util.StringValuePair;

import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.functions.Logistic;
import weka.classifiers.functions.SMO;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ArffLoader;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Remove;

public class ComputeOverlap {

	/**
	 * Twelve count maps in four families: concepts, mesh codes, semantic types and words. Suffix 1
	 * holds counts from each question's Text and suffix 2 counts from its General text, both
	 * filled by semWrap.getCountMaps in getOverlapValue. The unsuffixed map holds their overlap,
	 * built by compareMap. computeRatio saves and then clears each family, and initMaps reloads
	 * saved ones.
	 */
	HashMap<String, Double> concepts2words = new HashMap<String, Double>();
	HashMap<String, Double> meshCode2words = new HashMap<String, Double>();
	HashMap<String, Double> sem2words = new HashMap<String, Double>();
	HashMap<String, Double> words = new HashMap<String, Double>();
	HashMap<String, Double> concepts2words1 = new HashMap<String, Double>();
	HashMap<String, Double> meshCode2words1 = new HashMap<String, Double>();
	HashMap<String, Double> sem2words1 = new HashMap<String, Double>();
	HashMap<String, Double> words1 = new HashMap<String, Double>();
	HashMap<String, Double> concepts2words2 = new HashMap<String, Double>();
	HashMap<String, Double> meshCode2words2 = new HashMap<String, Double>();
	HashMap<String, Double> sem2words2 = new HashMap<String, Double>();
	HashMap<String, Double> words2 = new HashMap<String, Double>();

	/**
	 * Token-to-idf table shared by the static scoring helpers; getIdf reads it through a
	 * parameter. initIdf loads it only while it is empty, but several jobs reassign it straight
	 * from IDFDictionary, so it can be reloaded within one run.
	 */
	public static HashMap<String, Double> medlineIdf = new HashMap<String, Double>();

	/**
	 * Running totals of the values getCountMaps returns for the Text and General texts, summed
	 * across questions in getOverlapValue.
	 */
	int count1 = 0;
	int count2 = 0;

	/**
	 * Single wrapper shared by static and instance methods. Every normalize call goes through it,
	 * so candidate phrases, keyword tokens and idf lookups are compared in the same normalized
	 * form.
	 */
	static MMTXWrapper semWrap = new MMTXWrapper();
	/**
	 * Loaded with the keyphrase XML by the no-argument constructor; the boolean constructor skips
	 * that load. Every instance job that main runs uses the no-argument constructor.
	 */
	AnnotationReader reader = new AnnotationReader();
	KeywordExtractor kw = new KeywordExtractor();
	/**
	 * Data folder read from the Messages bundle; file names are appended to it directly, with no
	 * separator added.
	 */
	public static final String prefix = Messages.getString("dataFolder");
	/**
	 * Semantic code set read once at class load. As a TreeSet it iterates in sorted order, which
	 * fixes the order of the per-code attributes in generateKeywordsTansposedInstances and so the
	 * feature slots that the models and CRF lines depend on.
	 */
	static TreeSet<String> semTypes = ObjectUtil
			.readObjFile(prefix + "SemCodes.set");

	/**
	 * Loads the idf table only on the first call, so repeated calls from the static CRF helpers do
	 * not reread it.
	 */
	public static void initIdf() {
		if (medlineIdf.isEmpty()) {
			medlineIdf = IDFDictionary.getIdfMap();
		}
	}

	/**
	 * Compares token counts of DISCOURSE and NONDISCOURSE annotations. Each pipe-separated record
	 * is reassembled and its tokens are counted by caclSum into one of two summaries. A two-sample
	 * t-test on the two summaries then gives the printed p-value.
	 */
	public static void caclSignificant() {
		try {
			String annotationFile = "c:\\software\\annotation.txt";
			BufferedReader reader = new BufferedReader(new FileReader(
					annotationFile));

			SummaryStatistics disSum = SummaryStatistics.newInstance();
			SummaryStatistics nonDisSum = SummaryStatistics.newInstance();

			String line = null;
			String prevType = null;
			StringBuffer prevText = new StringBuffer();
			// A line with six or more fields starts a record: its type is field 0 and its text is
			// fields 5 onward joined without the pipes, so "T|a|b|c|d|x|y" gives text "xy".
			// Shorter lines are continuations, appended to the pending text with no separator.
			while ((line = reader.readLine()) != null) {
				String[] segs = line.split("\\|");
				String text = null;
				if (segs.length == 6) {
					text = segs[5];
				} else if (segs.length > 6) {
					StringBuffer strb = new StringBuffer();
					for (int i = 5; i < segs.length; i++) {
						strb.append(segs[i]);
					}
					text = strb.toString();
				} else {
					prevText.append(line);
					continue;
				}

				// A new record flushes the previous one.
				if (prevText.length() > 0) {
					caclSum(disSum, nonDisSum, line, prevType, prevText
							.toString());
					prevText.delete(0, prevText.length());

				}

				// Set only after the flush, so the flushed text is counted under the previous
				// record's type.
				prevType = segs[0];
				prevText.append(text);
			}

			// The last record has no following record line to flush it, so it is counted here.
			if (prevText.length() > 0) {
				caclSum(disSum, nonDisSum, line, prevType, prevText.toString());
				prevText.delete(0, prevText.length());
			}

			reader.close();
			System.out.println("discourse:" + disSum.getN());
			System.out.println("avg:" + disSum.getMean() + "\tSTDEV:"
					+ disSum.getStandardDeviation() + "\tMin:" + disSum.getMin()
					+ "\tMax:" + disSum.getMax());
			System.out.println("non-discourse:" + nonDisSum.getN());
			System.out.println("avg:" + nonDisSum.getMean() + "\tSTDEV:"
					+ nonDisSum.getStandardDeviation() + "\tMin:"
					+ nonDisSum.getMin() + "\tMax:" + nonDisSum.getMax());

			// TTestImpl.tTest on two summaries runs a two-sided test without assuming equal
			// variances, and it needs at least two values in each group.
			TTest test = new TTestImpl();
			double pVal = test.tTest(disSum, nonDisSum);
			System.out.println("p-value:" + pVal);

		} catch (Exception er) {
			er.printStackTrace();
		}

	}

	/**
	 * Adds the token count of one record to the summary for its type; any other type is printed
	 * and left out of both summaries.
	 */
	private static void caclSum(SummaryStatistics disSum,
			SummaryStatistics nonDisSum, String line, String type, String text) {
		StringTokeniser token = new StringTokeniser(text);
		if (type.equals("DISCOURSE")) {
			disSum.addValue(token.countTokens());
		} else if (type.equals("NONDISCOURSE")) {
			nonDisSum.addValue(token.countTokens());
		} else {
			System.out.println("wrong line:" + type + "|" + text);
		}
	}

	/**
	 * Loads the keyphrase question XML into reader. getOverlapValue, parseQuestions, splitQues and
	 * the other XPath-driven jobs read from it.
	 */
	public ComputeOverlap() {
		reader.init(prefix + "nlmqueswithkeyphrase.xml");
	}

	/**
	 * Leaves reader unloaded, for callers that use only methods which do not read the XML.
	 */
	public ComputeOverlap(boolean noinit) {
	}

	public void TransportKWAttribute() {
	}

	/**
	 * Merges three serialized maps named fileName plus ".overlap", ".1" and ".2" into the given
	 * maps; these are the same suffixes computeRatio saves under. The argument order puts the
	 * overlap map third.
	 */
	private void readMaps(HashMap<String, Double> concepts2words1,
			HashMap<String, Double> concepts2words2,
			HashMap<String, Double> concepts2words, String fileName) {
		concepts2words.putAll(ObjectUtil
				.readObjFile(fileName + ".overlap"));
		concepts2words1.putAll(ObjectUtil
				.readObjFile(fileName + ".1"));
		concepts2words2.putAll(ObjectUtil
				.readObjFile(fileName + ".2"));
	}

	/**
	 * Reloads the four families from files named conceptRatio.txt, meshCodeRatio.txt, semRatio.txt
	 * and wordRatio.txt plus each suffix. getTraingSet calls it so that the word maps can supply
	 * lift values.
	 */
	public void initMaps() {
		readMaps(concepts2words1, concepts2words2, concepts2words, prefix
				+ "conceptRatio.txt");
		readMaps(meshCode2words1, meshCode2words2, meshCode2words, prefix
				+ "meshCodeRatio.txt");
		readMaps(sem2words1, sem2words2, sem2words, prefix + "semRatio.txt");
		readMaps(words1, words2, words, prefix + "wordRatio.txt");

	}

	/**
	 * Prints the total number of candidate entries in each of three candidate caches.
	 */
	public void countCandidateKeyWords() {
		String filename = prefix + "candidatesMMTX.map";
		System.out.println(filename + ":" + getKeymapCount(filename));

		filename = prefix + "candidatesStanford.map";
		System.out.println(filename + ":" + getKeymapCount(filename));

		filename = prefix + "candidates.map";
		System.out.println(filename + ":" + getKeymapCount(filename));

	}

	/**
	 * Sums the sizes of all candidate sets in a serialized map. Only set sizes are used, so the
	 * key type does not affect the count.
	 */
	private int getKeymapCount(String filename) {
		int count = 0;
		HashMap<Integer, HashSet<String>> map = ObjectUtil
				.readObjFile(filename);
		for (Integer key : map.keySet()) {
			count += map.get(key).size();
		}
		return count;
	}

	/**
	 * Runs seven baseline keyword pickers and reports, for each, the mean and standard deviation
	 * of micro precision, recall and F1, with one value per question file. The files are test0.txt
	 * to test9.txt when questionSrcFile is null, otherwise that single file.
	 */
	public void extractKeywords(boolean buildCache, String questionSrcFile) {
		try {

			HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
			HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");

			medlineIdf = IDFDictionary.getIdfMap();

			// Modes, as extractKeys handles them: 0 random question tokens, 1 random noun words, 2
			// noun words ranked by idf, 3 parser nouns ranked by idf, 4 random mapped phrases, 5
			// all mapped phrases, 6 mapped phrases ranked by idf.
			for (int mode = 0; mode < 7; mode++) {

				SummaryStatistics precisionSum = SummaryStatistics.newInstance();
				SummaryStatistics recallSum = SummaryStatistics.newInstance();
				SummaryStatistics f1Sum = SummaryStatistics.newInstance();

				if (questionSrcFile == null) {

					for (int i = 0; i < 10; i++) {
						extractKeys(buildCache, "test" + i + ".txt", results,
								mode, precisionSum, recallSum, f1Sum);
					}
				} else {
					extractKeys(buildCache, questionSrcFile, results, mode,
							precisionSum, recallSum, f1Sum);

				}
				System.out.println(mode
						+ " Average: Precision\tRecall\tF1");
				System.out.println(String.format("%.2f%%",
						100 * precisionSum.getMean())
						+ "\t"
						+ String.format("%.2f%%", 100 * recallSum.getMean())
						+ "\t" + String.format("%.2f%%", 100 * f1Sum.getMean()));
				System.out.println("STDEV: \t"
						+ (precisionSum.getStandardDeviation() + "\t"
								+ recallSum.getStandardDeviation() + "\t" + f1Sum
								.getStandardDeviation()));
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scores one mode on one question file. It writes each question's candidates, picks and scores
	 * to a per-file, per-mode text file, and adds the file's micro scores to the three summaries.
	 */
	private void extractKeys(boolean buildCache, String questionSrcFile,
			HashMap<String, ArrayList<MmtxResult>> results, int mode,
			SummaryStatistics precisionSum, SummaryStatistics recallSum,
			SummaryStatistics f1Sum) throws FileNotFoundException {
		PrintStream writer = null;
		StanfordParserWrapper parser = null;
		// The parser is needed only to build the mode 3 cache; without buildCache, mode 3 reads
		// its nouns from the cache instead.
		if (mode == 3 && buildCache) {
			parser = new StanfordParserWrapper();
			parser.init(Messages.getString("AnnotationReader.parserDict"));
		}
		HashMap<String, HashSet<String>> map = null;
		writer = new PrintStream(new FileOutputStream("c:\\data\\nlm\\"
				+ questionSrcFile + "-questionkeywordsmode" + mode + ".txt"));

		// Modes 0 to 3 have candidate caches named after their candidate source. Modes 4 to 6
		// leave cachePrefix equal to prefix, so the length test below gives them an empty map;
		// they take their candidates from the MMTx results.
		String cachePrefix = prefix;
		switch (mode) {
		case 0:
			cachePrefix += "candidatesRand";
			break;
		case 1:
		case 2:
			cachePrefix += "candidatesNounUMLS";
			break;
		case 3:
			cachePrefix += "candidatesStanford";
			break;
		default:
			break;
		}

		if (!buildCache && cachePrefix.length() > prefix.length()) {
			map = ObjectUtil
					.readObjFile(cachePrefix + ".map");
		} else {
			map = new HashMap<String, HashSet<String>>();
		}

		double tp = 0, predicted = 0;
		double keycount = 0;

		QuestionEnum qenum = new QuestionEnum(prefix + questionSrcFile);
		int wdcount = 0;
		while (qenum.next()) {
			String question = qenum.getQuestion();
			ArrayList<String> keylist = qenum.getKeylist();
			String keywords = qenum.getKeywords();

			writer.println("Orginal Question:" + question);
			writer.println("Keywords:" + keylist.toString() + "/" + keywords);
			writer.println("Candidates:");

			HashSet<String> conceptswords = null;
			// With buildCache the candidates are recomputed and stored under the question text;
			// otherwise they come from the cache. A question missing from the cache gets an empty
			// set.
			if (buildCache) {
				conceptswords = new HashSet<String>();
				switch (mode) {
				case 0:
					getAllWords(question, conceptswords);
					break;
				case 1:
				case 2:
					semWrap.getNounWords(question, conceptswords);
					break;
				case 3:
					getNounPhrases(parser, question, conceptswords);
					break;
				default:
					break;
				}

				map.put(question, conceptswords);

			} else {
				conceptswords = map.get(question);
			}

			if (conceptswords == null) {
				conceptswords = new HashSet<String>();
			}

			ArrayList<MmtxResult> resultList = results.get(question);
			ArrayList<StringValuePair> idfpairs = new ArrayList<StringValuePair>();
			// Modes 4 to 6 take candidates from the mapped phrases with their raw summed idf, and
			// only mode 4 also collects them in conceptswords for the random draw below. Modes 0
			// and 1 keep idf 0 because they never rank.
			if (mode >= 4 && mode < 7) {
				for (MmtxResult result : resultList) {
					String str = result.getPhrase();
					if (str == null || str.length() == 0) {
						continue;
					}
					double idf = getIdf(str, medlineIdf);
					idfpairs.add(new StringValuePair(str, idf));
					if (mode == 4) {
						conceptswords.add(str);
					}
				}
			} else {
				for (String str : conceptswords) {
					if (str == null || str.length() == 0) {
						continue;
					}
					if (mode != 2 && mode != 3) {
						idfpairs.add(new StringValuePair(str, 0));
						continue;
					}
					double idf = getIdf(str, medlineIdf);
					idfpairs.add(new StringValuePair(str, idf));
				}
			}

			int size = idfpairs.size();
			wdcount += size;
			if (size > 0) {

				// Only the ranked modes sort. The order is StringValuePair's own, and the first
				// toBeExtracted pairs are taken.
				if (mode == 6 || mode == 2 || mode == 3) {
					Collections.sort(idfpairs);
				}

				// One pick per six candidates, at least one and at most three: 5 candidates give
				// 1, 8 give 2, 20 give 3. Mode 5 takes every candidate, and mode 0 draws 1 to 3 at
				// random, capped by the candidate count.
				int toBeExtracted = Math.min(3, size / 6 + 1);
				if (mode == 5) {
					toBeExtracted = size;
				}
				if (mode == 0) {
					Random rand = new Random();
					toBeExtracted = Math.min(Math.abs(rand.nextInt()) % 3 + 1,
							size);

				}

				for (int i = 0; i < idfpairs.size(); i++) {
					writer.println("\t" + idfpairs.get(i).getWord() + ":idf="
							+ idfpairs.get(i).getMI());
				}

				// Random modes replace the list with randomly chosen members of conceptswords,
				// each with value 0. For mode 1 these are the cached noun words, for mode 4 the
				// mapped phrases collected above.
				if (mode == 0 || mode == 4 || mode == 1) {
					// extract a random set
					idfpairs.clear();
					HashSet<Integer> poses = new HashSet<Integer>();
					ObjectUtil.getRandomIndexes(toBeExtracted, poses, conceptswords.size());
					String[] randwords = new String[conceptswords.size()];
					randwords = conceptswords.toArray(randwords);
					for (Integer pos : poses) {
						idfpairs.add(new StringValuePair(randwords[pos], 0));
					}

				}

				writer.print("Extracted:");
				double matched = 0;
				int extractAmount = 0;
				// Stops early once as many picks have matched as there are gold keys, so
				// extractAmount can fall below toBeExtracted. With one gold key matched by the
				// first pick, p = 1/1 and r = 1/1.
				for (int i = 0; i < toBeExtracted; i++) {
					String word = idfpairs.get(i).getWord();
					writer.println("\t" + word);
					if (matchKeyword(word, keylist)) {
						matched++;
					}
					extractAmount++;
					if (matched == keylist.size()) {
						break;
					}

				}

				// Micro totals sum picks and matches over questions that had candidates, while
				// keycount counts the gold keys of every question, so questions without candidates
				// lower recall.
				tp += matched;
				predicted += extractAmount;

				double p = matched / extractAmount;
				double r = matched / keylist.size();
				double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
				writer.println("\r\n" + p + "\t" + r + "\t" + f1);
				writer.println("-------------------------");
			}

			keycount += keylist.size();

			writer.flush();

		}

		// The cache is written once, after all questions, keyed by question text.
		if (buildCache) {
			ObjectUtil.outputObj2File(map, cachePrefix + ".map");
		}
		writer.println("word count:" + wdcount);
		writer.println("Total:" + qenum.getCount() + " and Skipped:"
				+ qenum.getSkipped());
		// File-level micro scores: 30 matches from 60 picks against 90 gold keys give p 0.5, r
		// 0.333 and F1 0.4.
		double p = tp / predicted, r = tp / keycount;
		double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
		precisionSum.addValue(p);
		recallSum.addValue(r);
		f1Sum.addValue(f1);

		writer.println("micro score:\r\nPrecision:" + p + "\tRecall:" + r
				+ "\tF1:" + f1);
		writer.close();
	}

	/**
	 * Prints the coefficient matrix of a saved Logistic model, one row per line with the values
	 * run together, then the model's description.
	 */
	public static void outputLogisticModelInfo() {
		Logistic model = ObjectUtil.readObjFile(prefix
				+ "\\models\\logesticmodeforKW124semcodesubobj.model");
		double[][] coeff = model.coefficients();
		for (int i = 0; i < coeff.length; i++) {
			for (int j = 0; j < coeff[i].length; j++) {
				System.out.print(coeff[i][j]);
			}
			System.out.println();
		}

		System.out.println(model.globalInfo());
	}

	/**
	 * Evaluates one saved Logistic model on every question in quesAll.txt, alongside a saved
	 * Mallet CRF and the idf cutoff. It writes per-question scores and overall macro and micro
	 * results. A question's full block is written only when the model's picks and the CRF's picks
	 * differ.
	 */
	public void extractKeywordsByModel() {
		try {
			initIdf();
			PrintStream writer = null;

			HashMap<Integer, HashSet<String>> map = null;
			HashMap<Integer, HashMap<String, String>> stemmap = null;
			HashMap<String, TreeSet<UMLSConcept>> wd2concepts = new HashMap<String, TreeSet<UMLSConcept>>();

			writer = new PrintStream(
					new FileOutputStream(
							"c:\\data\\nlm\\questionkeywordsbestmappingUMLS124semcodesLogisticWithOutIDFusetrainsetNosampleWithCRFOnlyDiff.txt"));

			Logistic model = ObjectUtil
					.readObjFile(prefix + "\\randouttrainNosample.model");

			KeywordMLOption option = new KeywordMLOption();
			option.setOption(true, true, false, true, false);
			option.setUsePOS(true);

			// Serves only as the header the instances are attached to. Instances are kept in
			// word2insts and never added to it, so the capacity of 1 does not matter.
			Instances instances = generateKeywordsTansposedInstances(1, option);
			HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
			HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");
			HashMap<Integer, String> subs = ObjectUtil
					.readObjFile(prefix + "subs.map");
			HashMap<Integer, String> objs = ObjectUtil
					.readObjFile(prefix + "objs.map");

			// The CRF is deserialized directly with an ObjectInputStream and cast, so the file
			// must hold a serialized CRF object.
			ObjectInputStream s = new ObjectInputStream(new FileInputStream(
					"C:/data/nlm/models/trainquestion"));
			CRF crf = (CRF) s.readObject();
			s.close();
			TestMalletCRF mcrf = new TestMalletCRF();

			int count = 0;
			int skipped = 0;
			SummaryStatistics precisionSum = SummaryStatistics.newInstance();
			SummaryStatistics recallSum = SummaryStatistics.newInstance();
			SummaryStatistics f1Sum = SummaryStatistics.newInstance();
			double tp = 0;
			double predictcorrect = 0;
			double correct = 0;

			double crftp = 0, crfpredict = 0;

			QuestionEnum qenum = new QuestionEnum(prefix + "quesAll.txt");
			while (qenum.next()) {
				String question = qenum.getQuestion();
				ArrayList<String> keylist = qenum.getKeylist();
				String keywords = qenum.getKeywords();

				StringOutputStream strout = new StringOutputStream();
				PrintStream out = new PrintStream(strout);

				out.println("Orginal Question:" + question);
				out.println("Keywords:" + keylist.toString() + "/" + keywords);
				out.println("Candidates:");

				ArrayList<MmtxResult> resultList = results.get(question);

				int pos = 0;
				HashMap<String, ArrayList<Instance>> word2insts = new HashMap<String, ArrayList<Instance>>();
				// CRF picks are computed from the same cached phrase list, before the model runs,
				// for the comparison further down.
				String[] crfkeys = mcrf.getKeywords(crf, question, uniconcepts,
						resultList);
				double maxidf = 0;
				double matched = 0;
				double extractAmount = 0;

				for (MmtxResult result : resultList) {

					// Only phrases with at least one UMLS mapping become candidates, so the counts
					// and maxidf ignore unmapped ones.
					if (result.getMappings().size() == 0) {
						continue;
					}

					String wd = result.getPhrase();
					int POS = result.getPosType();

					// Searches from the previous phrase's position, so phrases are located in
					// order. pos ends as the last phrase's character position, which later divides
					// every position: phrases at 4, 15 and 30 scale to about 0.13, 0.5 and 1.
					pos = getQuestionPos(wd, question, pos);

					String str = semWrap.normalize(wd);

					// A phrase seen twice gets a fresh list here, so only its last occurrence
					// keeps an instance.
					word2insts.put(wd, new ArrayList<Instance>());
					double idf = getIdf(str, medlineIdf);
					// only the first mapping is used
					Iterator iterator = result.getMappings().iterator();
					if (iterator.hasNext()) {
						UMLSMapping umlsmap = (UMLSMapping) iterator.next();
						Instance ins = addInstance(instances, keylist,
								uniconcepts, word2insts.get(wd), pos, wd, str,
								idf, POS, umlsmap, option);
						// Slots 3 and 4 are set to 1 when the phrase occurs as a substring of the
						// parsed subject or object for this question's index, and to 0 otherwise.
						// For example, "pain" counts as being in the subject "chest pain".
						if (option.usesubobj) {
							// sub
							String sub = subs.get(qenum.getIdx());
							// obj
							String obj = objs.get(qenum.getIdx());

							if (sub != null && sub.indexOf(wd) >= 0) {
								ins.setValue(3, 1);
							} else {
								ins.setValue(3, 0);
							}

							if (obj != null && obj.indexOf(wd) >= 0) {
								ins.setValue(4, 1);
							} else {
								ins.setValue(4, 0);
							}
						}
					}

					// maxidf covers every mapped phrase, so the scaling below has to wait until
					// this loop ends.
					maxidf = Math.max(idf, maxidf);

					out.println("\t" + wd);
				}

				out.println("Extracted:");
				HashSet<String> extractedKey = new HashSet<String>();
				// Each phrase's instance gets its idf divided by maxidf and its position divided
				// by the last position before it is classified. The position slot index equals the
				// number of idf and length flags that are on, so it is slot 2 only when both are
				// on. Class value 0 is "yes", the first value in the header.
				for (String key : word2insts.keySet()) {
					for (Instance inst : word2insts.get(key)) {
						int numAtt = 0;

						if (option.useidf) {
							inst.setValue(0, (maxidf == 0) ? 0 : inst.value(0)
									/ maxidf);
							numAtt++;
						}
						if (option.uselen) {
							// len
							numAtt++;
						}
						if (option.usepos) {
							inst.setValue(numAtt, inst.value(numAtt) / pos);
						}
						// A phrase is picked when its instance is classed "yes". The inner loop
						// moves on to a phrase's next instance only after a "no".
						if (model.classifyInstance(inst) == 0) {
							extractAmount++;
							out.println("\t" + key);
							extractedKey.add(key);
							if (matchKeyword(key, keylist)) {
								matched++;
							}
						} else {
							continue;
						}
						break;
					}
					// Stops once every gold key is matched; HashMap key order decides which
					// phrases have been seen by then.
					if (matched == keylist.size()) {
						break;
					}
				}

				out.println("Extracted By CRF:");
				int matchedcrf = 0;
				int equal = 0;
				// equal counts the CRF picks that the model also chose. The scan stops once the
				// CRF has matched every gold key, so later CRF picks are not checked.
				for (int i = 0; i < crfkeys.length; i++) {
					String key = crfkeys[i];
					out.println("\t" + key);
					if (extractedKey.contains(key)) {
						equal++;
					}
					if (matchKeyword(key, keylist)) {
						matchedcrf++;
						if (matchedcrf == keylist.size()) {
							break;
						}
					}
				}
				// crfpredict adds every CRF pick, including those after an early stop.
				crftp += matchedcrf;
				crfpredict += crfkeys.length;

				out.println("Extracted By IDF:");
				int matched2 = 0;
				// Same cutoff as extractKeys: one phrase per six, at most three, none without
				// phrases, ranked on idf (the loop above scales attribute 0 only for the phrases
				// it reached).
				int extracted = Math.min(word2insts.size(), Math.min(3, word2insts.size() / 6 + 1));
				ArrayList<StringValuePair> pairs = new ArrayList<StringValuePair>();
				for (String key : word2insts.keySet()) {
					pairs.add(new StringValuePair(key, getIdf(semWrap.normalize(key), medlineIdf)));
				}

				Collections.sort(pairs);
				for (int i = 0; i < extracted; i++) {
					String key = pairs.get(i).getWord();
					out.println("\t" + key);
					if (matchKeyword(key, keylist)) {
						matched2++;
						if (matched2 == keylist.size()) {
							break;
						}
					}

				}

				// The block is written unless the model and the CRF agree, meaning the counts are
				// equal and every checked CRF pick was also chosen by the model. Model {a, b} with
				// CRF {a} gives equal 1 against 2 picks, so that block is written.
				if (extractAmount != equal || equal != crfkeys.length) {
					writer.append(strout.getString());
				}
				// With no picks, precision is taken as 1 and recall is 0, so F1 is 0.
				double p = extractAmount > 0 ?(matched / extractAmount) : 1;
				tp += matched;
				double r = matched / keylist.size();
				correct += keylist.size();
				predictcorrect += extractAmount;

				double f1 = (p + r) > 0 ? 2 * p * r / (p + r) : 0;
				precisionSum.addValue(p);
				recallSum.addValue(r);
				f1Sum.addValue(f1);
				writer.println("\r\nPrecision:" + p + "\tRecall:" + r + "\tF1:"
						+ f1);
				writer.println("-------------------------");

				writer.flush();
			}
			writer.println("Average: Precision\tRecall\tF1");

			writer.println(String.format("%.2f%%", 100 * precisionSum.getMean())
					+ "\t"
					+ String.format("%.2f%%", 100 * recallSum.getMean())
					+ "\t" + String.format("%.2f%%", 100 * f1Sum.getMean()));
			writer.println("STDEV: Precision:"
					+ precisionSum.getStandardDeviation() + "\tRecall:"
					+ recallSum.getStandardDeviation() + "\tF1:"
					+ f1Sum.getStandardDeviation());
			// Micro scores divide summed matches by summed picks and by summed gold keys; the
			// CRF's micro scores below use the same gold total.
			double p = tp / predictcorrect, r = tp / correct;
			double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
			writer.println("micro:" + String.format("%.2f%%", 100 * p) + "\t"
					+ String.format("%.2f%%", 100 * r) + "\t"
					+ String.format("%.2f%%", 100 * f1));

			p = crftp / crfpredict;
			r = crftp / correct;
			f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
			writer.println("microcrf:" + String.format("%.2f%%", 100 * p)
					+ "\t" + String.format("%.2f%%", 100 * r) + "\t"
					+ String.format("%.2f%%", 100 * f1));

			writer.println("Total:" + qenum.getCount() + " and Skipped:"
					+ qenum.getSkipped());
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ten-fold evaluation of the Logistic models that trainKeywords saves. Fold i's model, read
	 * from train{i}.txt.lg, is scored on test{i}.txt, and each question's block goes to a per-fold
	 * output file. Each fold's micro scores feed the summaries whose means and deviations are
	 * printed at the end.
	 */
	public void extractKeywordsByLg() {
		try {
			initIdf();

			SummaryStatistics precisionSum = SummaryStatistics.newInstance();
			SummaryStatistics recallSum = SummaryStatistics.newInstance();
			SummaryStatistics f1Sum = SummaryStatistics.newInstance();
			for (int i = 0; i < 10; i++) {
				PrintStream writer = null;
				String srcFile = "test" + i + ".txt";
				HashMap<Integer, HashSet<String>> map = null;
				HashMap<Integer, HashMap<String, String>> stemmap = null;
				HashMap<String, TreeSet<UMLSConcept>> wd2concepts = new HashMap<String, TreeSet<UMLSConcept>>();

				writer = new PrintStream(new FileOutputStream(prefix + srcFile
						+ ".testout.txt"));

				// The caches and header are reloaded in every fold, so each fold runs
				// independently of the previous one.
				Logistic model = ObjectUtil.readObjFile(prefix
						+ "/train" + i + ".txt.lg");

				KeywordMLOption option = new KeywordMLOption();
				option.setOption(true, true, false, true, false);
				option.setUsePOS(true);

				Instances instances = generateKeywordsTansposedInstances(1,
						option);
				HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
						.readObjFile(prefix
								+ "CachedQuestionUMLSUseBestMapping.map");
				HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
						.readObjFile(prefix
								+ "CachedQuestionUMLSUseBestMappingConcepts.map");
				HashMap<Integer, String> subs = ObjectUtil
						.readObjFile(prefix + "subs.map");
				HashMap<Integer, String> objs = ObjectUtil
						.readObjFile(prefix + "objs.map");

				int count = 0;
				int skipped = 0;

				double tp = 0;
				double predictcorrect = 0;
				double correct = 0;

				double crftp = 0, crfpredict = 0;

				QuestionEnum qenum = new QuestionEnum(prefix + srcFile);
				while (qenum.next()) {
					String question = qenum.getQuestion();
					ArrayList<String> keylist = qenum.getKeylist();
					String keywords = qenum.getKeywords();

					StringOutputStream strout = new StringOutputStream();
					PrintStream out = new PrintStream(strout);

					out.println("Orginal Question:" + question);
					out.println("Keywords:" + keylist.toString() + "/"
							+ keywords);
					out.println("Candidates:");

					ArrayList<MmtxResult> resultList = results.get(question);

					int pos = 0;
					HashMap<String, ArrayList<Instance>> word2insts = new HashMap<String, ArrayList<Instance>>();
					double maxidf = 0;
					double matched = 0;
					double extractAmount = 0;

					// Feature building and the classify step repeat extractKeywordsByModel,
					// without the CRF and idf comparisons, and every block is written.
					for (MmtxResult result : resultList) {

						if (result.getMappings().size() == 0) {
							continue;
						}

						String wd = result.getPhrase();
						int POS = result.getPosType();

						pos = getQuestionPos(wd, question, pos);

						String str = semWrap.normalize(wd);

						word2insts.put(wd, new ArrayList<Instance>());
						double idf = getIdf(str, medlineIdf);
						// only the first mapping is used
						Iterator iterator = result.getMappings().iterator();
						if (iterator.hasNext()) {
							UMLSMapping umlsmap = (UMLSMapping) iterator.next();
							Instance ins = addInstance(instances, keylist,
									uniconcepts, word2insts.get(wd), pos, wd,
									str, idf, POS, umlsmap, option);
							if (option.usesubobj) {
								// sub
								String sub = subs.get(qenum.getIdx());
								// obj
								String obj = objs.get(qenum.getIdx());

								if (sub != null && sub.indexOf(wd) >= 0) {
									ins.setValue(3, 1);
								} else {
									ins.setValue(3, 0);
								}

								if (obj != null && obj.indexOf(wd) >= 0) {
									ins.setValue(4, 1);
								} else {
									ins.setValue(4, 0);
								}
							}
						}

						maxidf = Math.max(idf, maxidf);

						out.println("\t" + wd);
					}

					out.println("Extracted:");
					HashSet<String> extractedKey = new HashSet<String>();
					for (String key : word2insts.keySet()) {
						for (Instance inst : word2insts.get(key)) {
							int numAtt = 0;

							if (option.useidf) {
								inst.setValue(0, (maxidf == 0) ? 0 : inst
										.value(0)
										/ maxidf);
								numAtt++;
							}
							if (option.uselen) {
								// len
								numAtt++;
							}
							if (option.usepos) {
								inst.setValue(numAtt, inst.value(numAtt) / pos);
							}
							if (model.classifyInstance(inst) == 0) {
								extractAmount++;
								out.println("\t" + key);
								extractedKey.add(key);
								if (matchKeyword(key, keylist)) {
									matched++;
								}
							} else {
								continue;
							}
							break;
						}
						if (matched == keylist.size()) {
							break;
						}
					}

					writer.append(strout.getString());
					double p = extractAmount > 0 ? (matched / extractAmount)
							: 1;
					tp += matched;
					double r = matched / keylist.size();
					correct += keylist.size();
					predictcorrect += extractAmount;

					double f1 = (p + r) > 0 ? 2 * p * r / (p + r) : 0;
					writer.println("\r\nPrecision:" + p + "\tRecall:" + r
							+ "\tF1:" + f1);
					writer.println("-------------------------");

					writer.flush();
				}
				// Fold micro scores: matches over picks and matches over gold keys, summed over
				// the fold's questions.
				double p = tp / predictcorrect, r = tp / correct;
				double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
				precisionSum.addValue(p);
				recallSum.addValue(r);
				f1Sum.addValue(f1);

				writer.println("micro:" + String.format("%.2f%%", 100 * p)
						+ "\t" + String.format("%.2f%%", 100 * r) + "\t"
						+ String.format("%.2f%%", 100 * f1));

				writer.println("Total:" + qenum.getCount() + " and Skipped:"
						+ qenum.getSkipped());
				writer.close();
			}
			System.out.println("Average: Precision\tRecall\tF1");
			System.out.println(String.format("%.2f%%",
					100 * precisionSum.getMean())
					+ "\t"
					+ String.format("%.2f%%", 100 * recallSum.getMean())
					+ "\t" + String.format("%.2f%%", 100 * f1Sum.getMean()));
			System.out.println("STDEV: Precision:"
					+ precisionSum.getStandardDeviation() + "\tRecall:"
					+ recallSum.getStandardDeviation() + "\tF1:"
					+ f1Sum.getStandardDeviation());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sums the idf of each token, with unknown tokens adding 0. An empty or unknown phrase scores
	 * 0 and longer phrases tend to score higher; tokens with idf 3.1 and 2.4 give 5.5.
	 */
	public static double getIdf(String str, Map<String, Double> medlineIdf) {
		double idf = 0;
		StringTokeniser tokenizer = new StringTokeniser(str);
		while (tokenizer.hasMoreTokens()) {
			String tok = tokenizer.nextToken();
			idf += (medlineIdf.containsKey(tok) ? medlineIdf.get(tok) : 0);
		}
		return idf;
	}

	/**
	 * Lift P(AB)/(P(A)P(B)) from the three maps, or 0 when either marginal is missing or zero;
	 * values 0.02, 0.1 and 0.2 give 1.0.
	 */
	public static double getLift(String str, Map<String, Double> words,
			Map<String, Double> words1, Map<String, Double> words2) {
		double PAB = (words.containsKey(str) ? words.get(str) : 0);
		double PA = (words1.containsKey(str) ? words1.get(str) : 0);
		double PB = (words2.containsKey(str) ? words2.get(str) : 0);
		return (PA == 0 || PB == 0) ? 0 : PAB / (PA * PB);
	}

	/**
	 * Adds every token of the question, unnormalized, as mode 0 candidates.
	 */
	private void getAllWords(String question, HashSet<String> conceptswords) {
		StringTokeniser tokenizer = new StringTokeniser(question);
		while (tokenizer.hasMoreTokens()) {
			conceptswords.add(tokenizer.nextToken());
		}
	}

	/**
	 * Collects single normalized words whose tag, the first element of a pair from getTagSeq,
	 * starts with N; pairs of any other length are ignored.
	 */
	private void getNounPhrases(StanfordParserWrapper parser, String question,
			HashSet<String> conceptswords) {
		Vector<Vector<String[]>> seq = parser.getTagSeq(question);

		for (Vector<String[]> strs : seq) {
			for (String[] pair : strs) {
				if (pair.length == 2 && pair[0].startsWith("N")) {
					conceptswords.add(semWrap.normalize(pair[1]));
				}
			}
		}
	}

	/**
	 * Builds subject and object phrase maps keyed by sentence number from a parser output file and
	 * saves them as subs.map and objs.map. The keyword jobs read these maps by question index.
	 */
	public static void buildSubObjMap() {
		HashMap<Integer, String> subs = new HashMap<Integer, String>();
		HashMap<Integer, String> objs = new HashMap<Integer, String>();
		try {
			BufferedReader rd = new BufferedReader(new FileReader(
					"c:\\data\\questions\\mini\\allsubobj.txt"));

			String line = null;
			String start = "Sentence #";
			String subline = "Subject (phrase):";
			String objline = "Object (phrase):";

			int id = 0;
			while ((line = rd.readLine()) != null) {
				// "Sentence #12:" sets id 12 from the text between the marker and the last colon;
				// the lines that follow belong to that id until the next marker.
				if (line.startsWith(start)) {
					id = Integer.parseInt(line.substring(start.length(), line
							.lastIndexOf(':')));
					continue;
				}

				// The marker must appear after the start of the line (index above 0). A later line
				// for the same id replaces the earlier phrase.
				if (line.indexOf(subline) > 0) {
					subs.put(id, line.substring(line.indexOf(subline)
							+ subline.length()));
				}

				if (line.indexOf(objline) > 0) {
					objs.put(id, line.substring(line.indexOf(objline)
							+ objline.length()));
				}
			}

			rd.close();

			ObjectUtil.outputObj2File(subs, Messages
					.getString("dataFolder")
					+ "subs.map");
			ObjectUtil.outputObj2File(objs, Messages
					.getString("dataFolder")
					+ "objs.map");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits text into tokens and normalizes each with semWrap, keeping their order and
	 * duplicates.
	 */
	public static String[] getTokens(String txt2) {
		StringTokeniser tokenizer1 = new StringTokeniser(txt2);
		ArrayList<String> toklist = new ArrayList<String>();
		while (tokenizer1.hasMoreTokens()) {
			String tok = semWrap.normalize(tokenizer1.nextToken());
			toklist.add(tok);
		}

		String[] toks = new String[toklist.size()];
		toks = toklist.toArray(toks);
		return toks;
	}

	/**
	 * Counts concepts, mesh codes, semantic types and words in each question's Text and General
	 * child, builds their overlap, and saves a ratio file per family. main runs it when given no
	 * arguments.
	 */
	public void getOverlapValue() {
		NodeList list = reader.getNodesByPath("//Questions/Question");

		int count = 0;
		for (int j = 0; j < list.getLength(); j++) {
			// Children are matched by name, and if a name repeats its last text wins. Only
			// questions with both texts non-empty are counted, and count becomes the probability
			// denominator.
			if (list.item(j).hasChildNodes()) {
				String txt1 = "", txt2 = txt1;
				NodeList children = list.item(j).getChildNodes();
				for (int k = 0; k < children.getLength(); k++) {
					Node node = children.item(k);
					String msg = node.getTextContent().trim().toLowerCase();
					String nodeName = node.getNodeName();
					if (nodeName.equals("Text")) {
						txt1 = msg;
					}

					if (nodeName.equals("General")) {
						txt2 = msg;
					}

				}

				if (txt1.length() > 0 && txt2.length() > 0) {
					count1 += semWrap.getCountMaps(txt1, concepts2words1,
							meshCode2words1, sem2words1, words1);
					count++;
					count2 += semWrap.getCountMaps(txt2, concepts2words2,
							meshCode2words2, sem2words2, words2);
				}

			}

		}

		// The overlap must be built before computeRatio, which reads all three maps and then
		// clears them.
		compareMap(concepts2words1, concepts2words2, concepts2words);
		compareMap(meshCode2words1, meshCode2words2, meshCode2words);
		compareMap(sem2words1, sem2words2, sem2words);
		compareMap(words1, words2, words);

		computeRatio(concepts2words1, concepts2words2, concepts2words, count,
				prefix + "conceptRatio2.txt");
		computeRatio(meshCode2words1, meshCode2words2, meshCode2words, count,
				prefix + "meshCodeRatio2.txt");
		computeRatio(sem2words1, sem2words2, sem2words, count, prefix
				+ "semRatio2.txt");
		computeRatio(words1, words2, words, count, prefix + "wordRatio2.txt");

	}

	/**
	 * Lists semantic types by count, with each type's count divided by a fixed 4654 as a
	 * percentage, followed by the type's three most frequent words from a count file separated by
	 * tabs or slashes.
	 */
	public static void outputTop3SemTerms(String filename) {
		try {
			Map<String, Double> countMap = util.ObjectUtil
					.readObjFile(Messages
							.getString("dataFolder")
							+ "allsemtype.map");
			Map<String, ArrayList<StringValuePair>> sem2wordsFreq = new HashMap<String, ArrayList<StringValuePair>>();
			String[] lines = FileUtil
					.readLines(Messages.getString("dataFolder")
							+ "semRatio.txt.1.txt");
			for (String line : lines) {
				// Lines that split on tabs and slashes into exactly three parts (type, word and
				// count) are grouped per type; abc/pain, a tab, then 12 adds pain with 12 under
				// abc. Other lines are skipped.
				String[] segs = line.split("[\\t/]");
				if (segs.length == 3) {
					ArrayList<StringValuePair> wordFreq = null;
					if (sem2wordsFreq.containsKey(segs[0])) {
						wordFreq = sem2wordsFreq.get(segs[0]);
					} else {
						wordFreq = new ArrayList<StringValuePair>();
						sem2wordsFreq.put(segs[0], wordFreq);
					}
					wordFreq
							.add(new StringValuePair(segs[1], Double
									.parseDouble(segs[2])));
				}
			}
			PrintWriter writer = new PrintWriter(
					new FileOutputStream(filename));

			ArrayList<StringValuePair> list = new ArrayList<StringValuePair>();
			for (String key : countMap.keySet()) {
				list.add(new StringValuePair(key, countMap.get(key)));
			}
			Collections.sort(list);

			for (StringValuePair pair : list) {
				writer.println(pair.getWord() + "\t" + pair.getMI() + "\t"
						+ pair.getMI() / 4654 * 100 + "%");
				ArrayList<StringValuePair> wordFreq = sem2wordsFreq.get(pair
						.getWord());
				outputWordFreq(writer, wordFreq);
			}
			writer.close();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Header with attributes idf, optional lift, len, pos, and the nominal class {yes, no} last.
	 * Without lift, evaluateModel writes idf, len and pos to slots 0, 1 and 2.
	 */
	public static Instances generateInstances(int count, boolean useLift) {
		String nameOfDataset = "KeywordTrainingSet";
		// 3. create FastVector of attributes
		FastVector attributes = new FastVector(2);

		attributes.addElement(new Attribute("idf"));
		if (useLift) {
			// - lift
			attributes.addElement(new Attribute("lift"));
		}
		// -length
		attributes.addElement(new Attribute("len"));
		// - pos
		attributes.addElement(new Attribute("pos"));
		FastVector classValues = new FastVector(2);
		classValues.addElement("yes");
		classValues.addElement("no");
		attributes.addElement(new Attribute("Class", classValues));

		Instances data = new Instances(nameOfDataset, attributes, count);

		// 8. Set class index (should be done after the structure has been
		// defined, else the index is
		// not checked! Requires a class attribute as well!)
		data.setClassIndex(data.numAttributes() - 1);
		return data;
	}

	/**
	 * Header with idf, len, pos, a nominal semantic type attribute over the values in
	 * semTypes.set, and the class last.
	 */
	public static Instances generateKeywordsInstances(int count) {
		String nameOfDataset = "KeywordTrainingSet";
		// 3. create FastVector of attributes
		FastVector attributes = new FastVector(2);
		// attribute
		attributes.addElement(new Attribute("idf"));
		// -length

		attributes.addElement(new Attribute("len"));
		// - pos
		attributes.addElement(new Attribute("pos"));
		// nominal
		TreeSet<String> semTypes = ObjectUtil
				.readObjFile(prefix + "semTypes.set");
		FastVector types = new FastVector(semTypes.size());
		for (String type : semTypes) {
			types.addElement(type);
		}
		attributes.addElement(new Attribute("semtypes", types));
		FastVector classValues = new FastVector(2);
		classValues.addElement("yes");
		classValues.addElement("no");
		attributes.addElement(new Attribute("Class", classValues));

		Instances data = new Instances(nameOfDataset, attributes, count);

		// 8. Set class index (should be done after the structure has been
		// defined, else the index is
		// not checked! Requires a class attribute as well!)
		data.setClassIndex(data.numAttributes() - 1);
		return data;
	}

	/**
	 * 
	 * idf,len,pos,pos tag,if subject type, if object, semantic types
	 * 
	 * @param count
	 * @param option
	 * @return the empty data set
	 */
	public static Instances generateKeywordsTansposedInstances(int count,
			KeywordMLOption option) {
		String nameOfDataset = "KeywordTrainingSet";
		// 3. create FastVector of attributes
		FastVector attributes = new FastVector(2);

		// Attributes are appended in the fixed order idf, len, pos, POS, issub, isobj, then one
		// numeric attribute per code in the static semTypes, then the class. Each disabled flag
		// shifts the later attributes down, so with pos off the POS attribute sits at index 2.
		if (option.useidf) {
			attributes.addElement(new Attribute("idf"));
		}
		if (option.uselen) {
			// -length
			attributes.addElement(new Attribute("len"));
		}
		if (option.usepos) {
			// - pos
			attributes.addElement(new Attribute("pos"));
		}
		if (option.usePOS) {
			// - pos tag
			attributes.addElement(new Attribute("POS"));
		}

		if (option.usesubobj) {
			// subobj
			attributes.addElement(new Attribute("issub"));
			attributes.addElement(new Attribute("isobj"));
		}

		if (option.usesemtype) {
			// This reads the static set loaded from SemCodes.set, not the semTypes.set file that
			// generateKeywordsInstances reads.
			for (String type : semTypes) {
				attributes.addElement(new Attribute(type));
			}
		}

		FastVector classValues = new FastVector(2);
		classValues.addElement("yes");
		classValues.addElement("no");
		attributes.addElement(new Attribute("Class", classValues));

		Instances data = new Instances(nameOfDataset, attributes, count);

		// 8. Set class index (should be done after the structure has been
		// defined, else the index is
		// not checked! Requires a class attribute as well!)
		data.setClassIndex(data.numAttributes() - 1);
		return data;
	}

	<T> String toString(T[] arr) {
		// Joins the elements with single spaces and drops the trailing one; an empty array gives
		// an empty string.
		StringBuffer strb = new StringBuffer();
		for (T t : arr) {
			strb.append(t).append(' ');
		}

		if (strb.length() > 0) {
			strb.delete(strb.length() - 1, strb.length());
		}
		return strb.toString();
	}

	/**
	 * Counts semantic types over every annotated key in quesAll.txt through semWrap. It then
	 * writes each type with its count and its share of all counts, followed by its three most
	 * frequent words.
	 */
	public static void analysisAnnotatedKeys(String filename) {
		try {
			QuestionEnum quesen = new QuestionEnum(Messages
					.getString("dataFolder")
					+ "quesAll.txt");
			quesen.setFilterKey(false);
			HashMap<String, HashMap<String, Double>> sem2wordsFreq = new HashMap<String, HashMap<String, Double>>();

			HashMap<String, Double> semcount = new HashMap<String, Double>();
			while (quesen.next()) {
				for (String key : quesen.keylist) {
					semWrap.getSemCountMaps(key, semcount, sem2wordsFreq);
				}
			}
			PrintWriter writer = new PrintWriter(new FileOutputStream(filename));

			ArrayList<StringValuePair> list = new ArrayList<StringValuePair>();
			// total is an int, so each compound addition narrows the sum back to an int.
			int total = 0;
			for (String key : semcount.keySet()) {
				list.add(new StringValuePair(key, semcount.get(key)));
				total += semcount.get(key);
			}
			Collections.sort(list);

			for (StringValuePair pair : list) {
				writer.println(pair.getWord() + "\t" + pair.getMI() + "\t"
						+ pair.getMI() / total * 100 + "%");
				ArrayList<StringValuePair> wordFreq = new ArrayList<StringValuePair>();
				HashMap<String, Double> freqmap = sem2wordsFreq
						.get(pair.getWord());
				for (String str : freqmap.keySet()) {
					wordFreq.add(new StringValuePair(str, freqmap.get(str)));
				}
				outputWordFreq(writer, wordFreq);
			}
			writer.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sorts the pairs by StringValuePair's order and prints the first three whose word is not
	 * blank; a null list prints a placeholder line instead.
	 */
	private static void outputWordFreq(PrintWriter writer,
			ArrayList<StringValuePair> wordFreq) {
		if (wordFreq != null) {
			Collections.sort(wordFreq);

			int i = 0;
			for (StringValuePair p : wordFreq) {
				if (p.getWord().trim().length() == 0) {
					continue;
				}
				writer.println("\t" + p.getWord() + "\t" + p.getMI());
				i++;
				if (i >= 3) {
					break;
				}
			}
		} else {
			writer.println("\t No words");
		}
	}

	/**
	 * 10-fold cross-validation with seed 1, so the folds repeat for identical data. Scores are for
	 * the class value at index 0, the keyword class "yes", and F is returned as a percentage.
	 */
	public static double crossEval2(Classifier cl, Instances data,
			HashMap<String, SummaryStatistics> stats, PrintStream out)
			throws Exception {

		// stats must already hold the ":P", ":R" and ":F" summaries; test10runsWithEvenInstances
		// creates them.
		Evaluation eval = new Evaluation(data);

		eval.crossValidateModel(cl, data, 10, new Random(1));
		stats.get(":P").addValue(eval.precision(0));
		stats.get(":R").addValue(eval.recall(0));
		stats.get(":F").addValue(eval.fMeasure(0));
		out.print("\t" + String.format("%.2f%%", 100 * eval.precision(0)));
		out.print("\t" + String.format("%.2f%%", 100 * eval.recall(0)));
		out.println("\t" + String.format("%.2f%%", 100 * eval.fMeasure(0)));

		return eval.fMeasure(0) * 100;

	}

	/**
	 * Writes one balanced sample of a saved ARFF training set: all positives (class value 0) plus
	 * as many randomly drawn negatives.
	 */
	public void outputEvenTraingSet(String filename) {

		try {
			ArffLoader loader = new ArffLoader();
			loader.setFile(new File(
					prefix
							+ "keywordtraningsetwithUMLStypesTransposedBestMap124semcodesWithSubObjPOSTrain.arff"));
			Instances instances = loader.getDataSet();
			loader = null;
			instances.setClassIndex(instances.numAttributes() - 1);

			ArrayList<Instance> positive = new ArrayList<Instance>();
			ArrayList<Instance> negative = new ArrayList<Instance>();

			for (int i = 0; i < instances.numInstances(); i++) {
				Instance ins = instances.instance(i);
				// Class value 0 is the first nominal class value in the file's header.
				if (ins.classValue() == 0) {
					positive.add(ins);
				} else {
					negative.add(ins);
				}
			}

			instances = sampling(instances, positive, negative);

			Classify.outputInstancesToFile(instances, prefix + filename
					+ ".arff");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the attributes at the given zero-based indexes, or keeps only those when reverse is
	 * true, then trains Logistic on the result and saves it.
	 */
	private void outputModelByFilter(Instances instances, int[] attIdx,
			boolean reverse, String modelFile) throws Exception {
		Remove removeFilter = new Remove();
		removeFilter.setAttributeIndicesArray(attIdx);
		removeFilter.setInvertSelection(reverse);
		removeFilter.setInputFormat(instances);
		Instances instances2 = Filter.useFilter(instances, removeFilter);

		Classifier cl = new Logistic();
		cl.buildClassifier(instances2);

		ObjectUtil.outputObj2File(cl, modelFile);

	}

	/**
	 * Feature ablation on a part-of-speech training set. Ten balanced 10-fold runs on all
	 * attributes give the baseline F values. Three reduced attribute sets are then run the same
	 * way, and each is t-tested against the baseline.
	 */
	public void transformTraingSet() {
		try {
			ArffLoader loader = new ArffLoader();
			loader.setFile(new File(prefix
					+ "keywordtrainsetWithpartofspeech.arff"));
			Instances instances = loader.getDataSet();
			loader = null;
			instances.setClassIndex(instances.numAttributes() - 1);

			Classifier cl = new Logistic();
			HashMap<String, SummaryStatistics> stats = new HashMap<String, SummaryStatistics>();

			PrintStream out = new PrintStream(new FileOutputStream(prefix
					+ "ExpKWWithPValallwordBestMap124semcodesPartOfSpeech2.txt"),
					true);

			Remove removeFilter = new Remove();
			SummaryStatistics f1 = null;
			SummaryStatistics f2 = null;
			test10runsWithEvenInstances(instances, cl, stats, out);
			// f1 keeps the baseline summary object. Clearing the map makes the next run create
			// fresh summaries instead of adding to that one.
			f1 = stats.get(":F");
			stats.clear();

			// Removes zero-based attributes 2 and 4; what they hold comes from the loaded ARFF
			// header.
			removeFilter.setAttributeIndicesArray(new int[] { 2,4 });
			removeFilter.setInputFormat(instances);
			out.println("---no subject and pos");
			test10runsWithEvenInstances(Filter.useFilter(instances,
					removeFilter), cl, stats, out);

			f2 = stats.get(":F");

			TTest test = new TTestImpl();
			double pVal = test.tTest(f1, f2);
			out.println("p-value:" + pVal);
			
			// A new filter is made for each attribute set, and each is configured on the full
			// dataset's format.
			removeFilter = new Remove();
			stats.clear();

			removeFilter.setAttributeIndicesArray(new int[]{0,2,4,5});
			removeFilter.setInputFormat(instances);
			out.println("---no pos,s/o,idf");
			test10runsWithEvenInstances(Filter.useFilter(instances,
					removeFilter), cl, stats, out);

			f2 = stats.get(":F");

			pVal = test.tTest(f1, f2);
			out.println("p-value:" + pVal);			

			removeFilter = new Remove();
			stats.clear();
			// With inverted selection, only attribute 3 and the class remain.
			removeFilter.setAttributeIndicesArray(new int[] { 3,instances.numAttributes()-1});
			removeFilter.setInvertSelection(true);
			removeFilter.setInputFormat(instances);
			out.println("---ONLY POS");
			test10runsWithEvenInstances(Filter.useFilter(instances,
					removeFilter), cl, stats, out);
			
			f2 = stats.get(":F");

			pVal = test.tTest(f1, f2);
			out.println("p-value:" + pVal);

			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits the instances into class value 0 and the rest. Ten times over it draws a balanced
	 * sample and cross-validates it, so stats collects ten values per measure and avgF1 sums ten F
	 * percentages.
	 */
	private void test10runsWithEvenInstances(Instances instances,
			Classifier cl, HashMap<String, SummaryStatistics> stats,
			PrintStream out) throws Exception {
		double avgF1 = 0;
		ArrayList<Instance> positive = new ArrayList<Instance>();
		ArrayList<Instance> negative = new ArrayList<Instance>();

		for (int i = 0; i < instances.numInstances(); i++) {
			Instance ins = instances.instance(i);
			if (ins.classValue() == 0) {
				positive.add(ins);
			} else {
				negative.add(ins);
			}
		}
		for (int j = 0; j < 10; j++) {

			// Summaries are created only when missing, so a caller that does not clear stats gets
			// new results added to earlier runs.
			if (!stats.containsKey(":P")) {
				stats.put(":P", SummaryStatistics.newInstance());
				stats.put(":R", SummaryStatistics.newInstance());
				stats.put(":F", SummaryStatistics.newInstance());
			}

			Instances instances2 = sampling(instances, positive, negative);

			out.println("Precision\tRecall\tF1");

			avgF1 += crossEval2(cl, instances2, stats, out);
			out.println("------------");
		}

		out.println("tprecision\tstdev\trecal\tstdev\tf1\tstdev");
		out.print("\t"
				+ String.format("%.2f%%", 100 * stats.get(":P").getMean())
				+ "\t"
				+ String.format("%.2f%%", 100 * stats.get(":P")
						.getStandardDeviation()));
		out.print("\t"
				+ String.format("%.2f%%", 100 * stats.get(":R").getMean())
				+ "\t"
				+ String.format("%.2f%%", 100 * stats.get(":R")
						.getStandardDeviation()));
		out.println("\t"
				+ String.format("%.2f%%", 100 * stats.get(":F").getMean())
				+ "\t"
				+ String.format("%.2f%%", 100 * stats.get(":F")
						.getStandardDeviation()));
		out.println("avg F1:%2f%%" + avgF1 / 10.0);
	}

	/**
	 * Copies the header without instances, adds every positive, then asks for as many negative
	 * indexes as there are positives. Because the indexes come in a set, no negative is added
	 * twice.
	 */
	private Instances sampling(Instances instances,
			ArrayList<Instance> positive, ArrayList<Instance> negative) {
		Instances instances2 = instances.stringFreeStructure();

		for (Instance ins : positive) {
			instances2.add(ins);
		}

		HashSet<Integer> poses = new HashSet<Integer>();
		ObjectUtil.getRandomIndexes(positive.size(), poses, negative.size());

		for (Integer i : poses) {
			instances2.add(negative.get(i));
		}
		return instances2;
	}

	/**
	 * Maps each distinct question text to its MMTx phrases and UMLS concepts through semWrap,
	 * prints them to a text file, and saves the two caches that most other jobs read.
	 */
	public void parseQuestions() {
		NodeList list = reader.getNodesByPath("//Questions/Question");

		HashMap<String, ArrayList<MmtxResult>> results = new HashMap<String, ArrayList<MmtxResult>>();

		try {
			PrintStream writer = new PrintStream(
					new FileOutputStream(
							prefix
									+ "parsedQuestionsbestmapping3.txt"));

			HashMap<String, UMLSConcept> uniconcepts = new HashMap<String, UMLSConcept>();
			for (int j = 0; j < list.getLength(); j++) {
				if (list.item(j).hasChildNodes()) {
					String txt1 = "";
					NodeList children = list.item(j).getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node node = children.item(k);
						String msg = node.getTextContent().trim().toLowerCase();
						String nodeName = node.getNodeName();
						if (nodeName.equals("Text")) {
							// Repeated question texts are mapped once. The lookup below relies on
							// getMappableQuestion storing a result list under the same text.
							if (!results.containsKey(msg)) {
								semWrap.getMappableQuestion(msg, results,
										uniconcepts);
								writer.println("Question:\t" + msg);
								for (MmtxResult result : results.get(msg)) {
									writer
											.println("\t" + result.getPhrase());
									writer.println("\t POS:"
											+ result.getPosType());
									writer.println("\t Mappings:");
									for (UMLSMapping map : result.getMappings()) {
										writer.println("\t\tMapping:");
										for (String key : map.getConcepts()) {
											UMLSConcept con = uniconcepts
													.get(key);
											// Every concept key of a mapping has to exist in
											// uniconcepts, because outputConcept reads fields from
											// the concept directly.
											outputConcept(writer, con);
										}
									}
									writer.println("\t------------");
								}

								writer.println("--------------");
								writer.flush();
							}
						}
					}
				}
			}

			writer.close();
			ObjectUtil.outputObj2File(results,	prefix + "CachedQuestionUMLSUseBestMapping.map");
			ObjectUtil.outputObj2File(uniconcepts, prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mesh codes are printed only when present.
	 */
	private static void outputConcept(PrintStream writer, UMLSConcept con) {
		writer.println("\t\t\tConcept:\t" + con.getConcept());
		writer.println("\t\t\tCUI:\t" + con.getCUI());
		writer.println("\t\t\tSemType:\t" + con.getSemanticType());
		writer.println("\t\t\tSemCode:\t" + con.getSemCode());
		if (con.getMeshCodes() != null) {
			writer.println("\t\t\tMeshCodes:\t"
					+ Arrays.toString(con.getMeshCodes()));
		}
		writer.println("\t\t\t-----");
	}

	/**
	 * Prints each semantic type name from a reference list that does not appear as a whole
	 * comma-separated entry among the first columns of allsemtype.txt.
	 */
	static void getAllSemType() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"c:\\data\\umls\\semtype.txt"));

			String line = null;
			HashSet<String> sems = new HashSet<String>();
			while ((line = reader.readLine()) != null) {
				sems.add(line.trim().toLowerCase());
			}

			reader.close();

			reader = new BufferedReader(new FileReader(prefix
					+ "allsemtype.txt"));

			StringBuffer strb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					strb.append(line.split("\t")[0]).append(",");
				}
			}
			reader.close();

			String str = strb.toString().toLowerCase();
			for (String s : sems) {
				// For example, in "blood,blood cell," the name "blood cell" is found after a comma
				// and before one, while "cell" occurs only after a space and is therefore printed.
				int i = str.indexOf(s);
				if (i < 0) {
					System.out.println(s);
				} else {
					// A match must start the string or follow a comma, and be followed by a comma
					// or the end.
					while (i >= 0) {

						if (i == 0 || str.charAt(i - 1) == ',') {
							if ((s.length() + i >= str.length()
									|| (s.length() + i < str.length() && str
											.charAt(s.length() + i) == ','))) {
								break;
							}

						}
						i = str.indexOf(s, i + 1);
					}
					if (i < 0) {
						System.out.println(s);
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Collects distinct concept names, CUIs, full semantic code strings, single codes and mesh
	 * codes from the concept cache, then writes their counts and lists. Each set is saved through
	 * outputSet; the SemCodes and semTypes names produce the SemCodes.set and semTypes.set files
	 * read elsewhere.
	 */
	public static void getConceptsStats() {
		HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSConcepts.map");
		try {
			PrintStream out = new PrintStream(new FileOutputStream(prefix
					+ "conceptStats.txt"));
			out.println("map size:" + uniconcepts.size());
			TreeSet<String> concepts = new TreeSet<String>();
			TreeSet<String> CUIs = new TreeSet<String>();
			TreeSet<String> semTypes = new TreeSet<String>();
			TreeSet<String> semCodes = new TreeSet<String>();
			TreeSet<String> meshCodes = new TreeSet<String>();

			for (String key : uniconcepts.keySet()) {
				UMLSConcept con = uniconcepts.get(key);

				concepts.add(con.getConcept());
				CUIs.add(con.getCUI());

				// A code string "a,b" adds the whole string to semTypes and adds a and b
				// separately to semCodes.
				String[] codes = con.getSemCode().split(",");
				semTypes.add(con.getSemCode());
				for (int i = 0; i < codes.length; i++) {
					semCodes.add(codes[i]);
				}

				if (con.getMeshCodes() != null) {
					for (String meshCode : con.getMeshCodes()) {
						meshCodes.add(meshCode);
					}
				}

			}
			out.println("Concepts:" + concepts.size() + "\tMeshCodes:"
					+ meshCodes.size() + "\tSemCodes:" + semCodes.size()
					+ "\tSemTypes:" + semTypes.size() + "\tCuis:"
					+ CUIs.size());

			outputSet("Concepts", out, concepts);
			outputSet("MeshCodes", out, meshCodes);
			outputSet("SemCodes", out, semCodes);
			outputSet("semTypes", out, semTypes);
			outputSet("CUIs", out, CUIs);

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prints the set and also serializes it to prefix + name + ".set".
	 */
	private static void outputSet(String name, PrintStream out,
			Set<String> concepts) {
		out.println(name + ":" + concepts.size());
		for (String con : concepts) {
			out.println("\t" + con);
		}
		out.print("------");
		ObjectUtil.outputObj2File(concepts, prefix + name + ".set");

	}

	/**
	 * Builds a word-level training set with lift from questions whose Text and General texts
	 * differ. It uses semWrap.getSemWords with the idf table and the word maps loaded by initMaps,
	 * then writes the set as ARFF.
	 */
	public void getTraingSet() {
		int count = 4654;
		medlineIdf = IDFDictionary.getIdfMap();
		initMaps();
		Instances instances = generateInstances(count, true);

		NodeList list = reader.getNodesByPath("//Questions/Question");

		count = 0;
		for (int j = 0; j < list.getLength(); j++) {
			if (list.item(j).hasChildNodes()) {
				String txt1 = "", txt2 = txt1;
				NodeList children = list.item(j).getChildNodes();
				for (int k = 0; k < children.getLength(); k++) {
					Node node = children.item(k);
					String msg = node.getTextContent().trim().toLowerCase();
					String nodeName = node.getNodeName();
					if (nodeName.equals("Text")) {
						txt1 = msg;
					}

					if (nodeName.equals("General")) {
						txt2 = msg;
					}

				}

				// Questions whose General text equals the original text are skipped.
				if (txt1.length() > 0 && txt2.length() > 0 && !txt1.equals(txt2)) {
					semWrap.getSemWords(txt1, txt2, instances, medlineIdf,
							words, words1, words2);
					count++;
				}
			}

		}

		try {
			Classify.outputInstancesToFile(instances, prefix
					+ "keywordtraningsetAllwords.arff");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when any normalized token of word longer than two characters is a substring of
	 * any key. So "of" is ignored and "pain" matches "chest pain". Keys are used as given, and an
	 * empty key list gives false.
	 */
	public static boolean matchKeyword(String word, Collection<String> keylist) {
		String[] words = getTokens(word);

		for (String wd : words) {
			if (wd.length() <= 2) {
				continue;
			}
			for (String key : keylist) {
				if (key.indexOf(wd) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects the questions that have at least one usable annotated key. Each is written, with
	 * its subject and object phrases and its mapped candidate phrases, to a numbered text file.
	 */
	public void outputRand100Ques() {

		HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
		HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");
		NodeList list = reader.getNodesByPath("//Questions/Question");
		HashMap<Integer, String> subs = ObjectUtil
				.readObjFile(prefix + "subs.map");
		HashMap<Integer, String> objs = ObjectUtil
				.readObjFile(prefix + "objs.map");

		ArrayList<String> outputQues = new ArrayList<String>();
		for (int j = 0; j < list.getLength(); j++) {
			if (list.item(j).hasChildNodes()) {
				String question = "";
				String keywords = question;
				NodeList children = list.item(j).getChildNodes();
				for (int k = 0; k < children.getLength(); k++) {
					Node node = children.item(k);
					String msg = node.getTextContent().trim().toLowerCase();
					String nodeName = node.getNodeName();
					if (nodeName.equals("Text")) {
						question = msg;
					}

					if (nodeName.equals("Keywords")) {
						keywords = msg;
					}

				}

				// A key is kept, as the bracketed string of its normalized tokens, when any of
				// those tokens is among the question's tokens; binary search needs toks sorted
				// first. With keys "chest pain" and "fever" and a question that has no fever, only
				// the first key is kept.
				if (question.length() > 0 && keywords.length() > 0) {
					ArrayList<String> keylist = new ArrayList<String>();
					String[] keys = keywords.split(",");
					String[] toks = getTokens(question);
					Arrays.sort(toks);
					for (String key : keys) {
						List<String> keytoklist = Arrays.<String> asList(getTokens(key));

						for (String keyTok : keytoklist) {
							if (Arrays.binarySearch(toks, keyTok) >= 0) {
								keylist.add(keytoklist.toString());
								break;
							}
						}

					}

					if (keylist.size() == 0) {
						continue;
					}

					StringOutputStream strout = new StringOutputStream();
					PrintStream out = new PrintStream(strout);

					out.println(question);
					// The subject and object maps are looked up by the question's node index plus
					// one.
					out.println("subject phrase:"
							+ (subs.get(j + 1) == null ? "" : subs.get(j + 1)));
					out.println("object phrase:"
							+ (objs.get(j + 1) == null ? "" : objs.get(j + 1)));
					out.println("candidate  keyword phrases:");
					ArrayList<MmtxResult> resultList = results.get(question);
					for (MmtxResult result : resultList) {
						if (result.getMappings().size() > 0) {
							out.println("\t" + result.getPhrase());
						}
					}

					out.println("--------");
					out.close();

					outputQues.add(strout.getString());
				}
			}
		}

		HashSet<Integer> poses = new HashSet<Integer>();
		ObjectUtil.getRandomIndexes(100, poses, outputQues.size());
		try {
			PrintStream output = new PrintStream(new FileOutputStream(prefix
					+ "allques3.txt"));

			int cnt = 1;
			for(int i=0;i<outputQues.size();i++){
				output.print("Question #" + (cnt) + ":");
				output.println(outputQues.get(i));
				cnt++;
			}
			output.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For 50 randomly chosen questions with usable keys, picks keywords with a saved NaiveBayes
	 * model and expands them with UMLS synonyms. It writes the top Lucene hits for both the plain
	 * query and the expanded query.
	 */
	public void outputRand10QuesKeywordsExtraction() {

		HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
		HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");
		medlineIdf = IDFDictionary.getIdfMap();
		NaiveBayes model = ObjectUtil
				.readObjFile(prefix
						+ "\\models\\bayestmodeforKW124semcode.model");

		NodeList list = reader.getNodesByPath("//Questions/Question");

		ArrayList<String> outputQues = new ArrayList<String>();
		for (int j = 0; j < list.getLength(); j++) {
			if (list.item(j).hasChildNodes()) {
				String question = "";
				String keywords = question;
				NodeList children = list.item(j).getChildNodes();
				for (int k = 0; k < children.getLength(); k++) {
					Node node = children.item(k);
					String msg = node.getTextContent().trim().toLowerCase();
					String nodeName = node.getNodeName();
					if (nodeName.equals("Text")) {
						question = msg;
					}

					if (nodeName.equals("Keywords")) {
						keywords = msg;
					}

				}

				if (question.length() > 0 && keywords.length() > 0) {
					ArrayList<String> keylist = new ArrayList<String>();
					String[] keys = keywords.split(",");
					String[] toks = getTokens(question);
					Arrays.sort(toks);
					for (String key : keys) {
						List<String> keytoklist = Arrays.<String> asList(getTokens(key));

						for (String keyTok : keytoklist) {
							if (Arrays.binarySearch(toks, keyTok) >= 0) {
								keylist.add(keytoklist.toString());
								break;
							}
						}

					}

					if (keylist.size() == 0) {
						continue;
					}

					outputQues.add(question);
				}
			}
		}

		HashSet<Integer> poses = new HashSet<Integer>();
		ObjectUtil.getRandomIndexes(50, poses, outputQues.size());

		KeywordMLOption option = new KeywordMLOption();
		// Without subject and object attributes, instances carry only what addInstance writes.
		// keylist is null below, so no class value is set.
		option.usesubobj = false;
		Instances instances = generateKeywordsTansposedInstances(1, option);

		Searcher searcher = null;
		try {
			 searcher = new IndexSearcher(IndexReader.open("C:\\data\\index\\ParsedMedlineSentences"));
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			PrintStream output = new PrintStream(new FileOutputStream(prefix
					+ "10randquesKWExpansion.txt"));
			int cnt = 1;
			for (Integer i : poses) {
				String ques = outputQues.get(i);

				double maxidf = 0;
				double extractAmount = 0;
				HashMap<String, ArrayList<Instance>> word2insts = new HashMap<String, ArrayList<Instance>>();
				HashMap<String, TreeSet<UMLSConcept>> wd2concepts = new HashMap<String, TreeSet<UMLSConcept>>();
				output.println("Question #" + cnt + ":" + ques);

				int pos = 0;
				Iterator<MmtxResult> iter = results.get(ques).iterator();
				while (iter.hasNext()) {
					MmtxResult result = iter.next();
					String wd = result.getPhrase();
					int POS = result.getPosType();

					// Empty phrases are skipped here as well as unmapped ones.
					if (wd.length() == 0 || result.getMappings().size() == 0) {
						continue;
					}

					pos = getQuestionPos(wd, ques, pos);
					String str = semWrap.normalize(wd);
					// Unlike the evaluation jobs, a repeated phrase keeps its existing list, so
					// every occurrence adds an instance.
					if (!word2insts.containsKey(wd)) {
						word2insts.put(wd, new ArrayList<Instance>());
					}

					double idf = getIdf(str, medlineIdf);
					// only the first mapping is used
					Iterator iterator = result.getMappings().iterator();
					if (iterator.hasNext()) {
						UMLSMapping umlsmap = (UMLSMapping) iterator.next();
						addInstance(instances, null, uniconcepts,
								word2insts.get(wd), pos, wd, str, idf, POS,
								umlsmap, option);
						// Every concept of the first mapping is kept per phrase, for synonym
						// expansion.
						for (String conKey : umlsmap.getConcepts()) {
							UMLSConcept con = uniconcepts.get(conKey);
							if (!wd2concepts.containsKey(wd)) {
								wd2concepts.put(wd, new TreeSet<UMLSConcept>());
							}
							wd2concepts.get(wd).add(con);
						}
					}

					if (idf > maxidf) {
						maxidf = idf;
					}

				}

				StringBuffer extracted = new StringBuffer();
				StringBuffer umlsSyn = new StringBuffer();
				SynonymGetter getter = new SynonymGetter();
				for (String key : word2insts.keySet()) {
					for (Instance inst : word2insts.get(key)) {
						// idf and pos
						inst.setValue(0, (maxidf == 0) ? 0 : inst.value(0)
								/ maxidf);
						// Position is divided by the last phrase's position. Slots 0 and 2 are
						// where addInstance writes idf and position when those flags are on.
						inst.setValue(2, inst.value(2) / pos);

						// Only a phrase's first "yes" instance is used. It is quoted and joined
						// with AND, and its synonyms are appended to umlsSyn.
						if (model.classifyInstance(inst) == 0) {
							extractAmount++;
							kw.addSynonyms(umlsSyn, wd2concepts, key, getter);
							extracted.append(StringUtil.quote(key)).append(
									" AND ");
						} else {
							continue;
						}
						break;
					}
				}

				// If the model picks nothing, the idf cutoff is used instead: phrases are ranked
				// on their scaled idf, one per six, at most three, so 7 phrases give 2.
				if (extractAmount == 0) {
					ArrayList<StringValuePair> pairs = new ArrayList<StringValuePair>();
					for (String key : word2insts.keySet()) {
						pairs.add(new StringValuePair(key, word2insts.get(key)
								.get(0).value(0)));
					}
					Collections.sort(pairs);
					for (int ii = 0; ii < Math.min(pairs.size(), Math.min(3,
							pairs.size() / 6 + 1)); ii++) {
						extractAmount++;
						extracted.append(StringUtil.quote(pairs.get(ii).getWord()))
								.append(" AND ");
						kw.addSynonyms(umlsSyn, wd2concepts, pairs.get(ii).getWord(), getter);
					}
				}

				if (umlsSyn.length() > 0) {
					// Each buffer drops its last five characters, the length of " AND ".
					umlsSyn.delete(umlsSyn.length() - " AND ".length(),
							umlsSyn.length());
				}
				if (extracted.length() > 0) {
					extracted.delete(extracted.length() - " AND ".length(),
							extracted.length());
				}

				// A question without a mapped phrase has nothing to search for.
				if (extracted.length() == 0) {
					output.print("-----\r\n");
					cnt++;
					continue;
				}
				// Both queries are parsed against the sentence field. A parse exception ends the
				// whole loop, because the catch sits outside it.
				String querystr = umlsSyn.toString();
				Query query = new QueryParser("sentence",
						new StandardAnalyzer()).parse(extracted.toString());
				output.println("keywords query:" + extracted.toString());

				outputResult(searcher, output, query);
				output.flush();

				System.out.println(querystr);
				query = new QueryParser("sentence", new StandardAnalyzer())
						.parse(querystr);
				output.println("expanded query:" + querystr);
				outputResult(searcher, output, query);
				output.print("-----\r\n");
				output.flush();
				cnt++;
			}
			output.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prints the hit count and the sentence field of at most ten top hits.
	 */
	private void outputResult(Searcher searcher, PrintStream output,
			Query query) throws IOException {
		Hits hits = searcher.search(query);
		output.println("results:"+hits.length());
		for (int hc = 0; hc < Math.min(10, hits.length()); hc++) {
			Document doc = hits.doc(hc);
			output.println("hit #" + hc + ":\t" + doc.get("sentence"));
		}

	}

	/**
	 * Writes Mallet CRF input for every question in questionSrcFile: one line per MMTx phrase from
	 * populateMalletCRFInstances and an empty line after each question. The output name replaces
	 * .txt with CRF.txt, so quesAll.txt becomes quesAllCRF.txt. Phrase and key totals are printed
	 * at the end.
	 */
	public static void genCRFInput(String questionSrcFile) {
		try {
			int count = 4654;
			initIdf();

			HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
			HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");

			KeywordMLOption option = new KeywordMLOption();
			option.setUsePOS(true);
			option.setOption(true, true, true, true, false);
			Instances instances = generateKeywordsTansposedInstances(
					count, option);

			count = 0;
			HashMap<Integer, String> subs = ObjectUtil
					.readObjFile(prefix + "subs.map");
			HashMap<Integer, String> objs = ObjectUtil
					.readObjFile(prefix + "objs.map");

			PrintWriter out = new PrintWriter(
					new FileOutputStream(
							prefix+ questionSrcFile.replace(".txt", "CRF.txt")));

			QuestionEnum qenum = new QuestionEnum(prefix + questionSrcFile);
			int keyamount = 0;
			int wdamount = 0;
			while (qenum.next()) {
				String question = qenum.getQuestion();
				ArrayList<String> keylist = qenum.getKeylist();
				keyamount += keylist.size();
				populateMalletCRFInstances(instances,
						keylist, question, results.get(question), uniconcepts,
						subs.get(qenum.getIdx()), objs.get(qenum.getIdx()),
						out, option);

				// Counts every cached phrase, mapped or not, since a CRF line is written for each
				// of them.
				wdamount += results.get(question).size();
				out.println();

			}

			out.close();
			System.out.println("wd amount:" + wdamount);
			System.out.println("key amount:" + keyamount);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits blank-line-separated blocks round-robin into the given number of parts. For each part
	 * i it writes a test file holding part i and a train file holding all the others.
	 */
	public static void genNFolderCRF(String sourceFile, String filePrefix,int folders) {
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(sourceFile));
			String line = null;
			PrintStream[] out1s = new PrintStream[folders];
			for (int i = 0; i < out1s.length; i++) {
				out1s[i] = new PrintStream(new FileOutputStream(filePrefix
						+ "train" + i + ".txt"));
			}
			PrintStream[] out2s = new PrintStream[folders];
			for (int i = 0; i < out2s.length; i++) {
				out2s[i] = new PrintStream(new FileOutputStream(filePrefix
						+ "test" + i + ".txt"));
			}
			
			StringBuffer[] splits = new StringBuffer[folders];
			for(int i=0;i<splits.length;i++)
				splits[i] = new StringBuffer();
			StringBuffer strb = new StringBuffer();
			int cnt=0;
			int amount = 0;
			while ((line = reader.readLine()) != null) {
				// A blank line closes the block and sends it to part cnt mod folders, so with 10
				// folders block 13 goes to part 3. A last block with no blank line after it is not
				// written.
				if (line.length() == 0) {
					splits[cnt%folders].append(strb).append("\r\n");
					if(cnt%folders==0)
						amount++;
					cnt++;
					strb.delete(0, strb.length());
				} else {
					strb.append(line).append("\r\n");
				}
			}

			reader.close();
			
			for(int i=0;i<splits.length;i++){
				PrintStream out1=out1s[i],out2=out2s[i];
				for(int j=0;j<splits.length;j++){
					if(i==j)
						out2.print(splits[j]);
					else
						out1.print(splits[j]);						
				}
				out1.close();
				out2.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends each blank-line-separated block to the test file with probability testFolders out of
	 * folders, and otherwise to the train file.
	 */
	public static void splitCRFSet(String sourceFile, String trainFile,
			String testFile, int folders, int testFolders) {
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(sourceFile));
			String line = null;
			PrintStream out1 = new PrintStream(
					new FileOutputStream(trainFile));

			PrintStream out2 = new PrintStream(
					new FileOutputStream(testFile));

			StringBuffer strb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					Random rand = new Random();
					int num = Math.abs(rand.nextInt()) % folders;
					if (num < testFolders) {
						// println after the block's own trailing line break leaves the blank
						// separator between blocks.
						out2.println(strb.toString());
					} else {
						out1.println(strb.toString());
					}
					strb.delete(0, strb.length());
				} else {
					strb.append(line).append("\r\n");
				}
			}

			reader.close();
			out1.close();
			out2.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scores a CRF++ result file in which each token line has the gold label second to last and
	 * the predicted label last. Per sentence, precision is correct over predicted yes and recall
	 * is correct over gold yes, with 0 for an empty denominator. It prints the per-sentence means
	 * and deviations, then micro scores.
	 */
	public static void calcCRFScore() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"C:/software/CRF++-0.50/testresult.txt"));
			String line = null;

			double pred = 0, assigned = 0, correct = 0;
			double accpred = 0, accass = 0, acccorrect = 0;
			SummaryStatistics precisionSum = SummaryStatistics.newInstance();
			SummaryStatistics recallSum = SummaryStatistics.newInstance();
			SummaryStatistics f1Sum = SummaryStatistics.newInstance();

			while ((line = reader.readLine()) != null) {
				// Every blank line closes a sentence, so consecutive blank lines add sentences
				// scored 0. A sentence with 3 predicted yes, 2 gold yes and 1 correct scores p
				// 0.333, r 0.5 and F1 0.4.
				if (line.length() == 0) {
					double p = pred == 0 ? 0 : correct / pred;
					double r = assigned == 0 ? 0 : correct / assigned;
					double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
					precisionSum.addValue(p);
					recallSum.addValue(r);
					f1Sum.addValue(f1);

					accpred += pred;
					accass += assigned;
					acccorrect += correct;
					pred = 0;
					assigned = 0;
					correct = 0;
				} else {
					String[] fields = line.split("\t");
					int len = fields.length;
					if (fields[len - 2].equals("yes")) {
						assigned++;
						if (fields[len - 1].trim().equals("yes"))
							correct++;
					}

					if (fields[len - 1].trim().equals("yes"))
						pred++;

				}
			}

			// A final sentence with no blank line after it is counted only if it had a predicted
			// or a gold yes.
			if (pred + assigned > 0) {
				double p = pred == 0 ? 0 : correct / pred;
				double r = assigned == 0 ? 0 : correct / assigned;
				double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
				precisionSum.addValue(p);
				recallSum.addValue(r);
				f1Sum.addValue(f1);

				accpred += pred;
				accass += assigned;
				acccorrect += correct;
			}

			reader.close();
			System.out.println("Average: Precision\tRecall\tF1");
			System.out.println(String.format("%.2f%%",
					100 * precisionSum.getMean())
					+ "\t"
					+ String.format("%.2f%%", 100 * recallSum.getMean())
					+ "\t" + String.format("%.2f%%", 100 * f1Sum.getMean()));
			System.out.println("STDEV: Precision:"
					+ precisionSum.getStandardDeviation() + "\tRecall:"
					+ recallSum.getStandardDeviation() + "\tF1:"
					+ f1Sum.getStandardDeviation());

			double p = accpred == 0 ? 0 : acccorrect / accpred;
			double r = accass == 0 ? 0 : acccorrect / accass;
			double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;
			System.out.println("Average: Precision\tRecall\tF1");
			System.out.println(String.format("%.2f%%", 100 * p)
					+ "\t" + String.format("%.2f%%", 100 * r) + "\t"
					+ String.format("%.2f%%", 100 * f1));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one space-separated line per phrase. The fields are: the normalized phrase with
	 * spaces as underscores, length, position over the last position, and idf over maxidf. They
	 * are followed by the POS type, sub/obj/O, one y/O per header attribute from index 4 before
	 * the class, and the label yes/O.
	 */
	public void populateKWInstances(Instances instances,
			ArrayList<String> keylist, String question,
			HashMap<String, ArrayList<MmtxResult>> results,
			HashMap<String, UMLSConcept> uniconcepts, String sub, String obj,
			PrintWriter out) {
		ArrayList<MmtxResult> resultList = results.get(question);

		double maxidf = 0;
		int pos = 0;
		ArrayList<String[]> strs = new ArrayList<String[]>();
		boolean hasTag = (keylist != null);
		for (MmtxResult result : resultList) {

			// The array has two more slots than header attributes. Flags for attributes 4 to
			// numAttributes-2 go to slots 6 to numAttributes, and the label takes the last slot.
			String[] features = new String[instances.numAttributes() + 2];
			strs.add(features);

			String wd = result.getPhrase();
			String str = semWrap.normalize(wd);
			features[0] = str.replaceAll(" ", "_");

			double idf = getIdf(str, medlineIdf);
			pos = getQuestionPos(wd, question, pos);
			features[3] = String.valueOf(idf);
			features[2] = String.valueOf(pos);
			features[1] = String.valueOf(wd.length());
			features[4] = String.valueOf(result.getPosType());
			features[features.length - 1] = matchKeyword(str, keylist) ? "yes"
					: "O";
			if (sub != null && sub.indexOf(wd) >= 0) {
				features[5] = "sub";
			} else if (obj != null && obj.indexOf(wd) >= 0) {
				features[5] = "obj";
			} else {
				features[5] = "O";
			}

			if (result.getMappings() == null || result.getMappings().size() == 0) {
				for (int i = 4; i < instances.numAttributes() - 1; i++) {
					features[i + 2] = "O";
				}

			} else {
				TreeSet<String> semCodes = new TreeSet<String>();
				for (UMLSMapping umlsmap : result.getMappings()) {
					for (String conKey : umlsmap.getConcepts()) {
						UMLSConcept con = uniconcepts.get(conKey);
						semCodes.addAll(Arrays.asList(con.getSemCode().split(
								",")));
					}
				}

				for (int i = 4; i < instances.numAttributes() - 1; i++) {
					if (semCodes.contains(instances.attribute(i).name())) {
						features[i + 2] = "y";
					} else {
						features[i + 2] = "O";
					}
				}

				// maxidf comes from mapped phrases only, though every phrase's idf is scaled by
				// it.
				maxidf = Math.max(idf, maxidf);
			}
		}

		// Scaling waits until all phrases are read, when maxidf and the last position are final.
		for (String[] fea : strs) {
			fea[3] = String
					.valueOf(maxidf == 0 ? 0
							: (Double.parseDouble(fea[3]) / maxidf));
			fea[2] = String.valueOf(Double.parseDouble(fea[2]) / pos);

			int i = 0;
			for (i = 0; i < fea.length - 1; i++) {
				out.print(fea[i]);
				out.print(" ");
			}
			out.println(fea[i]);
		}

	}

	/**
	 * Writes CRF lines with start = -1, so slots 0 to 4 hold length, position, idf, POS type and
	 * sub/obj/O. These are followed by one y/O per semantic attribute after the option's fixed
	 * ones and, when keylist is given, the label last.
	 */
	public void populateCRFInstances(Instances instances,
			ArrayList<String> keylist, String question,
			ArrayList<MmtxResult> resultList,
			HashMap<String, UMLSConcept> uniconcepts, String sub, String obj,
			PrintWriter out, KeywordMLOption option) {
		initIdf();
		double maxidf = 0;
		int pos = 0;
		ArrayList<String[]> strs = new ArrayList<String[]>();
		boolean hasTag = (keylist != null);

		int start = -1; // word
		for (MmtxResult result : resultList) {
			// There are numAttributes - fixed - 1 semantic attributes, so a line has 5 plus that
			// count, plus one when labelled: 20 attributes with 6 fixed give 13 flags and 19
			// slots.
			String[] features = new String[5 + instances.numAttributes()
					- option.getFixedAttrCount() + (hasTag ? 0 : -1)];
			strs.add(features);

			String wd = result.getPhrase();
			String str = semWrap.normalize(wd);

			double idf = getIdf(str, medlineIdf);
			pos = getQuestionPos(wd, question, pos);
			features[start + 3] = String.valueOf(idf);
			features[start + 2] = String.valueOf(pos);
			features[start + 1] = String.valueOf(wd.length());
			features[start + 4] = String.valueOf(result.getPosType());

			if (hasTag) {
				features[features.length - 1] = matchKeyword(str, keylist) ? "y"
						: "O";
			}

			if (sub != null && sub.indexOf(wd) >= 0) {
				features[start + 5] = "sub";
			} else if (obj != null && obj.indexOf(wd) >= 0) {
				features[start + 5] = "obj";
			} else {
				features[start + 5] = "O";
			}

			// Unmapped phrases get every flag O and stay out of maxidf.
			if (result.getMappings() == null || result.getMappings().size() == 0) {
				// The label slot, when there is one, keeps the phrase's tag.
				for (int i = 5; i < features.length - (hasTag ? 1 : 0); i++) {
					features[i] = "O";
				}

				continue;
			}

			TreeSet<String> semCodes = new TreeSet<String>();
			for (UMLSMapping umlsmap : result.getMappings()) {
				for (String conKey : umlsmap.getConcepts()) {
					UMLSConcept con = uniconcepts.get(conKey);
					semCodes.addAll(Arrays.asList(con.getSemCode().split(",")));
				}
			}

			for (int i = 0; i < instances.numAttributes()
					- option.getFixedAttrCount() - 1; i++) {
				if (semCodes.contains(instances.attribute(
						i + option.getFixedAttrCount()).name())) {
					features[i + 5] = "y";
				} else {
					features[i + 5] = "O";
				}
			}

			maxidf = Math.max(idf, maxidf);
		}

		for (String[] fea : strs) {
			fea[start + 3] = String
					.valueOf(maxidf == 0 ? 0
							: (Double.parseDouble(fea[start + 3]) / maxidf));
			fea[start + 2] = String.valueOf(Double.parseDouble(fea[start + 2])
					/ pos);

			int i = 0;
			for (i = 0; i < fea.length - 1; i++) {
				out.print(fea[i]);
				out.print(" ");
			}
			out.println(fea[i]);
		}
		out.flush();
	}

	/**
	 * Mallet variant of populateCRFInstances with the same slots, but each feature is a prefixed
	 * token: lenN, POSTn, idf and pos rounded to one decimal, sub or obj, and the semantic code
	 * name itself. A token is written only when its option is on or the feature applies. Empty
	 * slots are skipped, so lines vary in length, and the last token is the y/O label when keylist
	 * is given.
	 */
	public static void populateMalletCRFInstances(Instances instances,
			ArrayList<String> keylist, String question,
			ArrayList<MmtxResult> resultList,
			HashMap<String, UMLSConcept> uniconcepts, String sub, String obj,
			PrintWriter out, KeywordMLOption option) {
		initIdf();
		double maxidf = 0;
		int pos = 0;
		ArrayList<String[]> strs = new ArrayList<String[]>();
		boolean hasTag = (keylist != null);

		int start = -1; // word
		for (MmtxResult result : resultList) {
			String[] features = new String[5 + instances.numAttributes()
					- option.getFixedAttrCount() + (hasTag ? 0 : -1)];
			strs.add(features);

			String wd = result.getPhrase();
			String str = semWrap.normalize(wd);

			double idf = getIdf(str, medlineIdf);
			pos = getQuestionPos(wd, question, pos);
			if (option.useidf) {
				features[start + 3] = String.valueOf(idf);
			}
			if (option.usepos) {
				features[start + 2] = String.valueOf(pos);
			}
			if (option.uselen) {
				// wd length

				features[start + 1] = "len" + wd.length();
			}
			if (option.usePOS) {
				// POS tag
				features[start + 4] = "POST"
						+ String.valueOf(result.getPosType());
			}

			if (hasTag) {
				features[features.length - 1] = matchKeyword(str, keylist) ? "y"
						: "O";
			}

			if (option.usesubobj) {
				if (sub != null && sub.indexOf(wd) >= 0) {
					features[start + 5] = "sub";
				} else if (obj != null && obj.indexOf(wd) >= 0) {
					features[start + 5] = "obj";
				}
			}

			if (result.getMappings() == null
					|| result.getMappings().size() == 0) {
				continue;
			}

			TreeSet<String> semCodes = new TreeSet<String>();
			for (UMLSMapping umlsmap : result.getMappings()) {
				for (String conKey : umlsmap.getConcepts()) {
					UMLSConcept con = uniconcepts.get(conKey);
					semCodes.addAll(Arrays.asList(con.getSemCode().split(",")));
				}
			}

			for (int i = 0; i < instances.numAttributes()
					- option.getFixedAttrCount() - 1; i++) {
				if (semCodes.contains(instances.attribute(
						i + option.getFixedAttrCount()).name())) {
					// A code that is present writes its own attribute name; an absent code leaves
					// the slot empty, and it is omitted from the line.
					features[i + 5] =instances.attribute(
							i + option.getFixedAttrCount()).name();
				} 
			}

			maxidf = Math.max(idf, maxidf);
		}

		for (String[] fea : strs) {
			if (option.useidf) {
				// idf 5.5 with maxidf 11 writes idf0.5, and maxidf 0 writes idf0. String.format
				// uses the default locale's decimal mark.
				fea[start + 3] = "idf"
						+ (maxidf == 0 ? 0 : String.format("%.1f", (Double
								.parseDouble(fea[start + 3]) / maxidf)));
			}

			if (option.usepos) {
				fea[start + 2] = "pos"
						+ String.format("%.1f",
								(Double.parseDouble(fea[start + 2]) / pos));
			}
			int i = 0;
			for (i = 0; i < fea.length - 1; i++) {
				// Null slots are skipped; if the last slot is null, the line ends after the
				// previous token's trailing space.
				if (fea[i] != null) {
					out.print(fea[i]);
					out.print(" ");
				}
			}

			if (fea[i] != null) {
				out.println(fea[i]);
			} else {
				out.println();
			}
		}
		out.flush();
	}

	/**
	 * Writes each question's text and its keyword line, two lines per question, to quesAll.txt for
	 * nodes that have both. QuestionEnum reads this file in the jobs that evaluate on quesAll.txt.
	 */
	public void splitQues() {
		try {
			NodeList list = reader.getNodesByPath("//Questions/Question");
			PrintStream out1 = new PrintStream(
					new FileOutputStream(prefix + "quesAll.txt"));
			for (int j = 0; j < list.getLength(); j++) {
				if (list.item(j).hasChildNodes()) {
					String question = "";
					String keywords = question;
					NodeList children = list.item(j).getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node node = children.item(k);
						String msg = node.getTextContent().trim().toLowerCase();
						String nodeName = node.getNodeName();
						if (nodeName.equals("Text")) {
							question = msg;
						}

						if (nodeName.equals("Keywords")) {
							keywords = msg;
						}

					}

					if (question.length() > 0 && keywords.length() > 0) {
						out1.println(question);
						out1.println(keywords);
					}
				}
			}
			out1.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Trains one Logistic model on the questions in srcFile, with one instance per UMLS mapping of
	 * each mapped phrase, and saves the model and its training set.
	 */
	public void trainKeywords(String srcFile) {
		int count = 4654;
		medlineIdf = IDFDictionary.getIdfMap();
		HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
		HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
				.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");

		KeywordMLOption option = new KeywordMLOption();
		option.setOption(true, true, false, true, false);
		option.setUsePOS(true);

		Instances instancesTrain = generateKeywordsTansposedInstances(
				count, option);

		count = 0;
		HashMap<Integer, String> subs = ObjectUtil
				.readObjFile(prefix + "subs.map");
		HashMap<Integer, String> objs = ObjectUtil
				.readObjFile(prefix + "objs.map");
		try {
			QuestionEnum qenum = new QuestionEnum(prefix + srcFile);
			while (qenum.next()) {
				String question = qenum.getQuestion();
				ArrayList<String> keylist = qenum.getKeylist();
				int idx = qenum.getIdx();
				populateKWInstances(instancesTrain, keylist, question, results,
						uniconcepts, subs.get(idx), objs.get(idx), option);
				// count is reused as the number of questions read.
				count++;
			}

			System.out.println("Trained " + count
					+ " questions and generated "
					+ instancesTrain.numInstances() + " instances");

			Logistic lg = new Logistic();
			lg.buildClassifier(instancesTrain);
			// Saved beside srcFile in the data folder, where extractKeywordsByLg reads it; the
			// training set goes beside it as ARFF, for Weka's own command line.
			ObjectUtil.outputObj2File(lg, prefix + srcFile + ".lg");
			Classify.outputInstancesToFile(instancesTrain, prefix + srcFile + ".arff");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the instances for one question. Unlike the evaluation jobs, every mapping of a phrase
	 * gives an instance: they share idf, length and position but each has its own semantic flags.
	 * They join the dataset only after scaling.
	 */
	private void populateKWInstances(Instances instances,
			ArrayList<String> keylist, String question,
			HashMap<String, ArrayList<MmtxResult>> results,
			HashMap<String, UMLSConcept> uniconcepts, String sub, String obj,
			KeywordMLOption option) {

		ArrayList<MmtxResult> resultList = results.get(question);
		ArrayList<Instance> insts = new ArrayList<Instance>();
		double maxidf = 0;
		int pos = 0;

		for (MmtxResult result : resultList) {
			if (result.getMappings() == null || result.getMappings().size() == 0) {
				continue;
			}
			String wd = result.getPhrase();
			pos = getQuestionPos(wd, question, pos);
			int POS = result.getPosType();

			String str = semWrap.normalize(wd);
			double idf = getIdf(str, medlineIdf);

			for (UMLSMapping umlsmap : result.getMappings()) {
				Instance ins = addInstance(instances, keylist, uniconcepts,
						insts, pos, wd, str, idf, POS, umlsmap, option);

				if (option.usesubobj) {

					// Subject and object flags go right after the slots counted by
					// getUniAttrCount. They are written after addInstance returns, so they take
					// precedence over anything it set in those slots.
					int preCnt = option.getUniAttrCount();

					// sub
					if (sub != null && sub.indexOf(wd) >= 0) {
						ins.setValue(preCnt, 1);
					} else {
						ins.setValue(preCnt, 0);
					}

					// obj
					if (obj != null && obj.indexOf(wd) >= 0) {
						ins.setValue(preCnt + 1, 1);
					} else {
						ins.setValue(preCnt + 1, 0);
					}
				}
			}

			maxidf = Math.max(idf, maxidf);
		}

		// Slots 0 and 2 are scaled once maxidf and the last position are known, and then each
		// instance is added. If every phrase has idf 0, maxidf is 0 and all instances get idf 0.
		for (Instance inst : insts) {
			inst.setValue(0, (maxidf == 0) ? 0 : inst.value(0) / maxidf);
			inst.setValue(2, inst.value(2) / pos);
			instances.add(inst);
		}

	}

	/**
	 * 
	 * @param instances
	 * @param keylist
	 * @param uniconcepts
	 * @param insts
	 * @param pos
	 * @param wd
	 * @param str
	 * @param idf
	 * @param POS
	 * @param umlsmap
	 * @param option
	 * @return the created instance, which is also added to insts
	 */
	public static Instance addInstance(Instances instances,
			ArrayList<String> keylist, HashMap<String, UMLSConcept> uniconcepts,
			ArrayList<Instance> insts, int pos, String wd, String str,
			double idf, int POS, UMLSMapping umlsmap, KeywordMLOption option) {
		// Builds one instance for a phrase under one UMLS mapping and appends it to insts, not to
		// instances, so the caller decides when it joins the dataset. Values go to fixed slots 0
		// to 3 whatever the flags are. The header from generateKeywordsTansposedInstances matches
		// these slots only while the enabled ones are a leading run of idf, len, pos, POS.
		Instance inst = new Instance(instances.numAttributes());
		inst.setDataset(instances);

		// The class is set only when a key list is given; with a null keylist the instance stays
		// unlabelled.
		if (keylist != null) {
			inst.setClassValue(matchKeyword(str, keylist) ? "yes" : "no");
		}
		int numAtt = 0;
		if (option.useidf) {
			inst.setValue(0, idf);
			numAtt++;
		}
		if (option.uselen) {
			// len
			inst.setValue(1, wd.length());
			numAtt++;
		}
		if (option.usepos) {
			// pos
			inst.setValue(2, pos);
			numAtt++;
		}

		if (option.usePOS) {
			// POS TAG
			inst.setValue(3, POS);
			numAtt++;
		}
		// Semantic flags cover every slot from numAtt up to the class. Each attribute name is
		// matched against the codes of this mapping's concepts, giving 1 on a match and 0
		// otherwise.
		if (option.usesemtype) {
			HashSet<String> semCodes = new HashSet<String>();
			for (String conKey : umlsmap.getConcepts()) {
				UMLSConcept con = uniconcepts.get(conKey);

				semCodes.addAll(Arrays.asList(con.getSemCode().split(",")));
			}
			for (int i = numAtt; i < inst.numAttributes() - 1; i++) {
				if (semCodes.contains(inst.attribute(i).name())) {
					inst.setValue(i, 1);
				} else {
					inst.setValue(i, 0);
				}
			}
		}

		insts.add(inst);
		return inst;
	}

	/**
	 * Returns the character index of wd in question, searching from the previous phrase's index so
	 * that phrases are matched in question order. A phrase equal to the previous one is found at
	 * that same index.
	 */
	public static int getQuestionPos(String wd, String question, int pos) {
		int prevPos = pos;
		pos = question.indexOf(wd, pos);
		if (pos == -1) {
			// special characters
			StringBuffer prefix = new StringBuffer();
			// Fallback when the exact phrase is absent: it searches for the phrase's leading run
			// of letters and digits or, if the phrase starts with another character, its trailing
			// run. For example, "il 6" not found in "is il-6 high" falls back to "il" at index 3,
			// and an empty run finds prevPos itself.
			int wdidx = 0;
			for (; wdidx < wd.length(); wdidx++) {
				char c = wd.charAt(wdidx);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')) {
					prefix.append(c);
				} else {
					break;
				}
			}

			if (prefix.length() == 0) {
				for (wdidx = wd.length() - 1; wdidx > 0; wdidx--) {
					char c = wd.charAt(wdidx);
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
							|| (c >= '0' && c <= '9')) {
						prefix.insert(0, c);
					} else {
						break;
					}
				}

			}

			pos = question.indexOf(prefix.toString(), prevPos);
		}

		// A phrase still not found gets position 1 and is reported on standard output.
		if (pos == -1) {
			pos = 1;
			System.out.println(wd + " not in " + question);
		}
		return pos;
	}

	/**
	 * Sums the count column per type, where the type is the first column cut at its first slash
	 * after index 0; "abc/pain" 3 and "abc/ache" 2 give abc 5. It saves the map and a sorted text
	 * copy, and returns null on any read or parse error.
	 */
	public static Map<String, Double> getAllTypes(String inputFile,
			String outputPrefix) {
		try {
			Map<String, Double> map = new HashMap<String, Double>();
			BufferedReader reader = new BufferedReader(
					new FileReader(inputFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String[] strs = line.split("\t");
				if (strs.length == 2) {
					String str = (strs[0].indexOf('/') > 0) ? strs[0]
							.substring(0, strs[0].indexOf('/')) : strs[0];
					if (map.containsKey(str)) {
						map.put(str, map.get(str)
								+ Double.parseDouble(strs[1]));
					} else {
						map.put(str, Double.parseDouble(strs[1]));

					}
				}
			}
			reader.close();

			ObjectUtil.outputObj2File(map, prefix + outputPrefix + ".map");
			outputSortedMap(prefix + outputPrefix + ".txt", map);

			return map;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Works like getAllTypes on a fixed mesh code count file, but skips lines whose first column
	 * has no slash after index 0.
	 */
	public static Map<String, Double> getCUITypes(String outputPrefix) {
		try {
			Map<String, Double> map = new HashMap<String, Double>();
			BufferedReader reader = new BufferedReader(
					new FileReader(
							"C:\\data\\nlm\\meshCodeRatio.txt.1.txt"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String[] strs = line.split("\t");
				if (strs.length == 2 && strs[0].indexOf('/') > 0) {
					String str = strs[0].substring(0, strs[0].indexOf('/'));
					if (map.containsKey(str)) {
						map.put(str, map.get(str)
								+ Double.parseDouble(strs[1]));
					} else {
						map.put(str, Double.parseDouble(strs[1]));
					}
				}
			}
			reader.close();

			ObjectUtil.outputObj2File(map, prefix + outputPrefix + ".map");
			outputSortedMap(prefix + outputPrefix + ".txt", map);

			return map;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Scores one family, saves its three count maps, clears them, and writes the scores sorted.
	 * Saving has to come before the clear.
	 */
	private void computeRatio(HashMap<String, Double> concepts2words1,
			HashMap<String, Double> concepts2words2,
			HashMap<String, Double> concepts2words, int count, String fileName) {
		ArrayList<StringValuePair> list = computeScore(concepts2words1,
				concepts2words2, concepts2words, count);
		ObjectUtil.outputObj2File(concepts2words, fileName + ".overlap");
		ObjectUtil.outputObj2File(concepts2words1, fileName + ".1");
		ObjectUtil.outputObj2File(concepts2words2, fileName + ".2");
		concepts2words.clear();
		concepts2words1.clear();
		concepts2words2.clear();

		Collections.sort(list);
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(fileName));
			for (StringValuePair pair : list) {
				out.println(pair.getWord() + "\t" + pair.getMI());
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (out != null) {
			out.close();
		}

	}

	/**
	 * Scores each overlap key by P(AB)^3/(P(A)P(B)), with all probabilities divided by count.
	 * Overlap 5, Text 10 and General 20 out of 100 give 0.000125/0.02 = 0.00625. Overlap keys
	 * exist in both maps because compareMap adds only shared keys.
	 */
	private ArrayList<StringValuePair> computeScore(
			HashMap<String, Double> concepts2words1,
			HashMap<String, Double> concepts2words2,
			HashMap<String, Double> concepts2words, int count) {
		ArrayList<StringValuePair> list = new ArrayList<StringValuePair>();
		for (String key : concepts2words.keySet()) {
			double PAB = concepts2words.get(key) / count;
			double PA = concepts2words1.get(key) / count;
			double PB = concepts2words2.get(key) / count;
			double ratio = Math.pow(PAB,3)/(PA * PB);
			list.add(new StringValuePair(key, ratio));

		}
		return list;
	}

	/**
	 * Writes sorted text copies of all twelve saved count maps, using its own local folder string
	 * instead of the configured prefix.
	 */
	public static void outputMaps() {
		String prefix = "c:\\data\\nlm\\";
		String conceptFile = prefix + "conceptRatio.txt";
		String wordFile = prefix + "wordRatio.txt";
		String semFile = prefix + "semRatio.txt";
		String meshCodeFile = prefix + "meshCodeRatio.txt";

		try {
			output3map(conceptFile);
			output3map(wordFile);
			output3map(semFile);
			output3map(meshCodeFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	private static void output3map(String ratioFile) throws IOException,
			FileNotFoundException, ClassNotFoundException {
		String objFile = ratioFile + ".1";
		outPutMap(objFile);

		objFile = ratioFile + ".2";
		outPutMap(objFile);

		objFile = ratioFile + ".overlap";
		outPutMap(objFile);
	}

	/**
	 * Reads one serialized map and writes it sorted to the same name plus .txt.
	 */
	private static void outPutMap(String objFile) throws IOException,
			FileNotFoundException, ClassNotFoundException {

		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				objFile));
		HashMap<String, Double> map = (HashMap<String, Double>) in.readObject();
		in.close();
		outputSortedMap(objFile + ".txt", map);
	}

	/**
	 * Writes key, tab, value lines in StringValuePair's sort order.
	 */
	private static void outputSortedMap(String fileName,
			Map<String, Double> map) throws FileNotFoundException {
		PrintWriter writer = new PrintWriter(new FileOutputStream(fileName));

		ArrayList<StringValuePair> list = new ArrayList<StringValuePair>();
		for (String key : map.keySet()) {
			list.add(new StringValuePair(key, map.get(key)));
		}

		Collections.sort(list);
		for (StringValuePair pair : list) {
			writer.println(pair.getWord() + "\t" + pair.getMI());
		}

		writer.close();
	}

	/**
	 * For each key present in both maps, adds the smaller of its two counts to the overlap map,
	 * accumulating over repeated calls; {x:3, y:1} and {x:2, z:4} give x 2.
	 */
	private void compareMap(HashMap<String, Double> concepts2words1,
			HashMap<String, Double> concepts2words2,
			HashMap<String, Double> concepts2words) {
		for (String key : concepts2words2.keySet()) {
			if (concepts2words1.containsKey(key)) {
				if (concepts2words.containsKey(key)) {
					concepts2words.put(key, concepts2words.get(key)
							+ Math.min(concepts2words1.get(key),
									concepts2words2.get(key)));
				} else {
					concepts2words.put(key, Math.min(
							concepts2words1.get(key), concepts2words2.get(key)));
				}
			}
		}

	}

	/**
	 * Evaluates a saved NaiveBayes word model on each question with distinct Text and General.
	 * Every normalized token becomes an instance of idf, original length and token index, scaled
	 * by maxidf and token count. A pick counts as correct when the token occurs in the normalized
	 * General text, and the reported value is the mean per-question precision.
	 */
	public void evaluateModel() {
		try {
			medlineIdf = IDFDictionary.getIdfMap();
			NaiveBayes model = ObjectUtil
					.readObjFile(prefix
					+ "bayestmodeforO2Gnolift.model");
			NodeList list = reader.getNodesByPath("//Questions/Question");

			Instances instances = generateInstances(1, false);

			PrintStream out = new PrintStream(
					new FileOutputStream(prefix
							+ "classifytextusemodel.txt"), true);

			double p = 0;
			double r = 0;
			int count = 0;
			for (int j = 0; j < list.getLength(); j++) {
				if (list.item(j).hasChildNodes()) {
					String txt1 = "", txt2 = txt1;
					NodeList children = list.item(j).getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node node = children.item(k);
						String msg = node.getTextContent().trim()
								.toLowerCase();
						String nodeName = node.getNodeName();
						if (nodeName.equals("Text")) {
							txt1 = msg;
						}

						if (nodeName.equals("General")) {
							txt2 = msg;
						}

					}

					if (txt1.length() > 0 && txt2.length() > 0
							&& !txt1.equals(txt2)) {
						count++;
						out.println("Orginal Question:" + txt1);
						out.println("General Question:" + txt2);
						String[] tokes = getTokens(txt1);
						ArrayList<Instance> insts = new ArrayList<Instance>();
						double maxidf = 0;
						double maxlift = 0;
						int pos = 0;

						StringTokeniser tok1 = new StringTokeniser(txt1);
						List originToks = tok1.getTokens();
						// The assert checks that normalization kept the token count, so tokes and
						// originToks align; it runs only when assertions are enabled.
						assert (tokes.length == originToks.size());

						for (int i = 0; i < tokes.length; i++) {
							String str = tokes[i];

							Instance inst = new Instance(instances
									.numAttributes());
							inst.setDataset(instances);
							double idf = getIdf(str, medlineIdf);

							inst.setValue(0, idf);
							// Length comes from the unnormalized token.
							inst.setValue(1, ((String)originToks.get(i)).length());
							inst.setValue(2, pos);
							insts.add(inst);
							maxidf = Math.max(idf, maxidf);

							pos++;
						}

						String norm = semWrap.normalize(txt2);
						out.println("Stemed general:" + norm);
						out.println("Extracted:");
						int matched = 0, picked = 0;
						for (int i = 0; i < insts.size(); i++) {
							Instance inst = insts.get(i);
							inst.setValue(0,
									(maxidf == 0) ? 0 : inst.value(0) / maxidf);
							// pos now holds the token count, so five tokens scale to 0, 0.2, 0.4,
							// 0.6 and 0.8.
							inst.setValue(2, inst.value(2) / pos);
							if (model.classifyInstance(insts.get(i)) == 0) {
								picked++;
								// A plain substring test against the normalized General text.
								if (norm.indexOf(tokes[i]) >= 0) {
									out.println("\tok\t"
											+ originToks.get(i)
											+ "\tstemed:" + tokes[i]);
									matched++;
								} else {
									out.println("\twrong\t"
											+ originToks.get(i));
								}

							}
						}

						// A question with no picks adds precision 0 while still counting in the
						// average.
						p += picked == 0 ? 0 : (double) matched / picked;

						out.println();
						out.println("-------");

						out.flush();
					}
				}
			}

			out.println("precision:" + p / count);
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns counts into probabilities in place by dividing each by wordCount.
	 */
	private void computeProb(HashMap<String, Double> meshCode2words,
			int wordCount) {
		for (String key : meshCode2words.keySet()) {
			meshCode2words.put(key, meshCode2words.get(key) / wordCount);
		}
	}

	/**
	 * Groups questions under each of their semicolon-separated categories. It picks five questions
	 * from each of the first two categories in StringValuePair order and four from every other
	 * category, then caches that pick. It then writes matching abstract sentences for each picked
	 * question.
	 */
	public static void gen5000sen() {
		try {
			QuestionEnum quesen = new QuestionEnum(prefix
					+ "nlmqueswithpurpose.xml");
			quesen.setFilterKey(false);

			HashMap<String, ArrayList<String>> cat2ques = new HashMap<String, ArrayList<String>>();
			HashMap<String, String> ques2keys = new HashMap<String, String>();
			while (quesen.nextNode()) {
				String ques = quesen.question;

				String[] cats = quesen.categories.split(";");
				for (String cat : cats) {
					ArrayList<String> queses = null;
					if (cat2ques.containsKey(cat)) {
						queses = cat2ques.get(cat);
					} else {
						queses = new ArrayList<String>();
						cat2ques.put(cat, queses);
					}
					queses.add(ques);
				}
				ques2keys.put(ques, quesen.keywords);

			}

			String filename = prefix + "selected50ques.obj";

			File obj = new File(filename);

			ArrayList<String> selectedQues = null;
			// The pick is made once and reused from the object file afterwards, so later runs see
			// the same questions.
			if (!obj.exists()) {
				ArrayList<StringValuePair> catsCount = new ArrayList<StringValuePair>();
				for (String cat : cat2ques.keySet()) {
					catsCount
							.add(new StringValuePair(cat, cat2ques.get(cat)
									.size()));
				}

				Collections.sort(catsCount);

				System.out.println(catsCount.toString());

				selectedQues = new ArrayList<String>();
				int i = 0;

				for (StringValuePair catp : catsCount) {
					String cat = catp.getWord();

					HashSet<Integer> poses = new HashSet<Integer>();
					// Indexes are drawn below the category's question count, which is stored as
					// the pair's value.
					ObjectUtil.getRandomIndexes(i < 2 ? 5 : 4, poses, (int) catp
							.getMI());

					for (int pos : poses) {
						selectedQues.add(cat2ques.get(cat).get(pos));
					}
					i++;

				}

				ObjectUtil.outputObj2File(selectedQues, filename);
			} else {
				selectedQues = ObjectUtil
						.readObjFile(filename);
			}

			System.out.println(selectedQues.size() + ":"
					+ selectedQues.toString());

			String site = "nejm";
			searchAndOutputSentences(ques2keys, selectedQues, site,
					"z:/nejmDiagest/index");

		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Searches the abstract field for each question's comma-split keywords joined with AND, and
	 * writes up to 100 sentences spread over the top hits.
	 */
	private static void searchAndOutputSentences(
			HashMap<String, String> ques2keys,
			ArrayList<String> selectedQues, String site, String indexLoc)
			throws FileNotFoundException, CorruptIndexException, IOException {
		SearchIndex pubmedsearcher = new SearchIndex(indexLoc);

		PrintWriter out = new PrintWriter(prefix + site
				+ "sens.txt");
		SnippetGenerator sg = new SnippetGenerator();
		for (String ques : selectedQues) {
			out.println("---Question:" + ques + "\tkeys:"
					+ ques2keys.get(ques));

			// ques2keys holds the raw comma-separated keyword string for each question.
			String[] keys = ques2keys.get(ques).split(",");
			String query = StringUtil.connectStrs(keys, " AND ", true);
			// Only the pubmed site adds the mesh and language terms.
			if (site.equals("pubmed")) {
				query += " mesh:human lan:eng";
			}

			Hits hits = pubmedsearcher.getHits("abstract", query);
			int MAXSEN = 100;

			int count = Math.min(MAXSEN, hits.length());

			if (count == 0) {
				continue;
			}
			// With 30 hits, each hit gets 100/30 = 3 sentences and the first 100 mod 30 = 10 get
			// one more, 100 in all. Hits with an empty abstract are skipped, and their share is
			// not reassigned.
			int sencount = MAXSEN / count;
			int remain = MAXSEN % count;

			for (int hc = 0; hc < count; hc++) {
				Document docu = hits.doc(hc);
				String doc = docu.get("abstract");
				if (doc == null || doc.length() == 0) {
					continue;
				}

				StringValuePair[] sens = sg.getSentences(query, doc,
						hc < remain ? sencount + 1 : sencount, false);

				for (StringValuePair p : sens) {
					out.println(p.getWord());
				}
			}

		}
		out.close();
	}

	/**
	 * Runs the job named by args[0] from the chain, and the separate checks after it run as well.
	 * With no arguments it computes overlap values. getgroup needs the question text in args[1].
	 */
	public static void main(String[] args) {

		if (args.length > 0) {

			if (args[0].equals("key")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.extractKeywords(false, "QuesAll.txt");
			} else if (args[0].equals("100")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.eval100question();
			} else if (args[0].equals("tenfolder")) {
				genNFolderCRF("C:/Robin/data/crftrainset.txt", "c:/robin/data/citation", 10);

			} else if (args[0].equals("out3semtterms")) {
				outputTop3SemTerms(prefix + "top3semterms.txt");
			} else if (args[0].equals("gen5000")) {
				gen5000sen();
			} else if (args[0].equals("out3semttermsbykey")) {
				analysisAnnotatedKeys(prefix
						+ "top3semtermsBykeys.txt");
			} else if (args[0].equals("getgroup")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.genTagWithGrouping(args[1]);
			} else if (args[0].equals("genrandkeys")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.generateKeywordsOutput(200);
			} else if (args[0].equals("crfgroup")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.genCRFTrainingSetWithGrouping();
			} else if (args[0].equals("crf")) {
				genCRFInput("quesAll.txt");
			} else if (args[0].equals("splitques")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.splitQues();
			} else if (args[0].equals("rand100")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.outputRand100Ques();
			} else if (args[0].equals("rand10")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.outputRand10QuesKeywordsExtraction();
			} else if (args[0].equals("keycache")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.extractKeywords(true, "quesAll.txt");
			} else if (args[0].equals("train")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.getTraingSet();
			} else if (args[0].equals("trainkeyword")) {
				ComputeOverlap overlap = new ComputeOverlap();
				for (int i = 0; i < 10; i++)
					overlap.trainKeywords("train" + i + ".txt");
			} else if (args[0].equals("rand")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.transformTraingSet();
			} else if (args[0].equals("randout") && args.length > 1) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.outputEvenTraingSet(args[1]);
			} else if (args[0].equals("test")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.evaluateModel();
			} else if (args[0].equals("eval")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.extractKeywordsByModel();
			} else if (args[0].equals("evallg")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.extractKeywordsByLg();
			} else if (args[0].equals("cache")) {
				ComputeOverlap overlap = new ComputeOverlap();
				overlap.parseQuestions();
			} else if (args[0].equals("conStat")) {
				getConceptsStats();
			} else if (args[0].equals("subobj")) {
				buildSubObjMap();
			} else if (args[0].equals("misssem")) {
				getAllSemType();
			} else if (args[0].equals("logistic")) {
				outputLogisticModelInfo();
			} else if (args[0].equals("semTypes")) {
				getCUITypes("AllCUITypes");
			} else if (args[0].equals("outputmap")) {
				outputMaps();
			}

			if (args[0].equals("cacl")) {
				caclSignificant();
			}

			if (args[0].equals("crfeval")) {
				calcCRFScore();
			}

			if (args[0].equals("split")) {
				splitCRFSet("C:/Robin/data/crftrainset.txt",
						"C:/Robin/data/sptrainques",
						"C:/Robin/data/sptestques", 10, 1);
			}

			if (args[0].equals("outsemtype")) {
				generateUniqueSemanticTypeName();
			}
		} else {
			ComputeOverlap overlap = new ComputeOverlap();
			overlap.getOverlapValue();
		}

	}

	/**
	 * Reads lines with exactly three pipe-separated fields into a map from the first field to the
	 * third, and saves it. It then writes the codes in SemCodes.set with their names, followed by
	 * the defined codes missing from that set.
	 */
	public static void generateUniqueSemanticTypeName() {
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(
							"c:/data/umls/semdef.txt"));
			String line = null;

			HashMap<String, String> abb2full = new HashMap<String, String>();
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\\|");
				if (toks.length == 3) {
					abb2full.put(toks[0], toks[2]);
				}
			}
			reader.close();
			ObjectUtil.outputObj2File(abb2full,
					"c:/data/nlm/semtype.map");

			TreeSet<String> semTypes = ObjectUtil
					.readObjFile(prefix + "SemCodes.set");

			PrintStream out = new PrintStream(new FileOutputStream(
					"c:/data/nlm/124semtypes.txt"));
			for (String str : semTypes) {
				out.println(str + "\t" + abb2full.get(str));
			}
			out.close();

			out = new PrintStream(new FileOutputStream(
					"c:/data/nlm/missedsemtypes.txt"));
			for (String str : abb2full.keySet()) {
				if (!semTypes.contains(str)) {
					out.println(str + "\t" + abb2full.get(str));
				}
			}
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes BIO-tagged token lines for every question text, one question per block, from the
	 * cached phrases and their semantic groups.
	 */
	public void genCRFTrainingSetWithGrouping() {
		try {
			HashMap<String, ArrayList<MmtxResult>> results = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMapping.map");
			HashMap<String, UMLSConcept> uniconcepts = ObjectUtil
					.readObjFile(prefix + "CachedQuestionUMLSUseBestMappingConcepts.map");

			NodeList list = reader.getNodesByPath("//Questions/Question/Text");
			PrintStream stream = new PrintStream(new FileOutputStream(prefix + "crftrainwithsemtype.txt"));

			// getGrouping runs before getMapping, here and in genTagWithGrouping.
			SemTypeGrouping.getGrouping();
			Map<String, String> sem2group = SemTypeGrouping.getMapping();
			for (int j = 0; j < list.getLength(); j++) {
				Node node = list.item(j);
				String question = node.getTextContent().trim().toLowerCase();
				ArrayList<MmtxResult> resultList = results.get(question);

				outputGrouping(uniconcepts, stream, sem2group, resultList);
				stream.println();
				stream.flush();

			}

			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each phrase, counts the semantic groups of every code of every mapped concept and
	 * chooses one with selectConcept. It then tags the phrase's tokens: symbols and leading stop
	 * words get O, the first remaining token gets B-group, and later tokens get I-group.
	 */
	private void outputGrouping(HashMap<String, UMLSConcept> uniconcepts, PrintStream stream,
			Map<String, String> sem2group, ArrayList<MmtxResult> resultList)
			throws IOException {
		for (MmtxResult res : resultList) {
			String orgstr = res.getOriginPhrase();

			ArrayList<UMLSMapping> maps = res.getMappings();

			HashMap<String, Integer> semtypeCount = new HashMap<String, Integer>();
			if (maps.size() > 0) {
				for (UMLSMapping umlsmap : maps) {
					for (String con : umlsmap.getConcepts()) {
						UMLSConcept concept = uniconcepts.get(con);
						String semcode = concept.getSemCode();
						for (String code : semcode.split(",")) {
							String group = sem2group.get(code);
							if (semtypeCount.containsKey(group)) {
								semtypeCount.put(group, semtypeCount
										.get(group) + 1);
							} else {
								semtypeCount.put(group, 1);
							}
						}
					}
				}
			}
			// grp starts as the counted group and may be replaced by the fallback below.
			String grp = selectConcept(semtypeCount);
			Scanner scanner = new Scanner(new StringReader(orgstr));
			String t;

			boolean begined = false;
			int posType = res.getPosType();
			while ((t = scanner.nextToken()) != null) {
				if (StringUtil.isSymbol(t)) {
					stream.println(t + " O");
					continue;
				}

				// Only stop words before the first tagged token are left as O; later stop words
				// take I- tags.
				if (!begined && StringUtil.isStopWord(t)) {
					if(!begined)
						stream.println(t + " O");
					continue;
				}

				// without a semantic group, fall back to a group named after the phrase type
				switch (posType) {
				case MMTXWrapper.ENTITY:
				case 2:
				case 15:
					if (grp == null) {
						grp = "Entity";
						break;
					}
					break;
				case 3:
				case MMTXWrapper.NOUN:
					if (grp == null) {
						grp = "NOUN";
						break;
					}
					break;
				case MMTXWrapper.VERB:
					if (grp == null) {
						grp = "VERB";
						break;
					}
					break;
				case MMTXWrapper.ADVERB:
					if (grp == null) {
						grp = "ADVERB";
						break;
					}
					break;
				case MMTXWrapper.ADJECTIVE:
					if (grp == null) {
						grp = "ADJECTIVE";
						break;
					}
					break;
				}
				// grp keeps any fallback for the rest of the phrase. A posType outside these cases
				// with no group leaves every token O. "the chest pain" with group G gives the O,
				// chest B-G, pain I-G.
				if (grp != null) {

					if (!begined) {
						stream.println(t + " B-" + grp);
						begined = true;
					} else {
						stream.println(t + " I-" + grp);
					}

				} else {
					stream.println(t + " O");
				}

			}
		}
	}

	/**
	 * Maps one question live through semWrap and prints its BIO tags to standard output.
	 */
	public void genTagWithGrouping(String question) {
		try {
			SemTypeGrouping.getGrouping();
			Map<String, String> sem2group = SemTypeGrouping.getMapping();
			PrintStream stream = System.out;
			HashMap<String, UMLSConcept> uniconcepts = new HashMap<String, UMLSConcept>();
			ArrayList<MmtxResult> resultList = semWrap.getMappedWords(
					question, uniconcepts);

			outputGrouping(uniconcepts, stream, sem2group, resultList);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the most counted group, with ties going to the key visited last. If that is
	 * OtherConcept and another group exists, the last other group visited is returned whatever its
	 * count. An empty map gives null.
	 */
	private String selectConcept(HashMap<String, Integer> semtypeCount) {
		String maxkey = null;
		Integer maxval = 0;
		String alterconcept =  null;
		for (String key : semtypeCount.keySet()) {
			if (semtypeCount.get(key) >= maxval) {
				maxval = semtypeCount.get(key);
				maxkey = key;
			}
			
			if(!key.equals("OtherConcept")){
				alterconcept = key;
			}
		}

		if (maxkey != null) {
			if(alterconcept!=null && maxkey.equals("OtherConcept")){
				return alterconcept;
			}
			return maxkey;
		} else {
			return null;
		}
	}

	/**
	 * Reads the comparison file that extractKeywordsByModel writes and pairs each question with
	 * its CRF picks, which are the trimmed lines between the CRF and IDF headers joined by tabs.
	 * It then prints num random questions with their picks.
	 */
	public void generateKeywordsOutput(int num) {
		try {
			BufferedReader rd = new BufferedReader(
					new FileReader(
							"c:\\data\\nlm\\questionkeywordsbestmappingUMLS124semcodesLogisticWithOutIDFusetrainsetNosampleWithCRFOnlyDiff.txt"));
			ArrayList<String> queses = new ArrayList<String>();
			ArrayList<String> keywords = new ArrayList<String>();

			String line = null;
			boolean started = false;
			StringBuffer strb = new StringBuffer();
			while ((line = rd.readLine()) != null) {

				if (line.startsWith("Orginal Question:")) {
					queses.add(line.substring("Orginal Question:".length()));
				}

				// The IDF header closes the CRF section. Both headers occur once per block, so
				// questions and keyword strings stay aligned by index.
				if (line.startsWith("Extracted By IDF:")) {
					started = false;
					keywords.add(strb.toString());
					strb.delete(0, strb.length());
				}

				if (started) {
					strb.append(line.trim()).append("\t");
				}

				if (line.startsWith("Extracted By CRF:")) {
					started = true;
				}

			}
			rd.close();
			HashSet<Integer> poses = new HashSet<Integer>();
			ObjectUtil.getRandomIndexes(num, poses, queses.size());

			PrintStream out = new PrintStream(new FileOutputStream(
					"c:/data/nlm/200randquestionwithkeywords.txt"));
			int i = 1;
			for (int pos : poses) {
				out.print(i);
				i++;
				out.print("\t");
				out.print(queses.get(pos));
				// The first pick follows the question on its line; further picks go on their own
				// lines, indented by two tabs.
				String[] keys = keywords.get(pos).split("\t");
				for (int j = 0; j < keys.length; j++) {
					if (j == 0) {
						out.print('\t');
					} else {
						out.print("\t\t");
					}
					out.println(keys[j]);
				}
			}

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Classifies a list of questions into categories with per-category SMO models and extracts
	 * keyword phrases with KeywordExtractor. Both are scored against the annotations on lines that
	 * carry question, categories and keywords. The results are written out with micro precision,
	 * recall and F.
	 */
	public void eval100question() {
		try {
			BufferedReader rd = new BufferedReader(new FileReader(
					"c:/data/alexQuestion/50.txt"));
			String line = null;
			Classify classify = new Classify();
			classify.init(prefix + "nlmallposconcept.xml");

			String[] classes = reader.getTagsByPath("//Questions/Cat");
			HashMap<String, SMO> models = classify.getModels(classes);
			HashMap<String, HashMap<String, Integer>> model_name2id = new HashMap<String, HashMap<String, Integer>>();
			HashMap<String, Instances> sources = new HashMap<String, Instances>();
			for (String key : models.keySet()) {
				String[][][] names = models.get(key).attributeNames();
				HashMap<String, Integer> n2id = new HashMap<String, Integer>();
				model_name2id.put(key, n2id);
				Instances dataformat = Classify.generateInstances(
						names[0][1], n2id);
				sources.put(key, dataformat);
			}

			KeywordExtractor kw = new KeywordExtractor();
			HashMap<String, String[]> q2cats = new HashMap<String, String[]>();
			HashMap<String, String[]> q2keys = new HashMap<String, String[]>();

			double correctkeys = 0, correctcats = 0, totalkeys = 0, totalcats = 0, extractedkeys = 0, extractedcats = 0;
			while ((line = rd.readLine()) != null) {
				if (line.length() <= 0)
					continue;
				line = line.toLowerCase();
				String[] parts = line.split("\t");
				String[] anncats = null, annkeys = null;
				// Only three-field lines carry annotations; other lines are still processed but
				// not scored.
				if (parts.length == 3) {
					line = parts[0];

					anncats = parts[1].split(",");
					totalcats += anncats.length;

					annkeys = parts[2].split(",");
					totalkeys += annkeys.length;
				}

				String[] cats = classify.classifyQuestion(line, classes,
						models, sources, model_name2id);
				if (anncats != null) {
					extractedcats += cats.length;
					correctcats += ObjectUtil.compareArrays(cats, anncats);
				}
				q2cats.put(line, cats);
				kw.genPhrases(line);

				ArrayList<String> keyarr = new ArrayList<String>();
				for (String key : kw.getPhrases().keySet()) {
					PhraseProp p = kw.getPhrases().get(key);
					if (p.isKeywords()) {
						keyarr.add(p.getPhrase());
					}
				}

				String[] keys = new String[keyarr.size()];
				keys = keyarr.toArray(keys);
				if (annkeys != null) {
					extractedkeys += keys.length;
					correctkeys += ObjectUtil.compareArrays(keys, annkeys);
				}

				q2keys.put(line, keys);

			}
			rd.close();

			PrintStream out = new PrintStream(new FileOutputStream(
					"c:/data/alexQuestion/classkeywords50.txt"));
			for (String key : q2keys.keySet()) {
				out.print(key);
				out.print("\t");

				String[] keys = q2keys.get(key);
				String[] cats = q2cats.get(key);
				// Category i and key i share a row, for as many rows as the longer list has
				// entries.
				for (int i = 0; i < Math.max(keys.length, cats.length); i++) {
					if (i > 0)
						out.print("\t");

					if (i < cats.length) {
						out.print(cats[i]);
					}
					out.print("\t");

					if (i < keys.length) {
						out.print(keys[i]);
					}

					out.println();

				}
			}

			out.println("\tPrecision\tRecall\tF");
			// Micro scores divide the matches reported by compareArrays by all extracted items and
			// by all annotated items.
			double p = correctkeys / extractedkeys;
			double r = correctkeys / totalkeys;
			double f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;

			out.println("keys:" + "\t" + p + "\t" + r + "\t" + f1);

			p = correctcats / extractedcats;
			r = correctcats / totalcats;
			f1 = ((p + r) > 0) ? 2 * p * r / (p + r) : 0;

			out.println("Cat:" + "\t" + p + "\t" + r + "\t" + f1);
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
