/*
 * Trains, evaluates and applies MALLET CRF keyword taggers. trainCRFModel runs SimpleTagger on
 * each of ten fold files to write train0.crf to train9.crf. testCRFModel then loads each model,
 * tags the matching test file through test, and turns the printed scores for label y into a mean
 * and standard deviation across folds. For a single question, getKeywords maps it to phrases with
 * the shared semMap, writes one feature line per phrase, tags the sequence and returns the phrases
 * labelled y. main tags questions with a saved model when given a model path, and otherwise trains
 * and then tests.
 */
package ml;

import cc.mallet.fst.CRF;
import cc.mallet.fst.SimpleTagger;
import cc.mallet.fst.Transducer;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.LineGroupIterator;
import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.MatrixOps;
import cc.mallet.types.Sequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

import parser.MMTXWrapper;
import parser.MmtxResult;
import parser.UMLSConcept;

import util.StringOutputStream;

import weka.core.Instances;

public class TestMalletCRF {
	
	/**
	 * One wrapper is shared by all calls and instances. The two-argument getKeywords uses it to
	 * split a question into mapped phrases.
	 */
	static MMTXWrapper semMap = new MMTXWrapper();
	
	/**
	 * results must list the phrases in the same order as the feature lines written for them,
	 * because the tag at position j is mapped back to results.get(j).
	 */
	public String[] getKeywords(Transducer model, String question, HashMap<String,UMLSConcept> uniConcepts, ArrayList<MmtxResult> results) {
		ArrayList<String> res = new ArrayList<String>();

        Pipe p = model.getInputPipe ();
        
        // The question has no labels, so target processing is turned off. This changes the model's
        // own pipe, so later uses of the same model also skip targets.
        p.setTargetProcessing(false);
        
        StringOutputStream strout = new StringOutputStream();
        
		try {
			
			KeywordMLOption option = new KeywordMLOption();
			option.setUsePOS(true);
			option.setOption(true, true, true, true, false);
			Instances instances = ComputeOverlap.generateKeywordsTansposedInstances(1, option);

			PrintWriter out = new PrintWriter(strout);
			ComputeOverlap.populateMalletCRFInstances(instances, 
					null, question, results, uniConcepts, null, null, out, option);
			
			// The trailing blank line closes the sequence, since LineGroupIterator groups the
			// lines between blank lines into one instance.
			out.println();
			out.flush();
			
        	InstanceList data = new InstanceList (p);
	        data.addThruPipe (new LineGroupIterator (new StringReader (strout.getString()), Pattern.compile ("^\\s*$"), true));
        
			PrintStream viterbiOutputStream = System.out;
			
			for (int i = 0; i < data.size(); i++) {
				if (viterbiOutputStream != null)
					viterbiOutputStream.println("Viterbi path for instance #"+i);
				Instance instance = data.get (i);
				Sequence input = (Sequence) instance.getData();
				
				// Viterbi decoding gives one label per input position.
				Sequence predOutput = model.transduce(input);
				assert (predOutput.size() == input.size());
				for (int j = 0; j < predOutput.size(); j++) {
					if (predOutput.get(j).toString().equals("y")) {
						res.add(results.get(j).getPhrase());
					}
					if (viterbiOutputStream != null) {
						FeatureVector fv = (FeatureVector) input.get(j);
						viterbiOutputStream.println(predOutput.get(j).toString() + "  " + fv.toString(true)); 
					}
				}
			}
		} catch (Exception e) {
			// On any exception, the phrases found so far are still returned.
			e.printStackTrace();
		}
		return res.toArray(new String[res.size()]);
	}
	
	public String[] getKeywords(Transducer model, String question) {
		try {
			HashMap<String,UMLSConcept> uniConcepts = new HashMap<String,UMLSConcept>();
			// getMappedWords returns the phrases and fills uniConcepts, which is passed on to the
			// feature writer.
			ArrayList<MmtxResult> results = semMap.getMappedWords(question, uniConcepts);
			return getKeywords(model, question, uniConcepts, results);
		} catch (Exception e1) {
			e1.printStackTrace();
			// A failure here returns null, not an empty array.
			return null;
		} 
	}
	
