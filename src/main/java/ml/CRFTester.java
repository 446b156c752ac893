/*
 * Runs ten-fold cross-validation of the external CRF++ tools on a token-per-line training file.
 * tenFolderTest deals the sentences, which are separated by blank lines, round-robin into ten
 * folds. For each fold it writes the other nine folds to sptrain and that fold to sptest, then
 * calls trainCRF and testCRF. testCRF pipes the tagger's output through calcCRFScore into
 * getScore, which adds one overall precision, recall and F1 per fold to the shared precision,
 * recall and f1avg statistics. After the ten rounds, tenFolderTest prints the mean and standard
 * deviation of those statistics.
 */
package ml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

public class CRFTester {

	public static void main(String[] args) {
		CRFTester tester = new CRFTester();
		tester.tenFolderTest();
		
	}

	
	/**
	 * the statistics for precision, recall, f1
	 */
	SummaryStatistics precision = SummaryStatistics.newInstance();
	SummaryStatistics recall = SummaryStatistics.newInstance();
	SummaryStatistics f1avg = SummaryStatistics.newInstance();
	
	/**
	 * One buffer per fold. Each holds whole sentences, each ended by a blank line, so the fold
	 * files keep the sentence boundaries that CRF++ reads.
	 */
	StringBuffer splits[] = new StringBuffer[10];
	
