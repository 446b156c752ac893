package parser;

import input.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.dictionary.Dictionary;

import util.FMMMatcher;
import util.FileUtil;
import util.StringUtil;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Maps text to UMLS concepts as MMTx does. MMTx and the UMLS Metathesaurus cannot be had here: the
 * concepts come from the sample table data/umls.txt, whose names util.FMMMatcher finds in the text.
 * A text becomes phrases in text order: each concept name found (mapped, type ENTITY) and each
 * other word that is not a stop word (no mappings, its WordNet word class). A phrase's origin
 * phrase is its span with the stop words and punctuation before it (and, for the last, after it).
 */
public class MMTXWrapper {
	public static final int OTHER = 0, ENTITY = 1, NOUN = 8, VERB = 9, ADVERB = 13, ADJECTIVE = 14;

	static HashMap<String, UMLSConcept> concepts;
	/** Normalised name -> CUIs, in table order. */
	static HashMap<String, ArrayList<String>> nameToCUIs;
	/** CUI -> its names, the preferred one first. */
	static HashMap<String, ArrayList<String>> cuiToNames;
	/** Every name lowercased, in natural order, as FMMMatcher needs them. */
	static ArrayList<String> dictionary;

	static synchronized void load() {
		if (concepts != null)
			return;
		concepts = new HashMap<String, UMLSConcept>();
		nameToCUIs = new HashMap<String, ArrayList<String>>();
		cuiToNames = new HashMap<String, ArrayList<String>>();
		TreeSet<String> dict = new TreeSet<String>();
		for (String line : FileUtil.readLines(Messages.getString("dataFolder") + "umls.txt")) {
			String[] f = line.split("\t", -1);
			if (line.startsWith("#") || f.length < 6)
				continue;
			concepts.put(f[0], new UMLSConcept(f[1], f[0], f[2], f[3],
					f[4].length() == 0 ? null : f[4].split("\\|")));
			ArrayList<String> names = new ArrayList<String>();
			names.add(f[1]);
			if (f[5].length() > 0)
				names.addAll(Arrays.asList(f[5].split("\\|")));
			cuiToNames.put(f[0], names);
			for (String name : names) {
				String key = normalize(name);
				if (!nameToCUIs.containsKey(key))
					nameToCUIs.put(key, new ArrayList<String>());
				if (!nameToCUIs.get(key).contains(f[0]))
					nameToCUIs.get(key).add(f[0]);
				dict.add(name.trim().toLowerCase());
			}
		}
		dictionary = new ArrayList<String>(dict);
	}

	/**
	 * The phrases of text in text order; uniConcepts gets CUI -> concept for every concept mapped.
	 */
	public ArrayList<MmtxResult> getMappedWords(String text, HashMap<String, UMLSConcept> uniConcepts) {
		load();
		// start -> end of each concept name found, the longest one that is a whole word run
		TreeMap<Integer, Integer> found = new TreeMap<Integer, Integer>();
		FMMMatcher fmm = new FMMMatcher(dictionary, true);
		fmm.setConnectAdjacent(false);
		fmm.setMatchString(text);
		while (fmm.find()) {
			for (int g = fmm.groupCount() - 1; g >= 0; g--) {
				int end = fmm.start() + fmm.group(g).length();
				while (end < text.length() && Character.isLetterOrDigit(text.charAt(end)))
					end++;
				if (nameToCUIs.containsKey(normalize(text.substring(fmm.start(), end)))) {
					found.put(fmm.start(), end);
					break;
				}
			}
		}
		ArrayList<MmtxResult> results = new ArrayList<MmtxResult>();
		ArrayList<int[]> spans = new ArrayList<int[]>();
		Matcher m = StringUtil.wdpat.matcher(text);
		int pos = 0;
		while (pos < text.length() && m.find(pos)) {
			int start = m.start(), end = m.end();
			MmtxResult res;
			// a one-word name in another form, e.g. "headaches"
			if (!found.containsKey(start) && nameToCUIs.containsKey(normalize(m.group())))
				found.put(start, end);
			if (found.containsKey(start)) {
				end = found.get(start);
				res = new MmtxResult(text.substring(start, end), null, ENTITY);
				for (String cui : nameToCUIs.get(normalize(res.phrase))) {
					UMLSMapping map = new UMLSMapping();
					map.concepts.add(cui);
					res.mappings.add(map);
					uniConcepts.put(cui, concepts.get(cui));
				}
			} else if (StringUtil.isStopWord(m.group())) {
				pos = end;
				continue;
			} else
				res = new MmtxResult(m.group(), null, wordClass(m.group().toLowerCase()));
			results.add(res);
			spans.add(new int[] { start, end });
			pos = end;
		}
		for (int i = 0; i < results.size(); i++)
			results.get(i).originPhrase = text.substring(i == 0 ? 0 : spans.get(i - 1)[1],
					i == results.size() - 1 ? text.length() : spans.get(i)[1]).trim();
		return results;
	}

