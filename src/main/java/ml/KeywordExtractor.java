/*
 * Turns a free-text question into boolean search strings with boost suffixes such as ^2. Stop-word
 * tokens, MMTx phrase-to-UMLS-concept mappings, and a logistic model (or, in genPhrases, a CRF)
 * pick keywords. genQE, genQEWithoutML and genPhrases each clear and refill the shared phrases
 * map, and genQE and genQEWithoutML also set the query string fields. The getters, getQE and the
 * getBestQE variants only read that state, so a gen method must run first. getKeywordReweight
 * needs mlQuery to be set, and getQueryReweightByIDF needs annotatedKeys.
 */
package ml;

import cc.mallet.fst.CRF;

import input.Messages;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

import parser.MMTXWrapper;
import parser.MmtxResult;
import parser.SynonymGetter;
import parser.UMLSConcept;
import parser.UMLSMapping;

import util.IDFDictionary;
import util.ObjectUtil;
import util.StringUtil;
import util.StringValuePair;

import weka.classifiers.functions.Logistic;
import weka.core.Instance;
import weka.core.Instances;

public class KeywordExtractor {
    /**
     * Shared by all instances; getMappedWords both returns phrase results and fills the caller's
     * concept map, keyed by the strings that UMLSMapping.getConcepts returns.
     */
    static MMTXWrapper semWrap = new MMTXWrapper();
    static SynonymGetter getter = new SynonymGetter();
    /**
     * Loaded once when the class loads; in genPhrases and genQE, a classifyInstance result of 0
     * marks a phrase as a keyword.
     */
    static Logistic model = ObjectUtil.readObjFile(Messages
	    .getString("dataFolder") + "idflensem.model");

    /**
     * genQE sets all six; genQEWithoutML sets mlQuery and mlQE only when annotatedKeys is
     * non-null; genPhrases sets none. Each stays null until set and keeps its old value if a later
     * run throws.
     */
    private String nostopQuery, candidateQuery, nostopQE, candidateQE,
	    mlQuery, mlQE;
    /**
     * Keyed by phrase text; each PhraseProp carries a term count, mappable and keyword flags, and
     * the synonyms rendered by the getBestQE methods.
     */
    HashMap<String, PhraseProp> phrases = new HashMap<String, PhraseProp>();
    private boolean useOr = false;
    public static final String orStr = " OR ", andStr = " AND ";
    private boolean useCRF = false;

    /**
     * Lazily read from the "crfmodel" path on the first CRF run of genPhrases and then reused by
     * every instance.
     */
    static CRF crf = null;

    static StopAnalyzer stopAna = new StopAnalyzer(StringUtil.stops);

    /**
     * Static, so setUseWordNet on any instance changes synonym lookup for all of them.
     */
    static boolean useWordNet = false;

    /**
     * When non-null, these keys become the ML query; genQE then skips the classifier.
     */
    String[] annotatedKeys = null;

    public KeywordExtractor(String[] keys) {
	annotatedKeys = keys;
    }

    public KeywordExtractor() {

    }

    public Map<String, ArrayList<String>> getExpansion(boolean useMMTx) {
	HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
	return map;
    }

