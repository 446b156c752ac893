package learning;

import input.AnnotationReader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.StringUtil;

import weka.classifiers.functions.SMO;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SelectedTag;
import weka.core.SparseInstance;

/**
 * Sorts questions into categories: one binary linear SMO a category ("yes" when the question is in
 * it), trained on the content words of the annotated questions' Text, each word a 0/1 attribute.
 */
public class Classify {
	AnnotationReader reader = new AnnotationReader();

	/** Reads the question XML whose Question nodes hold Text and Categories ("x;y"). */
	public void init(String questionXml) {
		reader.init(questionXml);
	}

	/** The lower-cased content words of a text. */
	static TreeSet<String> getWords(String text) {
		TreeSet<String> words = new TreeSet<String>();
		for (String w : StringUtil.getWords(text.toLowerCase())) {
			if (StringUtil.isLexicalEntity(w)) {
				words.add(w);
			}
		}
		return words;
	}

	public HashMap<String, SMO> getModels(String[] cats) {
		ArrayList<TreeSet<String>> questions = new ArrayList<TreeSet<String>>();
		ArrayList<String> questionCats = new ArrayList<String>();
		TreeSet<String> vocabulary = new TreeSet<String>();
		NodeList list = reader.getNodesByPath("//Questions/Question");
		for (int j = 0; j < list.getLength(); j++) {
			String text = "", categories = "";
			NodeList children = list.item(j).getChildNodes();
			for (int k = 0; k < children.getLength(); k++) {
				Node node = children.item(k);
				if (node.getNodeName().equals("Text")) {
					text = node.getTextContent();
				} else if (node.getNodeName().equals("Categories")) {
					categories = node.getTextContent();
				}
			}
			TreeSet<String> words = getWords(text);
			questions.add(words);
			questionCats.add(";" + categories.toLowerCase().replaceAll("\\s*;\\s*", ";").trim() + ";");
			vocabulary.addAll(words);
		}

		HashMap<String, Integer> nameToIndex = new HashMap<String, Integer>();
		Instances format = generateInstances(vocabulary.toArray(new String[0]), nameToIndex);
		HashMap<String, SMO> models = new HashMap<String, SMO>();
		for (String cat : cats) {
			Instances data = new Instances(format, questions.size());
			for (int i = 0; i < questions.size(); i++) {
				Instance inst = toInstance(questions.get(i), data, nameToIndex);
				boolean in = questionCats.get(i).contains(";" + cat.trim().toLowerCase() + ";");
				inst.setClassValue(in ? "yes" : "no");
				data.add(inst);
			}
			SMO smo = new SMO();
			// Without normalising, the weights apply to the 0/1 word values as they are, which
			// classifyQuestion relies on.
			smo.setFilterType(new SelectedTag(SMO.FILTER_NONE, SMO.TAGS_FILTER));
			try {
				smo.buildClassifier(data);
				models.put(cat, smo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return models;
	}

	static Instance toInstance(TreeSet<String> words, Instances format,
			HashMap<String, Integer> nameToIndex) {
		double[] values = new double[format.numAttributes()];
		for (String w : words) {
			if (nameToIndex.containsKey(w)) {
				values[nameToIndex.get(w)] = 1;
			}
		}
		Instance inst = new SparseInstance(1, values);
		inst.setDataset(format);
		return inst;
	}

	/**
	 * One numeric attribute a name, in the given order, then the class {yes, no}; nameToIndex gets
	 * each name's attribute index.
	 */
	public static Instances generateInstances(String[] attrNames,
			HashMap<String, Integer> nameToIndex) {
		FastVector attributes = new FastVector(attrNames.length + 1);
		for (int i = 0; i < attrNames.length; i++) {
			attributes.addElement(new Attribute(attrNames[i]));
			nameToIndex.put(attrNames[i], i);
		}
		FastVector classValues = new FastVector(2);
		classValues.addElement("yes");
		classValues.addElement("no");
		attributes.addElement(new Attribute("Class", classValues));
		Instances data = new Instances("QuestionCategory", attributes, 0);
		data.setClassIndex(data.numAttributes() - 1);
		return data;
	}

	/**
	 * The categories whose model says "yes" for the question. formats and nameToIndex hold, for
	 * each category, the layout generateInstances made from its model's attributeNames()[0][1],
	 * so attribute k of that layout is the model's k-th weight.
	 */
	public String[] classifyQuestion(String question, String[] cats,
			HashMap<String, SMO> models, HashMap<String, Instances> formats,
			HashMap<String, HashMap<String, Integer>> nameToIndex) {
		ArrayList<String> res = new ArrayList<String>();
		TreeSet<String> words = getWords(question);
		for (String cat : cats) {
			SMO model = models.get(cat);
			if (model == null) {
				continue;
			}
			Instance inst = toInstance(words, formats.get(cat), nameToIndex.get(cat));
			double[] weights = model.sparseWeights()[0][1];
			// The linear SVM output of the pair (yes, no); SMO picks "no" when it is positive.
			double output = -model.bias()[0][1];
			for (int k = 0; k < weights.length; k++) {
				output += weights[k] * inst.value(k);
			}
			if (output <= 0) {
				res.add(cat);
			}
		}
		return res.toArray(new String[res.size()]);
	}

	/** Writes the instances to an ARFF file. */
	public static void outputInstancesToFile(Instances instances, String file)
			throws FileNotFoundException, IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(instances.toString());
		out.close();
	}
}