	/**
	 * The word class WordNet gives word in most senses; a word WordNet lacks is a NOUN when it has
	 * a letter, else OTHER.
	 */
	static int wordClass(String word) {
		int type = word.matches(".*\\p{L}.*") ? NOUN : OTHER, senses = 0;
		try {
			Dictionary dict = SynonymGetter.getDictionary();
			if (dict != null)
				for (IndexWord iw : dict.lookupAllIndexWords(word).getIndexWordArray()) {
					if (iw.getSenses().size() <= senses)
						continue;
					senses = iw.getSenses().size();
					switch (iw.getPOS()) {
					case NOUN: type = NOUN; break;
					case VERB: type = VERB; break;
					case ADJECTIVE: type = ADJECTIVE; break;
					case ADVERB: type = ADVERB; break;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/** Stores q's phrases in results under q. */
	public void getMappableQuestion(String q, HashMap<String, ArrayList<MmtxResult>> results,
			HashMap<String, UMLSConcept> uniConcepts) {
		results.put(q, getMappedWords(q, uniConcepts));
	}

	/**
	 * Lowercase words joined by single spaces, each without a possessive 's and, unless a stop word,
	 * uninflected by a suffix rule ("heart attacks" -> "heart attack", "arteries" -> "artery").
	 */
	public static String normalize(String str) {
		StringBuffer buf = new StringBuffer();
		Matcher m = StringUtil.wdpat.matcher(str.toLowerCase());
		while (m.find()) {
			String w = m.group().replaceAll("'s$", "");
			if (w.length() > 3 && w.matches("[a-z]+") && !StringUtil.isStopWord(w)) {
				if (w.endsWith("ies"))
					w = w.substring(0, w.length() - 3) + "y";
				else if (w.endsWith("sses") || (w.endsWith("s") && !w.matches(".*(ss|us|is)")))
					w = w.substring(0, w.length() - (w.endsWith("sses") ? 2 : 1));
			}
			buf.append(buf.length() > 0 ? " " : "").append(w);
		}
		return buf.toString();
	}

	/** Every name of every concept that word names; none when it names none. */
	public static String[] getSynonym(String word) {
		load();
		LinkedHashSet<String> syns = new LinkedHashSet<String>();
		ArrayList<String> cuis = nameToCUIs.get(normalize(word));
		if (cuis != null)
			for (String cui : cuis)
				syns.addAll(cuiToNames.get(cui));
		return syns.toArray(new String[syns.size()]);
	}

	/** The names of the concept cui, the preferred one first; none for an unknown CUI. */
	public static String[] getSynonymByCUI(String cui) {
		load();
		ArrayList<String> names = cuiToNames.get(cui);
		return names == null ? new String[0] : names.toArray(new String[names.size()]);
	}

	/** Adds the normalised words of text's ENTITY and NOUN phrases to words. */
	public void getNounWords(String text, HashSet<String> words) {
		for (MmtxResult res : getMappedWords(text, new HashMap<String, UMLSConcept>()))
			if (res.posType == ENTITY || res.posType == NOUN)
				words.addAll(Arrays.asList(normalize(res.phrase).split(" ")));
	}

	/**
	 * Counts text's normalised words in words, and for the concepts of each mapped phrase's first
	 * mapping "name/phrase" in concepts, "meshcode/phrase" in meshCodes and "semantic type
	 * name/phrase" in semTypes, the phrase normalised. Returns the number of words.
	 */
	public int getCountMaps(String text, HashMap<String, Double> concepts,
			HashMap<String, Double> meshCodes, HashMap<String, Double> semTypes,
			HashMap<String, Double> words) {
		String norm = normalize(text);
		String[] toks = norm.length() == 0 ? new String[0] : norm.split(" ");
		for (String tok : toks)
			inc(words, tok);
		HashMap<String, UMLSConcept> uni = new HashMap<String, UMLSConcept>();
		for (MmtxResult res : getMappedWords(text, uni)) {
			if (res.mappings.isEmpty())
				continue;
			String wd = normalize(res.phrase);
			for (String cui : res.mappings.get(0).concepts) {
				UMLSConcept con = uni.get(cui);
				inc(concepts, con.getConcept() + "/" + wd);
				if (con.getMeshCodes() != null)
					for (String code : con.getMeshCodes())
						inc(meshCodes, code + "/" + wd);
				for (String type : con.getSemanticType().split("\\|"))
					inc(semTypes, type + "/" + wd);
			}
		}
		return toks.length;
	}

	/**
	 * For each mapped phrase of text, counts each semantic type name of its first mapping once in
	 * semcount and the normalised phrase under that type in sem2wordsFreq.
	 */
	public void getSemCountMaps(String text, HashMap<String, Double> semcount,
			HashMap<String, HashMap<String, Double>> sem2wordsFreq) {
		HashMap<String, UMLSConcept> uni = new HashMap<String, UMLSConcept>();
		for (MmtxResult res : getMappedWords(text, uni)) {
			if (res.mappings.isEmpty())
				continue;
			LinkedHashSet<String> types = new LinkedHashSet<String>();
			for (String cui : res.mappings.get(0).concepts)
				types.addAll(Arrays.asList(uni.get(cui).getSemanticType().split("\\|")));
			for (String type : types) {
				inc(semcount, type);
				if (!sem2wordsFreq.containsKey(type))
					sem2wordsFreq.put(type, new HashMap<String, Double>());
				inc(sem2wordsFreq.get(type), normalize(res.phrase));
			}
		}
	}

	/**
	 * Adds one instance per word of txt1 to instances, laid out as ComputeOverlap.generateInstances(n,
	 * true): idf (of the normalised word, over the largest in txt1), lift (from words, words1,
	 * words2 as ComputeOverlap.getLift), length, position (word index over the word count), and
	 * Class "yes" when the normalised word is among txt2's.
	 */
	public void getSemWords(String txt1, String txt2, Instances instances,
			HashMap<String, Double> idf, HashMap<String, Double> words,
			HashMap<String, Double> words1, HashMap<String, Double> words2) {
		HashSet<String> words2nd = new HashSet<String>(Arrays.asList(normalize(txt2).split(" ")));
		String[] toks = StringUtil.getWordsByPattern(txt1);
		ArrayList<Instance> insts = new ArrayList<Instance>();
		double maxidf = 0;
		for (int i = 0; i < toks.length; i++) {
			String str = normalize(toks[i]);
			double wdidf = 0;
			for (String tok : str.split(" "))
				wdidf += idf.containsKey(tok) ? idf.get(tok) : 0;
			double pab = get(words, str), pa = get(words1, str), pb = get(words2, str);
			Instance inst = new Instance(instances.numAttributes());
			inst.setDataset(instances);
			inst.setValue(0, wdidf);
			inst.setValue(1, (pa == 0 || pb == 0) ? 0 : pab / (pa * pb));
			inst.setValue(2, toks[i].length());
			inst.setValue(3, (double) i / toks.length);
			inst.setClassValue(words2nd.contains(str) ? "yes" : "no");
			insts.add(inst);
			maxidf = Math.max(maxidf, wdidf);
		}
		for (Instance inst : insts) {
			inst.setValue(0, maxidf == 0 ? 0 : inst.value(0) / maxidf);
			instances.add(inst);
		}
	}

	static double get(HashMap<String, Double> map, String key) {
		return map.containsKey(key) ? map.get(key) : 0;
	}

	static void inc(HashMap<String, Double> map, String key) {
		map.put(key, get(map, key) + 1);
	}
}
