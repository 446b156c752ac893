/*
 * Runs trec.TrecUtil and the indexer as separate JVMs with the test's class path. Their working
 * folder is a temporary one holding the topic files and two pages, so relative paths such as
 * Z:/... resolve inside it. run adds the java binary and the UTF-8 output settings, and exec feeds
 * standard input and returns standard output decoded as UTF-8. Commands are taken from the
 * arguments first and then from the lines of standard input.
 */
package trec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job as its README command does, in a new JVM whose working dir holds the code's
 * relative paths.
 */
public class TrecUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static final String DOCS = "Z:/GENOME_TREC_2006/orig/unzipped/";
	static final String PAGE = "<html><head><title>T</title></head><body>\n<h1>Abstract</h1>\n"
			+ "<p>Prions cause mad cow disease. PrnP is the gene.</p>\n<h2>Methods</h2>\n"
			+ "<p>We used mice.</p>\n</body></html>\n";
	static final String PAGE2 = "<p>caf\u00e9 IDE degrades amyloid.</p>";

	void write(String path, String text) throws Exception {
		// Inputs are written as ISO-8859-1, one byte per character, so character offsets into PAGE
		// and PAGE2 are also byte offsets into the files.
		FileUtils.writeStringToFile(new File(tmp.getRoot(), path), text, "ISO-8859-1");
	}

	String run(String stdin, String... cmd) throws Exception {
		List<String> c = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path")));
		c.addAll(Arrays.asList(cmd));
		return exec(stdin, c);
	}

	String exec(String stdin, List<String> c) throws Exception {
		Process p = new ProcessBuilder(c).directory(tmp.getRoot()).start();
		// Standard input is written in full and closed before any output is read, so a command
		// loop reading it reaches its end.
		p.getOutputStream().write(stdin.getBytes("UTF-8"));
		p.getOutputStream().close();
		// Output is read to the end before waitFor, so the child cannot block on a full pipe.
		String out = IOUtils.toString(p.getInputStream(), "UTF-8");
		p.waitFor();
		return out;
	}

	@Before
	public void setUp() throws Exception {
		// Topic 162 appears in both years, and printtopic is expected to give the 2007 text.
		write("Z:/GENOME_TREC_2006/orig/2006topics_clean.txt", "<160>prion role\n<162>old 162\n");
		write("Z:/GENOMIC_TREC_2007/2007topics.txt", "<162>new 162\n");
		write(DOCS + "11522818.html", PAGE);
		write(DOCS + "10000001.html", PAGE2);
	}

	@Test
	public void printtopic() throws Exception {
		// Topic 162, given as an argument, prints its 2007 text; topic 999, read from standard
		// input, is unknown and prints null.
		assertEquals("new 162\nnull\n", run("printtopic 999\n", "trec.TrecUtil", "printtopic", "162"));
	}

	@Test
	public void readspan() throws Exception {
		// Offset 3 and length 4 in PAGE2 give "café", with the accent kept in UTF-8 output; the
		// span 0 to 999 from standard input runs past the end of the file and prints a message
		// instead.
		assertEquals("caf\u00e9\nFile lenghth shorter than required\n",
				run("readspan 10000001 0 999\n", "trec.TrecUtil", "readspan", "10000001", "3", "4"));
	}

	@Test
	public void outpassage() throws Exception {
		// Each passage line holds topic, document, offset and length.
		write("p.txt", "160\t11522818\t" + PAGE.indexOf("Prions") + "\t6\n162\t10000001\t8\t3\n");
		run("", "trec.TrecUtil", "outpassage", "p.txt");
		// Each passage is written after its topic text, between two rules, and the closing rule
		// line ends in CRLF.
		assertEquals("prion role\nresult:==================\nPrions\n==================\r\n\n"
				+ "new 162\nresult:==================\nIDE\n==================\r\n\n",
				FileUtils.readFileToString(new File(tmp.getRoot(), "p.txt.out.txt"), "UTF-8"));
	}

	@Test
	public void printresult() throws Exception {
		// Run lines carry rank and score before offset and length; the line for topic 162 is left
		// out of the result for topic 160.
		write("run.txt", "160\t11522818\t1\t2.0\t" + PAGE.indexOf("Prions") + "\t6\tR\n162\t10000001\t1\t1.0\t9\t3\tR\n"
				+ "160\t11522818\t2\t1.0\t" + PAGE.indexOf("mice") + "\t4\tR\n");
		// Spans from one document are grouped under a single PMID line, in file order.
		assertEquals("prion role\nPMID:11522818\n\tspan:Prions\n\tspan:mice\n",
				run("", "trec.TrecUtil", "printresult", "run.txt", "160"));
	}

	@Test
	public void outpassageAndPrintresultCloseThePages() throws Exception {
		// 300 lines and 300 commands, while the process may hold 200 files open
		String line = "160\t11522818\t" + PAGE.indexOf("Prions") + "\t6\n";
		// Each of the 300 page reads must release its file for all 300 passages to come out under
		// the 200-file limit.
		write("p.txt", StringUtils.repeat(line, 300));
		write("run.txt", line);
		String java = System.getProperty("java.home") + "/bin/java -cp '" + System.getProperty("java.class.path") + "'";
		// One shell sets the file limit for both JVMs: outpassage runs with empty input, then
		// TrecUtil with no arguments reads the 300 printresult commands, and error output is
		// discarded.
		String out = exec(StringUtils.repeat("printresult run.txt 160\n", 300), Arrays.asList("sh", "-c",
				"ulimit -n 200; exec 2>/dev/null; " + java + " trec.TrecUtil outpassage p.txt </dev/null; " + java + " trec.TrecUtil"));
		assertEquals(300, StringUtils.countMatches(out, "span:Prions"));
		assertEquals(300, StringUtils.countMatches(FileUtils.readFileToString(new File(tmp.getRoot(), "p.txt.out.txt")), "Prions"));
	}

	@Test
	public void checkidx() throws Exception {
		write("html/11522818.html", PAGE);
		// The indexer writes under Z:/corpora/GENOME_TREC_2006/trecindexwithsections; that folder
		// is moved to c:/data/pubmed/trecindex, where checkidx reads it, after the parent folder
		// is created so that renameTo can succeed.
		run("", "indexer.TrecIndexer", "html");
		new File(tmp.getRoot(), "c:/data/pubmed").mkdirs();
		new File(tmp.getRoot(), "Z:/corpora/GENOME_TREC_2006/trecindexwithsections")
				.renameTo(new File(tmp.getRoot(), "c:/data/pubmed/trecindex"));
		String out = run("", "trec.TrecUtil", "checkidx");
		// For each stored block, checkidx prints its HTML, then a rule, then its plain text.
		assertTrue(out, out.contains("\n<p>Prions cause mad cow disease. PrnP is the gene.</p>\n------------\n"
				+ "Prions cause mad cow disease. PrnP is the gene.\n"));
		assertTrue(out, out.contains("\n<p>We used mice.</p>\n------------\nWe used mice.\n"));
	}
}
