/*
 * Runs ml.CRFTester in a child JVM whose working directory is a freshly emptied crf directory,
 * holding a feature template and a ten-sequence training file. It checks the mean precision,
 * recall and F1 the child prints. Two symbolic links make the drive-letter paths the tester uses
 * resolve back into that directory.
 */
package ml;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class CRFTesterTest {
	/** Ten folds of one sequence each, through the CRF++ stand-ins on the PATH; the sequence without "yes" scores 0. */
	@Test
	public void tenFoldsThroughCrfTools() throws Exception {
		File dir = new File("crf").getAbsoluteFile();
		FileUtils.deleteDirectory(dir);
		Path w = dir.toPath();
		Files.createDirectories(w.resolve("c:/software"));
		// crf/c:/software/CRF++-0.50 points two levels up to crf itself, and crf/C: points to
		// crf/c:, so both c:/software/CRF++-0.50/x and C:/software/CRF++-0.50/x resolve to crf/x.
		Files.createSymbolicLink(w.resolve("c:/software/CRF++-0.50"), Paths.get("../.."));
		Files.createSymbolicLink(w.resolve("C:"), Paths.get("c:"));
		FileUtils.writeStringToFile(new File(dir, "template2"), "U00:%x[0,0]\nU01:%x[0,1]\n\nB\n", "UTF-8");
		StringBuilder train = new StringBuilder();
		String[] words = { "asthma 1", "dose 3", "aspirin 1", "cause 9", "fever 1", "often 13" };
		// Sequence 0 is four "often 13 no" lines; in sequences 1 to 9 each token ending in " 1" is
		// labelled yes, so nine of the ten folds have keywords, and nine folds at 100% with one at
		// 0% average to 90%.
		for (int s = 0; s < 10; s++) {
			for (int t = 0; t < 4; t++) {
				String tok = words[(s + t) % words.length];
				boolean yes = s > 0 && tok.endsWith(" 1");
				train.append(s == 0 ? "often 13" : tok).append(yes ? " yes\n" : " no\n");
			}
			train.append("\n");
		}
		FileUtils.writeStringToFile(new File(dir, "crftrainTransposed.txt"), train.toString(), "UTF-8");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "ml.CRFTester").directory(dir).redirectErrorStream(true);
		// stubs/bin under the build's basedir goes first on PATH, so the child finds the commands
		// there before any others with the same names.
		pb.environment().put("PATH", new File(System.getProperty("basedir"), "stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		Process proc = pb.start();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe;
		// its error output is merged into the same stream.
		String out = new String(IOUtils.toByteArray(proc.getInputStream()), "UTF-8");
		proc.waitFor();
		assertTrue(out, out.contains("Mean:Precision\tRecall\tF1\n90.00%\t90.00%\t90.00%"));
	}
}