	public void tenFolderTest() {
		try {
			for (int i = 0; i < splits.length; i++) {
				splits[i] = new StringBuffer();
			}
			
			BufferedReader reader = new BufferedReader(new FileReader("C:/software/CRF++-0.50/crftrainTransposed.txt"));
			
			String line = null;
			double pred = 0, assigned = 0, correct = 0;
			double accpred = 0, accass = 0, acccorrect = 0;
			
			StringBuffer strb = new StringBuffer();
			int cnt = 0;
			int amount = 0;
			while((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					// A blank line ends the sentence held in strb, and sentence n goes to fold n %
					// 10. With 23 sentences, folds 0 to 2 get three each and folds 3 to 9 get two
					// each. The extra "\r\n" writes the blank separator back.
					splits[cnt%10].append(strb).append("\r\n");
					if(cnt%10 == 0) {
						amount++;
					}
					cnt++;
					// Clearing strb here keeps the next sentence from carrying the previous
					// sentence's lines.
					strb.delete(0, strb.length());
					continue;
				}
				strb.append(line).append("\r\n");
			}
			reader.close();
			
			// Each round overwrites sptrain and sptest, so both files are closed before trainCRF
			// and testCRF read them, and the rounds run strictly one after another.
			for (int i = 0; i < splits.length; i++) {
				PrintStream out1 = new PrintStream(new FileOutputStream("c:/software/CRF++-0.50/sptrain"));
				PrintStream out2 = new PrintStream(new FileOutputStream("c:/software/CRF++-0.50/sptest"));
				
				for (int j = 0; j < splits.length; j++) {
					if (i == j) {
						out2.print(splits[j]);
					} else {
						out1.print(splits[j]);
					}
				}
				out1.close();
				out2.close();
				
				// testCRF loads the model that trainCRF has just written to tenfoldermodel, so
				// training has to come first.
				trainCRF();
				testCRF();
			}
			
			// These are means over the ten per-fold overall scores that getScore added.
			System.out.println("Mean:Precision\tRecall\tF1");
			System.out.println(String.format("%.2f%%",(100*precision.getMean())) + "\t" + String.format("%.2f%%",(100*recall.getMean())) + "\t"
							+ String.format("%.2f%%",(100*f1avg.getMean())));
			
			System.out.println("STDEV: Precision:" + precision.getStandardDeviation() + "\tRecall:" + recall.getStandardDeviation()
					+ "\tF1:" + f1avg.getStandardDeviation());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void trainCRF() {
		String cmd = "crf_learn.exe template2 sptrain tenfoldermodel";
		
		try {
			// crf_learn.exe, template2 and the data files are resolved against the process working
			// directory, which has to be the folder that holds sptrain.
			Process proc = Runtime.getRuntime().exec(cmd);

			InputStream stdout = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdout);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// The output is drained before waitFor, so the child process cannot block on a full
			// stdout pipe.
			while ((line = br.readLine()) != null)
				System.out.println(line);
			int exitVal = proc.waitFor();
			System.out.println("Process exitValue: " + exitVal);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void calcCRFScore(InputStream output) {
		try {
			BufferedReader reader = new BufferedReader (new InputStreamReader(output));

			getScore(precision, recall, f1avg, reader);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads crf_test output in which each token line ends with the gold label and then the
	 * predicted label, and a blank line ends a sentence. Per-sentence scores feed only the printed
	 * averages. The totals over all sentences give the fold's overall scores, which go into the
	 * caller's statistics.
	 */
	private void getScore(SummaryStatistics precision, SummaryStatistics recall,
			SummaryStatistics f1avg, BufferedReader reader) throws IOException {
		String line = null;
		double pred = 0, assigned = 0, correct = 0;
		double accpred = 0, accass = 0, acccorrect = 0;
		
		SummaryStatistics precisionSum, recallSum, f1Sum;
		precisionSum = SummaryStatistics.newInstance();
		recallSum = SummaryStatistics.newInstance();
		f1Sum = SummaryStatistics.newInstance();
		while ((line = reader.readLine()) != null) {
			if (line.length() == 0) {
				// Per sentence, take 4 tokens predicted yes, 5 gold yes and 3 both yes. Then p =
				// 3/4 = 0.75, r = 3/5 = 0.6 and f = 2*0.75*0.6/1.35 = 0.667. A zero denominator
				// gives 0 rather than NaN.
				double p = pred == 0 ? 0 : correct / pred;
				double r = assigned == 0 ? 0 : correct / assigned;
				double f = 0;
				if (p + r > 0) {
					f = 2 * p * r / (p + r);
				}
				precisionSum.addValue(p);
				recallSum.addValue(r);
				f1Sum.addValue(f);
				
				// The totals carry over, so the overall scores are pooled over tokens, not
				// averaged over sentences.
				accpred += pred;
				accass += assigned;
				acccorrect += correct;
				
				pred = 0;
				assigned = 0;
				correct = 0;
				continue;
			}
			
			String[] fields = line.split("\t");
			
			int len = fields.length;
			
			// assigned counts gold-yes tokens, pred counts predicted-yes tokens and correct counts
			// tokens where both are yes. Any other label counts as not yes.
			if (fields[len-2].equals("yes")) {
				assigned++;
				if (fields[len-1].equals("yes")) {
					correct++;
				}
			}
			if (fields[len-1].equals("yes")) {
				pred++;
			}
		}
		reader.close();

		System.out.println("Average: Precision\tRecall\tF1");
		System.out.println(String.format("%.2f%%",(100*precisionSum.getMean())) + "\t" + String.format("%.2f%%",(100*recallSum.getMean())) + "\t"
						+ String.format("%.2f%%",(100*f1Sum.getMean())));
		
		System.out.println("STDEV: Precision:" + precisionSum.getStandardDeviation() + "\tRecall:" + recallSum.getStandardDeviation()
					+ "\tF1:" + f1Sum.getStandardDeviation());
		
		double p = accpred == 0 ? 0 : acccorrect / accpred;
		double r = accass == 0 ? 0 : acccorrect / accass;
		double f = 0;
		if (p + r > 0) {
			f = 2 * p * r / (p + r);
		}
		
		System.out.println("Overall: Precision\tRecall\tF1");
		System.out.println(String.format("%.2f%%",(100*p)) + "\t" + String.format("%.2f%%",(100*r)) + "\t"
						+ String.format("%.2f%%",(100*f)));
		// One value is added per call, so after ten folds each statistic holds ten values.
		precision.addValue(p);
		recall.addValue(r);
		f1avg.addValue(f);
	}
	
	public void testCRF() {
		String cmd = "crf_test.exe -m tenfoldermodel sptest";
		
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			
			
			// The output is scored while the process runs and before waitFor, which keeps the pipe
			// from filling up.
			this.calcCRFScore(proc.getInputStream());
			
			int exitVal = proc.waitFor();
			System.out.println("Process exitValue: " + exitVal);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
