/*
 * Runs HTMLFilter on pages read from disk and served over HTTP, and checks what it writes and
 * prints. checkRun drives main with a path or a URL, captures standard output through
 * TestFiles.out, and compares the text written to c:/temp/testfilter.txt with the expected
 * sections, while the printed output lists each block's index and raw HTML. The nested-list test
 * calls parseSentencesWithSections directly and reads the title and the tagged sections in their
 * returned order. The HTTP test serves the same page from a local server, so both runs share one
 * expected result.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static util.TestFiles.out;
import static util.TestFiles.write;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HTMLFilterTest {
	/**
	 * The page has one heading, one paragraph and one list: the heading becomes a section line,
	 * the paragraph a sentence, and the list items are joined by tabs.
	 */
	static final String page = "<html><head><title>BRCA1</title></head><body>\n<h2>Introduction</h2>\n"
			+ "<p>The BRCA1 gene encodes a tumor suppressor. It repairs DNA.</p>\n"
			+ "<ul><li>First point</li><li>Second point</li></ul>\n</body></html>";

	static void checkRun(final String arg) throws Exception {
		// The filter writes c:/temp/testfilter.txt, so the folder must exist before main runs.
		new File("c:/temp").mkdirs();
		String printed = out(new util.TestFiles.Job() {
			public void run() {
				HTMLFilter.main(new String[] { arg });
			}
		});
		// Carriage returns are removed so the comparison holds for both CRLF and LF line ends;
		// each page's output ends with a dashed rule.
		assertEquals(" Introduction\nThe BRCA1 gene encodes a tumor suppressor. It repairs DNA.\n"
				+ "First point\tSecond point\t\n---------\n",
				FileUtils.readFileToString(new File("c:/temp/testfilter.txt")).replace("\r", ""));
		// Printed blocks are numbered from 0: the paragraph is block 0 and the list is block 1.
		assertTrue(printed.contains("0\t<p>The BRCA1 gene encodes a tumor suppressor. It repairs DNA.</p>\n"));
		assertTrue(printed.contains("1\t<li>First point</li><li>Second point</li>\n"));
	}

	@Test
	public void filtersAFile() throws Exception {
		checkRun(write("page.html", page).getPath());
	}

	@Test
	public void labelsTableRowsAndPrintsThePageAsTheParserReadIt() throws Exception {
		new File("c:/temp").mkdirs();
		// a UTF-8 page that names no charset: the parser reads it as ISO-8859-1
		final String path = write("table.html", "<html><body>\n<p>The caf\u00e9 serves aspirin doses to patients.</p>\n"
				+ "<table><tr><th>Age</th><th>Dose</th></tr><tr><td>Child</td><td>10 mg</td></tr>"
				+ "<tr><td>Adult</td><td>20 mg</td></tr><tr><td>Elder</td><td>30 mg</td></tr></table>\n</body></html>").getPath();
		String printed = out(new util.TestFiles.Job() {
			public void run() {
				HTMLFilter.main(new String[] { path });
			}
		});
		// Only the end of the paragraph is matched, because the accented letter is read as
		// ISO-8859-1 and so is printed differently.
		assertTrue(printed, printed.contains(" doses to patients.</p>\n---------\n"));
		// Each data row is written with every cell prefixed by its column header and followed by a
		// tab: the header row Age/Dose and the row Child/10 mg give "Age Child\tDose 10 mg\t".
		assertTrue(FileUtils.readFileToString(new File("c:/temp/testfilter.txt")).endsWith(
				"Age Child\tDose 10 mg\t\nAge Adult\tDose 20 mg\t\nAge Elder\tDose 30 mg\t\n---------\n"));
	}

	@Test
	public void takesTheTitleLeavesHeadTextOutAndANestedListOnce() throws Exception {
		HTMLFilter filter = new HTMLFilter();
		StringBuilder sections = new StringBuilder();
		for (HTMLFilter.TagedSentence ts : filter.parseSentencesWithSections(write("nested.html",
				"<html><head><script>var x = 1;</script><title>Asthma in adults: a guide to diagnosis and care</title>"
				+ "</head><body>\n<h2>Treatment</h2>\n<ul><li>Avoid the triggers</li><li>Drugs for asthma<ul>"
				+ "<li>Inhaled steroids</li><li>Oral steroids are for severe attacks</li></ul></li></ul>\n"
				+ "<p>Asthma is a chronic disease of the airways.</p>\n</body></html>").getPath())) {
			sections.append(ts.tag).append('|');
			for (entities.SentenceWithPos sp : ts.sentences)
				sections.append(sp.sentence).append('|');
		}
		assertEquals("Asthma in adults: a guide to diagnosis and care", filter.getTitle());
		// The inner list comes first as its own section, tagged with the item text that holds it,
		// and its items appear only once. Script text in the head does not appear, and the
		// heading's tag carries a leading space.
		assertEquals("Drugs for asthma|Inhaled steroids\tOral steroids are for severe attacks\t|"
				+ " Treatment|Avoid the triggers\tDrugs for asthma\t|Asthma is a chronic disease of the airways.|",
				sections.toString());
	}

	@Test
	public void filtersAPageServedOverHttp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.getResponseHeaders().add("Content-Type", "text/html");
				// The declared length equals the byte count because ISO-8859-1 writes one byte for
				// each character of this ASCII page.
				ex.sendResponseHeaders(200, page.length());
				OutputStream os = ex.getResponseBody();
				os.write(page.getBytes("ISO-8859-1"));
				os.close();
			}
		});
		server.start();
		try {
			checkRun("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
		} finally {
			// stop(0) shuts the server down at once, even when the run fails.
			server.stop(0);
		}
	}
}