	public void trainCRFModel() {
		for (int i = 0; i < 10; i++) {
			// Fold i trains on train<i>CRF.txt and writes the serialized model to train<i>.crf in
			// the working directory, where testCRFModel later reads it.
			String cmd = "--train true --model-file train" + i + ".crf train" + i + "CRF.txt";
			String args[] = cmd.split(" ");
			try {
				// A failure in one fold is printed, and the remaining folds still train.
				SimpleTagger.main(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Counts true occurrences, predicted occurrences and matches for each label, indexed by the
     * target alphabet. It then prints precision, recall and F1 per label, followed by their macro
     * average.
     */
    public void test (Transducer model, InstanceList data, String description, PrintStream viterbiOutputStream) {
		Alphabet dict = model.getInputPipe().getTargetAlphabet();
		int numLabels = dict.size();

		int[] numCorrectTokens = new int[numLabels];
		int[] numPredTokens = new int[numLabels];
		int[] numTrueTokens = new int[numLabels];
		
		System.out.println("Per-token results for " + description);
		
		for (int i = 0; i < data.size(); i++) {
			Instance instance = data.get (i);
			Sequence input = (Sequence) instance.getData();
			Sequence trueOutput = (Sequence) instance.getTarget();
			assert (input.size() == trueOutput.size());
			Sequence predOutput = model.transduce(input);
			assert (predOutput.size() == trueOutput.size());

			for (int j = 0; j < trueOutput.size(); j++) {
		
				int idx = dict.lookupIndex(trueOutput.get(j));
				numTrueTokens[idx]++;
				numPredTokens[dict.lookupIndex(predOutput.get(j))]++;
				if (trueOutput.get(j).equals(predOutput.get(j))) {
					numCorrectTokens[idx]++;
				}
			}
			
		}

		DecimalFormat f = new DecimalFormat ("0.####");
		// NaN is written as "NaN", which testCRFModel's Double.parseDouble reads back.
		DecimalFormatSymbols sym = f.getDecimalFormatSymbols();
		sym.setNaN("NaN");
		f.setDecimalFormatSymbols(sym);
		double[] allf = new double[numLabels];
		for (int i = 0; i < numLabels; i++) {
			Object label = dict.lookupObject(i);
			// The counts are cast to double first, so 0/0 gives NaN rather than an exception. For
			// label y with 6 correct, 8 predicted and 10 true, P = 0.75, R = 0.6 and F1 = 0.6667.
			double precision = ((double) numCorrectTokens[i] / numPredTokens[i]);
			double recall = ((double) numCorrectTokens[i] / numTrueTokens[i]);
			double f1 = 2 * precision * recall / (precision + recall);
			// A NaN F1 stays 0 in allf, so the macro average counts that label as zero.
			if (!Double.isNaN(f1)) {
				allf[i] = f1;
			}
			// A line reads like "folder 3 label y P 0.75 R 0.6 F1 0.6667", which is the shape
			// testCRFModel parses.
			viterbiOutputStream.println (description + " label " + label + " P "+f.format(precision)+" R "+f.format(recall)+" F1 "+f.format(f1));
		}
    	viterbiOutputStream.println ("Macro-average F1 "+f.format(MatrixOps.mean (allf)));
    }
    
    public void testCRFModel() {
		try {
			SummaryStatistics precisionSum = SummaryStatistics.newInstance();
			SummaryStatistics recallSum = SummaryStatistics.newInstance();
			SummaryStatistics f1Sum = SummaryStatistics.newInstance();
			for (int i = 0; i < 10; i++) {
				ObjectInputStream s = new ObjectInputStream(new FileInputStream("train" + i + ".crf"));
				CRF crf = (CRF) s.readObject();
				s.close();
				
		        Pipe p = crf.getInputPipe ();
		        InstanceList data = new InstanceList (p);
		        FileReader testReader = new FileReader (new File ("test" + i + "CRF.txt"));
		        data.addThruPipe (new LineGroupIterator (testReader, Pattern.compile ("^\\s*$"), true));
		        testReader.close();

		        StringOutputStream strout = new StringOutputStream();
		        PrintStream out = new PrintStream(strout);
		        
		        test(crf, data, "folder " + i, out);
		        
		        
		        String outstr = strout.getString();
		        String startpat = "label y";
		        // Everything after the first "label y" is split on single whitespace characters.
		        // That gives "P", value, "R", value, "F1", value at indexes 0 to 5, so scs[1],
		        // scs[3] and scs[5] are the three scores.
		        int startPos = outstr.indexOf(startpat) + startpat.length();
		        String scores = outstr.substring(startPos).trim();
		        
		        System.out.println(outstr);
		        String[] scs = scores.split("[ \t\r\n]");
		        // A fold whose line is too short adds nothing, so the mean can cover fewer than
		        // ten folds.
		        if (scs.length >= 6) {
		        	double pre = Double.parseDouble(scs[1]);
		        	precisionSum.addValue(pre);

		        	double r = Double.parseDouble(scs[3]);
		        	recallSum.addValue(r);

		        	double f = Double.parseDouble(scs[5]);
		        	f1Sum.addValue(f);
		        }
			}
			System.out.println("Average: Precision\tRecall\tF1");
			System.out.println(String.format("%.2f%%",(100*precisionSum.getMean())) + "\t" + String.format("%.2f%%",(100*recallSum.getMean())) + "\t"
							+ String.format("%.2f%%",(100*f1Sum.getMean())));
			
			System.out.println("STDEV: \t" + precisionSum.getStandardDeviation() + "\t" + recallSum.getStandardDeviation()
						+ "\t" + f1Sum.getStandardDeviation());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }
	
	public static void main(String[] args) {
		try {
			
			TestMalletCRF tc = new TestMalletCRF();
			
			if (args.length > 0) {
				// args[0] is a serialized CRF, such as one written by trainCRFModel.
				ObjectInputStream s = new ObjectInputStream(new FileInputStream(args[0]));
				CRF crf = (CRF) s.readObject();
				s.close();
				
				String ques = args.length > 1 ? args[1] : "what is the cause and treatment of this old man's stomatitis?";
				// One reader for all lines, so a line it has buffered is not lost.
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				// The first question comes from args or the default. After that, each line from
				// standard input is tagged until an empty line or the end of input.
				do {
					System.out.println(Arrays.toString(tc.getKeywords(crf, ques)));
					ques = in.readLine();
				} while (ques != null && ques.length() != 0);
			} else {
				// Testing reads the models that training wrote, so training has to come first.
				tc.trainCRFModel();
				tc.testCRFModel();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
}