    /**
     * Lowercases surviving tokens and drops one-character ones. Returns null if the stream throws,
     * and every caller iterates the result directly.
     */
    public static String[] getKeywordsByRemoveStopWords(String ques) {
	try {
	    TokenStream stream = stopAna.tokenStream("", new StringReader(ques));
	    ArrayList<String> strs = new ArrayList<String>();
	    Token tok = null;
	    while ((tok = stream.next()) != null)
		if(tok.termText().length()>1)
		    strs.add(tok.termText().toLowerCase());
	    return strs.toArray(new String[strs.size()]);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Matches the fifteen cases, 0 through 14, that getQE handles.
     */
    public int getTypeCount() {
	return 15;
    }

    /**
     * Same query building as genQE but with no classifier: the ML query and its expansion come
     * only from annotatedKeys. Unlike genQE and genPhrases, the question is not lowercased first.
     */
    public void genQEWithoutML(String ques) {
	String[] nostopStrs = getKeywordsByRemoveStopWords(ques);
	phrases.clear();
	for (String wd : nostopStrs) {
	    PhraseProp p = new PhraseProp(wd);
	    // A repeated word raises the term count of the entry already stored.
	    if (phrases.containsKey(wd)) {
		phrases.get(wd).incTf();
	    } else {
		phrases.put(wd, p);
	    }
	    addSynonym(wd, p);
	}
	String connector = useOr ? orStr : andStr;

	nostopQuery = connList(nostopStrs, connector);

	try {
	    final HashMap<String, UMLSConcept> uniConcepts = new HashMap<String, UMLSConcept>();
	    HashMap<String, TreeSet<UMLSConcept>> wd2concepts = new HashMap<String, TreeSet<UMLSConcept>>();
	    final ArrayList<MmtxResult> results = semWrap
		    .getMappedWords(ques, uniConcepts);
	    TreeSet<String> candidateList = new TreeSet<String>();
	    StringBuffer mlQEstrb = new StringBuffer();
	    ArrayList<String> mlList = new ArrayList<String>();
	    for (MmtxResult result : results) {
		String wd = result.getPhrase();
		// Lexical phrases longer than one character become candidates even when unmapped; any
		// mapped phrase is added below whatever its form. The TreeSet removes duplicates and keeps
		// the candidates in alphabetical order.
		if (wd.length() > 1 && StringUtil.isLexicalEntity(wd))
		    candidateList.add(wd);
		if (wd.length() == 0)
		    continue;
		if (result.getMappings().size() != 0) {

		    candidateList.add(wd);

		    // only the first mapping is used
		    for (final UMLSMapping umlsmap : result.getMappings()) {
			for (String conKey : umlsmap.getConcepts()) {
			    final UMLSConcept con = uniConcepts.get(conKey);
			    // Concepts are pooled per phrase text, so a phrase returned twice collects the
			    // concepts of both occurrences.
			    if (!wd2concepts.containsKey(wd))
				wd2concepts.put(wd, new TreeSet<UMLSConcept>());
			    wd2concepts.get(wd).add(con);
			}
			break;
		    }

		    addMappable(wd, wd2concepts);
		}
	    }

	    if (this.annotatedKeys != null) {
		for (String key : this.annotatedKeys) {
		    mlList.add(key);
		    addSynonyms(mlQEstrb, wd2concepts, key, getter);
		    addKey(key);
		}
		mlQuery = connList(mlList.toArray(new String[0]), connector);
		mlQE = getTrimedString(connector, mlQEstrb);
	    }

	    // The one buffer is reused, so it must be emptied before each expansion is built.
	    mlQEstrb.delete(0, mlQEstrb.length());
	    for (String str : nostopStrs) {
		addSynonyms(mlQEstrb, wd2concepts, str, getter);
	    }
	    nostopQE = getTrimedString(connector, mlQEstrb);

	    candidateQuery = connList(
		    candidateList.toArray(new String[0]), connector);

	    mlQEstrb.delete(0, mlQEstrb.length());

	    for (String str : candidateList) {
		addSynonyms(mlQEstrb, wd2concepts, str, getter);
	    }

	    candidateQE = getTrimedString(connector, mlQEstrb);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Fills only the phrases map with keyword and mappable flags and builds no query strings. With
     * useCRF, TestMalletCRF chooses the keys and the method returns early; otherwise the logistic
     * model does, with the same fallback as genQE.
     */
    public void genPhrases(String ques) {

	ques = ques.toLowerCase();
	String[] nostopStrs = getKeywordsByRemoveStopWords(ques);
	phrases.clear();
	for (String wd : nostopStrs) {
	    PhraseProp p = new PhraseProp(wd);
	    if (phrases.containsKey(wd)) {
		phrases.get(wd).incTf();
	    } else {
		phrases.put(wd, p);
	    }
	    addSynonym(wd, p);
	}

	HashMap<String, Double> medlineIdf = IDFDictionary.getIdfMap();
	try {
	    HashMap<String, ArrayList<Instance>> word2insts = new HashMap<String, ArrayList<Instance>>();
	    double maxidf = 0, extractAmount = 0;
	    final HashMap<String, UMLSConcept> uniConcepts = new HashMap<String, UMLSConcept>();
	    final ArrayList<MmtxResult> results = semWrap
		    .getMappedWords(ques, uniConcepts);
	    if (useCRF) {
		if (crf == null) {
		    try (ObjectInputStream s = new ObjectInputStream(
				new FileInputStream(Messages
					.getString("crfmodel")))) {
			crf = (CRF) s.readObject();
			s.close();
		    } catch (FileNotFoundException e) {
			e.printStackTrace();
		    } catch (IOException e) {
			e.printStackTrace();
		    } catch (ClassNotFoundException e) {
			e.printStackTrace();
		    }
		}
		TestMalletCRF mcrf = new TestMalletCRF();
		String[] crfkeys = mcrf.getKeywords(crf, ques, uniConcepts,
			results);
		for (String key : crfkeys)
		    addKey(key);
		return;
	    } else {

		HashMap<String, TreeSet<UMLSConcept>> wd2concepts = new HashMap<String, TreeSet<UMLSConcept>>();
		KeywordMLOption option = new KeywordMLOption();
		option.setOption(true, true, false, true, false);
		Instances instances = ComputeOverlap
			.generateKeywordsTansposedInstances(1, option);
		int pos = 0;
		for (MmtxResult result : results) {
		    String wd = result.getPhrase().toLowerCase();
		    // Unmapped lexical phrases are still recorded through addMappable, but they get no
		    // instance and so are never classified.
		    if (result.getMappings().size() == 0) {
			if (wd.length() > 1 && StringUtil.isLexicalEntity(wd)) {
			    addMappable(wd, null);
			}
			continue;
		    }
		    if (wd.length() == 0)
			continue;

		    // The search resumes from the previous position, so phrases are located in question
		    // order. The final pos later divides attribute 2.
		    pos = ComputeOverlap.getQuestionPos(wd, ques, pos);
		    int POS = result.getPosType();
		    String str = semWrap.normalize(wd);
		    // A phrase seen again replaces its earlier instance list.
		    word2insts.put(wd, new ArrayList<Instance>());
		    double idf = ComputeOverlap.getIdf(str, medlineIdf);
		    // only the first mapping is used
		    for (final UMLSMapping umlsmap : result.getMappings()) {
			ComputeOverlap.addInstance(instances, null,
				uniConcepts, word2insts.get(wd), pos, wd, str,
				idf, POS, umlsmap, option);
			for (String conKey : umlsmap.getConcepts()) {
			    final UMLSConcept con = uniConcepts.get(conKey);
			    if (!wd2concepts.containsKey(wd))
				wd2concepts.put(wd, new TreeSet<UMLSConcept>());
			    wd2concepts.get(wd).add(con);
			}
			break;
		    }

		    addMappable(wd, wd2concepts);
		    if (idf > maxidf)
			maxidf = idf;
		}
		for (String key : word2insts.keySet())
		    for (Instance inst : word2insts.get(key)) {
			// Attribute 0 is scaled by the largest idf seen; for example, 3 with maxidf 6 becomes
			// 0.5. A maxidf of 0 forces it to 0.
			inst.setValue(0, maxidf == 0 ? 0 : inst.value(0)
				/ maxidf);
			inst.setValue(2, inst.value(2) / pos);
			// The break stops after the first positive instance, so each word is added as a key at
			// most once.
			if (model.classifyInstance(inst) == 0) {
			    extractAmount++;
			    addKey(key);
			    break;
			}
		    }
	    }
	    // If the model picks nothing, the first pairs in StringValuePair sort order are taken, up
	    // to min(3, n/6+1). Traced: n=5 gives 1, n=12 gives 3, n=0 gives 0.
	    if (extractAmount == 0) {
		ArrayList<StringValuePair> pairs = new ArrayList<StringValuePair>();
		for (String key : word2insts.keySet()) {
		    pairs.add(new StringValuePair(key, word2insts.get(key).get(
			    0).value(0)));
		}
		Collections.sort(pairs);
		for (int i = 0; i < Math.min(pairs.size(),
			Math.min(3, pairs.size() / 6 + 1)); i++) {
		    extractAmount++;
		    addKey(pairs.get(i).getWord());
		}
	    }
	    return;

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * A new entry gets MMTx synonyms and the mappable flag. An existing entry gets synonyms again
     * only if it was not already mappable, and its count is always raised, so a word found by both
     * the stop filter and MMTx counts twice.
     */
    private void addMappable(String wd,
	    HashMap<String, TreeSet<UMLSConcept>> wd2concepts) {
	if (!phrases.containsKey(wd)) {
	    PhraseProp p = new PhraseProp(wd);
	    p.setMappable(true);
	    addSynonym(wd, p);
	    phrases.put(wd, p);
	} else {
	    PhraseProp p = phrases.get(wd);
	    if (!p.isMappable()) {
		addSynonym(wd, p);
	    }
	    p.setMappable(true);
	    p.incTf();
	}
    }

    /**
     * Marks an existing entry as a keyword and raises its count; otherwise creates a keyword entry
     * with synonyms.
     */
    private void addKey(String wd) {
	if (!phrases.containsKey(wd)) {
	    PhraseProp p = new PhraseProp(wd);
	    p.setKeywords(true);
	    addSynonym(wd, p);
	    phrases.put(wd, p);
	} else {
	    phrases.get(wd).setKeywords(true);
	    phrases.get(wd).incTf();
	}
    }

    /**
     * MMTx word synonyms are always added; SynonymGetter synonyms only when useWordNet is set.
     */
    private void addSynonym(String wd, PhraseProp p) {

	if (useWordNet)
	    p
		    .addSynonyms(Arrays
			    .asList(getter.getSynonyms(wd, null)));

	p.addSynonyms(Arrays.asList(MMTXWrapper.getSynonym(wd)));
    }

    /**
     * Adds SynonymGetter synonyms without checking useWordNet.
     */
    private void addWordNetSynonym(String wd, PhraseProp p) {
	p.addSynonyms(Arrays.asList(getter.getSynonyms(wd, null)));
    }

    /**
     * Draws MMTx synonyms from each mapped concept's preferred CUI instead of from the word
     * itself.
     */
    private void addSynonym(String wd, PhraseProp p,
	    HashMap<String, TreeSet<UMLSConcept>> wd2concepts) {
	if (useWordNet)
	    p
		    .addSynonyms(Arrays
			    .asList(getter.getSynonyms(wd, null)));

	TreeSet<UMLSConcept> cons = wd2concepts.get(wd);
	if (cons != null)
	    for (final UMLSConcept con : cons)
		p.addSynonyms(Arrays.asList(MMTXWrapper.getSynonymByCUI(con.getPCUI())));
    }

    /**
     * Builds all six query strings. nostop comes from the stop-filtered words, candidate from MMTx
     * phrases, and ml from classifier picks (or the fallback), with annotated keys appended when
     * present. Each of the three also gets a synonym-expanded form.
     */
    public void genQE(String ques) {
	ques = ques.toLowerCase();
	String[] nostopStrs = getKeywordsByRemoveStopWords(ques);
	phrases.clear();
	for (String wd : nostopStrs) {
	    PhraseProp p = new PhraseProp(wd);
	    if (phrases.containsKey(wd)) {
		phrases.get(wd).incTf();
	    } else {
		phrases.put(wd, p);
	    }
	    addSynonym(wd, p);
	}
	String connector = useOr ? orStr : andStr;

	nostopQuery = connList(nostopStrs, connector);

	HashMap<String, Double> medlineIdf = IDFDictionary.getIdfMap();
	try {
	    HashMap<String, ArrayList<Instance>> word2insts = new HashMap<String, ArrayList<Instance>>();
	    double maxidf = 0, extractAmount = 0;
	    final HashMap<String, UMLSConcept> uniConcepts = new HashMap<String, UMLSConcept>();
	    HashMap<String, TreeSet<UMLSConcept>> wd2concepts = new HashMap<String, TreeSet<UMLSConcept>>();

	    final ArrayList<MmtxResult> results = semWrap
		    .getMappedWords(ques, uniConcepts);
	    final KeywordMLOption option = new KeywordMLOption();
	    option.setOption(true, true, false, true, false);
	    final Instances instances = ComputeOverlap
		    .generateKeywordsTansposedInstances(1, option);

	    TreeSet<String> candidateList = new TreeSet<String>();
	    ArrayList<String> mlList = new ArrayList<String>();
	    StringBuffer mlQEstrb = new StringBuffer();
	    int pos = 0;
	    for (MmtxResult result : results) {
		String wd = result.getPhrase();
		if (wd.length() > 1 && StringUtil.isLexicalEntity(wd)) {
		    candidateList.add(wd);
		    if (result.getMappings().size() == 0) {
			addMappable(wd, null);
		    }
		}
		if (wd.length() == 0)
		    continue;
		if (result.getMappings().size() != 0) {

		    candidateList.add(wd);

		    pos = ComputeOverlap.getQuestionPos(wd, ques, pos);
		    int POS = result.getPosType();
		    String str = semWrap.normalize(wd);
		    word2insts.put(wd, new ArrayList<Instance>());
		    double idf = ComputeOverlap.getIdf(str, medlineIdf);
		    // only the first mapping is used
		    for (final UMLSMapping umlsmap : result.getMappings()) {
			ComputeOverlap.addInstance(instances, null,
				uniConcepts, word2insts.get(wd), pos, wd, str,
				idf, POS, umlsmap, option);
			for (String conKey : umlsmap.getConcepts()) {
			    final UMLSConcept con = uniConcepts.get(conKey);
			    if (!wd2concepts.containsKey(wd))
				wd2concepts.put(wd, new TreeSet<UMLSConcept>());
			    wd2concepts.get(wd).add(con);
			}
			break;
		    }

		    addMappable(wd, wd2concepts);
		    if (idf > maxidf)
			maxidf = idf;
		}
	    }

	    // The classifier and its fallback run only when no annotated keys were given.
	    if (this.annotatedKeys == null) {
		for (String key : word2insts.keySet())
		    for (Instance inst : word2insts.get(key)) {
			inst.setValue(0, maxidf == 0 ? 0 : inst.value(0)
				/ maxidf);
			inst.setValue(2, inst.value(2) / pos);
			if (model.classifyInstance(inst) == 0) {
			    extractAmount++;
			    addSynonyms(mlQEstrb, wd2concepts, key, getter);
			    mlList.add(key);
			    addKey(key);
			    break;
			}
		    }
		if (extractAmount == 0) {
		    ArrayList<StringValuePair> pairs = new ArrayList<StringValuePair>();
		    for (String key : word2insts.keySet()) {
			pairs.add(new StringValuePair(key, word2insts.get(key)
				.get(0).value(0)));
		    }
		    Collections.sort(pairs);
		    for (int i = 0; i < Math.min(pairs.size(), Math.min(3,
			    pairs.size() / 6 + 1)); i++) {
			extractAmount++;
			mlList.add(pairs.get(i).getWord());
			addSynonyms(mlQEstrb, wd2concepts, pairs.get(i)
				.getWord(), getter);
			addKey(pairs.get(i).getWord());
		    }
		}
	    }

	    if (this.annotatedKeys != null) {
		for (String key : this.annotatedKeys) {
		    mlList.add(key);
		    addSynonyms(mlQEstrb, wd2concepts, key, getter);
		    addKey(key);
		}
	    }

	    // mlList is in selection order, which for classifier picks follows HashMap key order.
	    mlQuery = connList(mlList.toArray(new String[0]), connector);
	    mlQE = getTrimedString(connector, mlQEstrb);

	    mlQEstrb.delete(0, mlQEstrb.length());
	    for (String str : nostopStrs) {
		addSynonyms(mlQEstrb, wd2concepts, str, getter);
	    }
	    nostopQE = getTrimedString(connector, mlQEstrb);

	    candidateQuery = connList(
		    candidateList.toArray(new String[0]), connector);

	    mlQEstrb.delete(0, mlQEstrb.length());

	    for (String str : candidateList) {
		addSynonyms(mlQEstrb, wd2concepts, str, getter);
	    }

	    candidateQE = getTrimedString(connector, mlQEstrb);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Drops the trailing connector that addSynonyms leaves after every group; for example, "(a)
     * AND (b) AND " becomes "(a) AND (b)". An empty buffer yields "".
     */
    private String getTrimedString(String connector, StringBuffer mlQEstrb) {
	if (mlQEstrb.length() > 0) {
	    mlQEstrb.delete(mlQEstrb.length()
		    - connector.length(), mlQEstrb.length());
	}
	return mlQEstrb.toString();
    }

    /**
     * Appends one parenthesized group for key, then the connector. Inside the group, the OR-list
     * of SynonymGetter synonyms (if useWordNet) comes first, then one OR-list per concept, joined
     * by the connector. If no concept yields synonyms, the group is the WordNet list alone, or the
     * bare unquoted key when WordNet is off.
     */
    public void addSynonyms(StringBuffer mlQEstrb,
	    HashMap<String, TreeSet<UMLSConcept>> wd2concepts, String key,
	    SynonymGetter getter) {
	String connector = useOr ? orStr : andStr;
	TreeSet<UMLSConcept> cons = wd2concepts.get(key);

	mlQEstrb.append("(");
	if (this.useWordNet)
	    mlQEstrb.append(orList(getter.getSynonyms(key, null))).append(
		    orStr);
	boolean addedAnd = false;
	if (cons != null) {
	    for (final UMLSConcept con : cons) {

		String orStrs = orList(MMTXWrapper
			.getSynonymByCUI(con.getPCUI()));
		if (orStrs.length() > 0) {
		    mlQEstrb.append(orStrs).append(connector);
		    addedAnd = true;
		}
	    }
	}
	// Removes the connector after the last concept list, or, failing that, the " OR " after the
	// WordNet list, so the group never ends with an operator.
	if (addedAnd)
	    mlQEstrb.delete(mlQEstrb.length()
		    - connector.length(), mlQEstrb.length());
	else {
	    if (this.useWordNet) {
		mlQEstrb.delete(mlQEstrb.length() - orStr.length(), mlQEstrb
			.length());
	    } else
		mlQEstrb.append(key);
	}
	mlQEstrb.append(")").append(connector);

    }

    /**
     * Always queries the SynonymGetter, whatever useWordNet is, and then adds MMTx word synonyms
     * for key.
     */
    public void addSynonyms(StringBuffer mlQEstrb, String key,
	    SynonymGetter getter) {

	String connector = useOr ? orStr : andStr;

	mlQEstrb.append("(").append(
		(orList(getter.getSynonyms(key, null)))).append(
		orStr);

	boolean addedAnd = false;

	mlQEstrb.append((orList(MMTXWrapper.getSynonym(key))));

	mlQEstrb.append(")").append(connector);

    }

    public final static String orList(String[] strings) {
	return connList(strings, orStr);
    }

    public final static String andList(String[] strings) {
	return connList(strings, andStr);
    }

    /**
     * Quotes each string, joins them with connector and wraps the result in parentheses; for
     * example, ["a","b"] with " OR " gives "(" + quote(a) + " OR " + quote(b) + ")". An empty
     * array gives "" with no parentheses.
     */
    public static String connList(String[] strings, String connector) {
	StringBuffer buf = new StringBuffer();
	for (String str : strings)
	    buf.append(StringUtil.quote(str)).append(connector);
	if (buf.length() > 0) {
	    buf.delete(buf.length() - connector.length(), buf.length());
	    buf.insert(0, '(');
	    buf.append(')');
	}
	return buf.toString();
    }

    public boolean isUseOr() {
	return useOr;
    }

    public void setUseOr(boolean useOr) {
	this.useOr = useOr;
    }

    public String getNostopQuery() {
	return nostopQuery;
    }

    public String getCandidateQuery() {
	return candidateQuery;
    }

    public String getNostopQE() {
	return nostopQE;
    }

    public String getCandidateQE() {
	return candidateQE;
    }

    public String getMlQuery() {
	return mlQuery;
    }

    public String getMlQE() {
	return mlQE;
    }

    /**
     * Requires mlQuery from a prior genQE. The indexOf test matches substrings, so a word found
     * anywhere inside mlQuery, even within a longer term, is boosted ^2. Empty input gives "".
     */
    public String getKeywordReweight(String ques) {
	String connector = useOr ? orStr : andStr;
	String[] nostopStrs = getKeywordsByRemoveStopWords(ques);
	StringBuffer res = new StringBuffer();
	int cnt = 0, size = nostopStrs.length;
	for (String val : nostopStrs) {
	    if (cnt == 0)
		res.append("(");
	    res.append(StringUtil.quote(val));
	    if(mlQuery.indexOf(val)>=0)
		res.append("^2");
	    if (++cnt < size)
		res.append(connector);
	    else
		res.append(")");
	}
	return res.toString();
    }

    /**
     * Each phrase becomes an OR group of its synonyms, and groups are joined by the connector in
     * HashMap order. A keyword's own phrase gets a "+" prefix. The weight is round(sqrt(tf)) times
     * a factor: 5 or 4 for keywords, 3 or 2 for mappable phrases, 1.5 or 1 otherwise, with the
     * larger factor for the phrase itself. Traced: tf=4 keyword phrase gives 2*5 = 10.0; tf=2
     * rounds sqrt to 1.
     */
    public String getBestQE() {
	String connector = useOr ? orStr : andStr;
	StringBuffer res = new StringBuffer();
	int cnt, count = 0, size;
	for (String key : phrases.keySet()) {
	    PhraseProp prop = phrases.get(key);
	    cnt = 0;
	    size = prop.getSynonyms().size();
	    for (String val : prop.getSynonyms()) {
		if (cnt == 0)
		    res.append("(");
		if (val.equals(prop.getPhrase())&&prop.isKeywords)
		    res.append("+");
		res.append(StringUtil.quote(val));
		float weight = Math.round(Math.sqrt(prop.getTf()));
		if (prop.isKeywords()) {
		    if (val.equals(key)) {
			weight = weight * 5;
		    } else {
			weight = weight * 4;
		    }
		} else if (prop.isMappable()) {
		    if (val.equals(key)) {
			weight = weight * 3;
		    } else {
			weight = weight * 2;
		    }
		} else {
		    if (val.equals(key)) {
			weight = (float) (weight * 1.5);
		    }
		}
		res.append("^" + weight);
		if (++cnt < size)
		    res.append(" OR ");
		else
		    res.append(")");
	    }
	    count += cnt;
	    // A phrase with no synonyms adds no group, and this check keeps two connectors from
	    // landing back to back.
	    if (res.length() > 0 && !res.toString().endsWith(connector))
		res.append(connector);
	}
	if (res.toString().endsWith(connector))
	    res.delete(res.length() - connector.length(), res.length());
	return res.toString();
    }

    /**
     * Weight starts at 1, doubles for keywords and halves for synonyms other than the phrase
     * itself. It is printed only when it is not 1, so a keyword's synonym (2*0.5) carries no boost
     * while a plain synonym gets ^0.5.
     */
    public String getBestQE4() {
	String connector = useOr ? orStr : andStr;
	StringBuffer res = new StringBuffer();
	int cnt, count = 0, size;
	for (String key : phrases.keySet()) {
	    PhraseProp prop = phrases.get(key);
	    cnt = 0;
	    size = prop.getSynonyms().size();
	    for (String val : prop.getSynonyms()) {
		if (cnt == 0)
		    res.append("(");
		res.append(StringUtil.quote(val));
		double weight = 1;
		if (prop.isKeywords()) {
		    weight = weight * 2;
		}
		if (!val.equals(key)) {
		    weight = weight * 0.5;
		}

		if (weight != 1)
		    res.append("^" + weight);
		if (++cnt < size)
		    res.append(" OR ");
		else
		    res.append(")");
	    }
	    count += cnt;
	    if (res.length() > 0 && !res.toString().endsWith(connector))
		res.append(connector);
	}
	if (res.toString().endsWith(connector))
	    res.delete(res.length() - connector.length(), res.length());
	return res.toString();
    }

    /**
     * Boosts whole groups rather than terms: ^4 for keywords, ^2 for mappable phrases, and none
     * otherwise.
     */
    public String getBestQE2() {
	String connector = useOr ? orStr : andStr;
	StringBuffer res = new StringBuffer();
	int cnt, size;
	for (String key : phrases.keySet()) {
	    PhraseProp prop = phrases.get(key);
	    cnt = 0;
	    size = prop.getSynonyms().size();
	    for (String val : prop.getSynonyms()) {
		if (cnt == 0)
		    res.append("(");
		res.append(StringUtil.quote(val));
		if (++cnt < size)
		    res.append(" OR ");
		else {
		    res.append(")");
		    if (prop.isKeywords()) {
			res.append("^4");
		    } else if (prop.isMappable()) {
			res.append("^2");
		    }
		}
	    }
	    if (res.length() > 0 && !res.toString().endsWith(connector))
		res.append(connector);
	}
	if (res.toString().endsWith(connector))
	    res.delete(res.length() - connector.length(), res.length());
	return res.toString();
    }

    /**
     * The same grouping as getBestQE2 with no boosts.
     */
    public String getBestQE3() {
	String connector = useOr ? orStr : andStr;
	StringBuffer res = new StringBuffer();
	int cnt, size;
	for (String key : phrases.keySet()) {
	    PhraseProp prop = phrases.get(key);
	    cnt = 0;
	    size = prop.getSynonyms().size();
	    for (String val : prop.getSynonyms()) {
		if (cnt == 0)
		    res.append("(");
		res.append(StringUtil.quote(val));
		if (++cnt < size)
		    res.append(" OR ");
		else {
		    res.append(")");
		}
	    }
	    if (res.length() > 0 && !res.toString().endsWith(connector))
		res.append(connector);
	}
	if (res.toString().endsWith(connector))
	    res.delete(res.length() - connector.length(), res.length());
	return res.toString();
    }

    /**
     * Requires annotatedKeys and sorts that array in place, which binarySearch needs. Because the
     * constructor stores the caller's array, the caller's array is reordered too. Non-key words
     * are emitted plain. A key whose idf is below the question's largest idf gets a boost of
     * maxidf/idf, so idf 4 against a max of 8 gives ^2.0; an idf of 0 gives ^2.
     */
    public String getQueryReweightByIDF(String ques) {
	String connector = useOr ? orStr : andStr;

	StringBuffer res = new StringBuffer();

	String[] nostopStrs = getKeywordsByRemoveStopWords(ques);

	double maxidf = 0;

	HashMap<String, Double> medlineIdf = IDFDictionary.getIdfMap();
	for (String s : nostopStrs) {
	    maxidf = Math.max(maxidf, ComputeOverlap.getIdf(
		    s, medlineIdf));
	}

	Arrays.sort(this.annotatedKeys);
	for (String s : nostopStrs) {
	    int pos = Arrays.binarySearch(this.annotatedKeys, s);
	    if (pos < 0)
		res.append(StringUtil.quote(s)).append(connector);
	}

	for (String s : this.annotatedKeys) {
	    double idf = ComputeOverlap.getIdf(s, medlineIdf);
	    res.append(StringUtil.quote(s));
	    if (idf < maxidf)
		res.append("^" + (idf == 0 ? 2 : (maxidf / idf)));
	    res.append(connector);
	}

	if (res.toString().endsWith(connector))
	    res.delete(res.length() - connector.length(), res.length());
	return res.toString();
    }

    /**
     * Cases 6 to 14 turn every AND inside an expansion into OR, loosening each group before
     * combining. A type outside 0 to 14 returns null.
     */
    public String getQE(int type) {
	String query = null;
	switch (type) {
	case 0:
	    query = getCandidateQuery();
	    break;

	case 1:
	    query = getCandidateQE();
	    break;

	case 2:
	    query = getNostopQuery();
	    break;

	case 3:
	    query = getNostopQE();
	    break;

	case 4:
	    query = getMlQuery();
	    break;

	case 5:
	    query = getMlQE();
	    break;

	case 6:
	    query = getMlQE() + orStr
		    + getCandidateQE().replace(andStr, orStr);
	    break;

	case 7:
	    query = getMlQE() + andStr
		    + getCandidateQE().replace(andStr, orStr);
	    break;

	case 8:
	    query = getMlQE() + orStr
		    + getNostopQE().replace(andStr, orStr);
	    break;

	case 9:
	    query = getMlQE() + andStr
		    + getNostopQE().replace(andStr, orStr);
	    break;

	case 10:
	    query = getCandidateQE().replace(andStr, orStr);
	    break;

	case 11:
	    query = getNostopQE().replace(andStr, orStr);
	    break;

	case 12:
	    query = getMlQE().replace(andStr, orStr);
	    break;

	case 13:
	    query = getCandidateQE().replace(andStr, orStr) + orStr
		    + getNostopQE().replace(andStr, orStr);
	    break;

	case 14:
	    query = getCandidateQE().replace(andStr, orStr) + andStr
		    + getNostopQE().replace(andStr, orStr);
	    break;
	}
	return query;
    }

    /**
     * Takes the first argument as the first question, then reads stdin lines until end of input,
     * "end" or an empty line. Each question reuses one extractor, whose genQE call resets the
     * shared state.
     */
    public static void main(String[] argv) {
	KeywordExtractor extractor = new KeywordExtractor();
	String ques = null;
	if (argv.length > 0)
	    ques = argv[0];
	BufferedReader reader = new BufferedReader(new InputStreamReader(
		System.in));
	while (true) {
	    if (ques == null)
		try {
		    ques = reader.readLine();
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
	    if (ques == null || ques.equals("end") || ques.length() == 0)
		return;

	    System.out.println("ques:" + ques);
	    extractor.genQE(ques);
	    System.out.println("nostop:" + extractor.getNostopQuery());
	    System.out.println("nostop expanded:" + extractor.getNostopQE());
	    System.out.println("candidate:" + extractor.getCandidateQuery());
	    System.out.println("candidate qe:" + extractor.getCandidateQE());
	    System.out.println("ml:" + extractor.getMlQuery());
	    System.out.println("ml qe:" + extractor.getMlQE());
	    System.out.println("best qe:" + extractor.getBestQE());
	    System.out.println("candidate+nonstop qe:"
		    + extractor.getQE(13));
	    ques = null;
	}
    }

    /**
     * Returns the live map, which the next gen call clears and refills.
     */
    public HashMap<String, PhraseProp> getPhrases() {
	return phrases;
    }

    public boolean isUseCRF() {
	return useCRF;
    }

    public void setUseCRF(boolean useCRF) {
	this.useCRF = useCRF;
    }

    public boolean isUseWordNet() {
	return useWordNet;
    }

    public void setUseWordNet(boolean useWordNet) {
	this.useWordNet = useWordNet;
    }

}
