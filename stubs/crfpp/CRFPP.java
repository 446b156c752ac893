/*
 * Stand-in for the CRF++ 0.50 command-line tools crf_learn and crf_test, which cannot be had here
 * (run through stubs/bin/crf_learn.exe and stubs/bin/crf_test.exe). It reads CRF++ files (one
 * token a line, whitespace-separated columns, label last, a blank line between sequences) and the
 * unigram rules of a CRF++ template (U..:%x[row,col]/...; label bigrams are always on), and trains
 * and applies the served Mallet CRF (cc.mallet.fst.CRF) by label likelihood.
 *   learn <template> <train file> <model file>
 *   test -m <model file> <test file>   prints each input line's columns and the predicted label,
 *                                      tab-separated, and a blank line after each sequence.
 */
package crfpp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.mallet.fst.CRF;
import cc.mallet.fst.CRFTrainerByLabelLikelihood;
import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.FeatureVectorSequence;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.LabelSequence;
import cc.mallet.types.Sequence;

public class CRFPP {
	static final Pattern MACRO = Pattern.compile("%x\\[(-?\\d+),(\\d+)\\]");

	public static void main(String[] args) throws Exception {
		Logger.getLogger("cc.mallet").setLevel(Level.OFF);
		if (args[0].equals("learn")) {
			learn(args[1], args[2], args[3]);
		} else {
			test(args[2], args[3]);
		}
	}

	static void learn(String template, String trainFile, String modelFile) throws Exception {
		ArrayList<String> rules = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(template));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().startsWith("U")) {
				rules.add(line.trim());
			}
		}
		reader.close();
		Alphabet features = new Alphabet();
		LabelAlphabet labels = new LabelAlphabet();
		InstanceList train = new InstanceList(features, labels);
		for (List<String[]> seq : readSequences(trainFile)) {
			int[] gold = new int[seq.size()];
			for (int i = 0; i < gold.length; i++) {
				String[] cols = seq.get(i);
				gold[i] = labels.lookupIndex(cols[cols.length - 1]);
			}
			train.add(new Instance(featureVectors(seq, rules, features, true), new LabelSequence(labels, gold), null, null));
		}
		CRF crf = new CRF(features, labels);
		crf.addFullyConnectedStatesForLabels();
		CRFTrainerByLabelLikelihood trainer = new CRFTrainerByLabelLikelihood(crf);
		trainer.train(train, 500);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(modelFile));
		out.writeObject(rules);
		out.writeObject(crf);
		out.close();
		System.out.println("Number of sentences: " + train.size());
		System.out.println("Number of features:  " + features.size());
		System.out.println("Number of labels:    " + labels.size());
		System.out.println("Iterations:          " + trainer.getIteration());
		System.out.println("Done!");
	}

	@SuppressWarnings("unchecked")
	static void test(String modelFile, String testFile) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(modelFile));
		List<String> rules = (List<String>) in.readObject();
		CRF crf = (CRF) in.readObject();
		in.close();
		StringBuilder out = new StringBuilder();
		for (List<String[]> seq : readSequences(testFile)) {
			Sequence<?> pred = crf.transduce(featureVectors(seq, rules, crf.getInputAlphabet(), false));
			for (int i = 0; i < seq.size(); i++) {
				out.append(String.join("\t", seq.get(i))).append('\t').append(pred.get(i)).append('\n');
			}
			out.append('\n');
		}
		System.out.print(out);
	}

	static List<List<String[]>> readSequences(String file) throws IOException {
		List<List<String[]>> seqs = new ArrayList<List<String[]>>();
		List<String[]> seq = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() > 0) {
				seq.add(line.trim().split("\\s+"));
			} else if (!seq.isEmpty()) {
				seqs.add(seq);
				seq = new ArrayList<String[]>();
			}
		}
		reader.close();
		if (!seq.isEmpty()) {
			seqs.add(seq);
		}
		return seqs;
	}

	/** One binary feature a unigram rule at each token, its %x[row,col] macros filled from the sequence. */
	static FeatureVectorSequence featureVectors(List<String[]> seq, List<String> rules, Alphabet features, boolean grow) {
		FeatureVector[] vectors = new FeatureVector[seq.size()];
		for (int i = 0; i < vectors.length; i++) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (String rule : rules) {
				Matcher m = MACRO.matcher(rule);
				StringBuffer feature = new StringBuffer();
				while (m.find()) {
					int row = i + Integer.parseInt(m.group(1));
					String value = row < 0 ? "_B" + row : row >= seq.size() ? "_B+" + (row - seq.size() + 1)
							: seq.get(row)[Integer.parseInt(m.group(2))];
					m.appendReplacement(feature, Matcher.quoteReplacement(value));
				}
				m.appendTail(feature);
				int id = features.lookupIndex(feature.toString(), grow);
				if (id >= 0) {
					ids.add(id);
				}
			}
			int[] idx = new int[ids.size()];
			for (int k = 0; k < idx.length; k++) {
				idx[k] = ids.get(k);
			}
			vectors[i] = new FeatureVector(features, idx);
		}
		return new FeatureVectorSequence(vectors);
	}
}
