/*
 * Runs each indexer's main entry point over small inputs written to the fixed paths that indexer
 * reads, then opens the index it made with TestFiles.docs and checks the stored fields. Each test
 * deletes its index directory first, so documents from earlier runs do not raise the counts. The
 * Indexer test builds its two source indexes through the MedlineCitation API before it runs the
 * opt and merge commands.
 */
package indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static util.TestFiles.docs;
import static util.TestFiles.write;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.junit.Test;

/**
 * Each indexer's main run on pages made at its own relative paths.
 */
public class IndexerJobsTest {

	@Test
	public void optKeepsAndMergeJoinsIndexes() throws Exception {
		// Both indexes are removed, so idx/a and idx/b each end up with exactly the one citation
		// added below.
		FileUtils.deleteDirectory(new File("idx"));
		for (String name : new String[] { "a", "b" }) {
			// Each Indexer is opened with init, given one citation and closed before the next name
			// is used.
			Indexer idx = new Indexer();
			idx.init("idx/" + name);
			Indexer.MedlineCitation c = idx.new MedlineCitation();
			c.pmid = name;
			c.setCreationDate("2009", "March", "5");
			c.setIssue("12", "3", null, null);
			idx.add(c);
			idx.close();
		}
		// The date, given as the year, the month name and the day, comes back as an ISO timestamp;
		// content starts with the language, then the issue built from volume 12 and issue 3 as
		// "12(3)", then that date.
		Indexer.main(new String[] { "opt", "idx/a" });
		assertEquals("2009-03-05T00:00:00Z", docs("idx/a")[0].get("date"));
		assertTrue(docs("idx/a")[0].get("content").startsWith("eng  ,12(3) 2009-03-05T00:00:00Z"));
		// merge writes idx/t from idx/a and idx/b, which hold one document each, so the new index
		// has two.
		Indexer.main(new String[] { "merge", "idx/t", "idx/a", "idx/b" });
		assertEquals(2, docs("idx/t").length);
	}

	@Test
	public void emedicinePagesButNotLists() throws Exception {
		FileUtils.deleteDirectory(new File("z:/emedicine"));
		// The first line of each page file is its URL; list1.html must not become a document, so
		// the index has one.
		write("Z:/emedicine/asthma.html", "http://emedicine.org/asthma\n<html><head><TITLE>Asthma</TITLE></head><body>\n"
				+ "<div>Author: <b>Jane Smith</b>, MD\nEditors: Doe</div>\n<div>Article Last Updated: Mon, Jan 5, 2009</div>\n"
				+ "<p>Asthma is a chronic disease.</p></body></html>\n");
		write("Z:/emedicine/list1.html", "http://emedicine.org/list\n<html></html>\n");
		EmedicineIndexer.main(new String[0]);
		Document[] d = docs("z:/emedicine/index2");
		assertEquals(1, d.length);
		// The id is the URL from the first line without its scheme.
		assertEquals("emedicine.org/asthma", d[0].get("id"));
		assertEquals("Asthma", d[0].get("title"));
		// The date is the text after the weekday and its comma in the Last Updated line, with the
		// leading space kept.
		assertEquals(" Jan 5, 2009", d[0].get("date"));
		assertTrue(d[0].get("authors").contains("Jane Smith"));
	}

	/**
	 * One page holding the spans both guideline indexers look for: a PageTitle title, a summary
	 * link with doc_id in its query, a SummaryLists item and the text after the DATE RELEASED
	 * heading.
	 */
	static final String guideline = "<html><head><title id=\"PageTitle\">Asthma care</title></head><body>\n"
			+ "<a href=\"summary.aspx?ss=15&amp;doc_id=1234&amp;nbr=1\">x</a>\n"
			+ "<li class=\"SummaryLists\">Thoracic Society</li>\n<h3>DATE RELEASED</h3>\n<p>2007 Aug</p>\n</body></html>\n";

	@Test
	public void guidelineIndexersTakeTheFirstSpans() throws Exception {
		FileUtils.deleteDirectory(new File("z:/guidelines"));
		write("Z:/guidelines/summary1.html", guideline);
		write("Z:/guidelines/other.html", guideline);
		// Both indexers run over the same two files, and index3 ends up with two documents.
		GuidlineIndexer.main(new String[0]);
		ParsedGuidlineIndexer.main(new String[0]);
		Document[] d = docs("z:/guidelines/index3");
		assertEquals(2, d.length);
		for (Document doc : d) {
			// Whichever file and indexer made it, each document takes its id from doc_id=1234 with
			// the prefix guidline.
			assertEquals("guidline1234", doc.get("id"));
			assertEquals("2007 Aug", doc.get("date"));
			assertEquals("Thoracic Society", doc.get("authors"));
		}
	}

	@Test
	public void nejmPages() throws Exception {
		FileUtils.deleteDirectory(new File("z:/nejmDiagest"));
		// The title is the TITLE text after "NEJM--"; the Volume line "Volume 350, January 1,
		// 2004" is split at its first comma and swapped into " January 1, 2004,Volume 350".
		write("Z:/nejmDiagest/a.html", "http://nejm.org/350/1\n<HTML><HEAD><TITLE>NEJM--Hypertension</TITLE></HEAD><BODY>\n"
				+ "<FONT COLOR=\"#000000\">Volume 350, January 1, 2004</FONT></A></TH><TD NOWRAP><IMG SRC=\"a.gif\">\n"
				+ "<CENTER><FONT SIZE=\"+1\"><I>Alice Brown</I></FONT></CENTER>\n</BODY></HTML>\n");
		NEJMIndexer.main(new String[0]);
		Document d = docs("z:/nejmDiagest/index")[0];
		assertEquals("Hypertension", d.get("title"));
		assertEquals(" January 1, 2004,Volume 350", d.get("date"));
		assertEquals("Alice Brown", d.get("authors"));
	}

	@Test
	public void pmcArticles() throws Exception {
		// Only the index directory is cleared; the source file under BMC is overwritten.
		FileUtils.deleteDirectory(new File("Z:/pmc_open_accessIndex"));
		write("Z:/pmc_open_access/BMC/a.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE article SYSTEM \"archivearticle.dtd\">\n"
				+ "<article><front><article-meta><article-id pub-id-type=\"pmc\">157</article-id>"
				+ "<title-group><article-title>Statins</article-title></title-group><contrib-group><contrib contrib-type=\"author\">"
				+ "<name><surname>Garcia</surname><given-names>Maria</given-names></name></contrib></contrib-group>"
				+ "<pub-date><day>12</day><month>9</month><year>2006</year></pub-date><volume>4</volume>"
				+ "<abstract><p>Statins help.</p></abstract></article-meta></front>"
				+ "<body><sec><p>Heart disease is common. Statins lower cholesterol.</p></sec></body></article>");
		PMCIndexer.main(new String[0]);
		Document d = docs("Z:/pmc_open_accessIndex")[0];
		// The id is PMC followed by the pmc article-id, and the date is year/month/day from
		// pub-date.
		assertEquals("PMC157", d.get("id"));
		assertEquals("Statins", d.get("title"));
		assertEquals("2006/9/12", d.get("date"));
		// Authors are given names, a space, the surname and a trailing space.
		assertEquals("Maria Garcia ", d.get("authors"));
		// The abstract field joins the abstract paragraph and the body paragraph, each followed by
		// one space.
		assertEquals("Statins help. Heart disease is common. Statins lower cholesterol. ", d.get("abstract"));
	}

	@Test
	public void trecPagesBySectionsAndBySpans() throws Exception {
		String index = "Z:/corpora/GENOME_TREC_2006/trecindexwithsections";
		FileUtils.deleteDirectory(new File(index));
		FileUtils.deleteDirectory(new File("trec"));
		// The é in the title takes two bytes in UTF-8, so the byte offset of "<p>" is one more
		// than its character index.
		String page = "<html><head><title>p53 caf\u00e9</title></head><body>\n<h2>Results</h2>\n<p>p53 induces apoptosis.</p>\n</body></html>";
		write("trec/9636101.html", page);
		TrecIndexer.main(new String[] { "trec" });
		Document d = docs(index)[0];
		assertEquals("9636101", d.get("id"));
		assertEquals("p53 induces apoptosis. ", d.get("content"));
		// at is the byte position of "<p>p53"; at + 29 is the end of the whole "<p>p53 induces
		// apoptosis.</p>" element (3 + 22 + 4 bytes).
		int at = page.substring(0, page.indexOf("<p>p53")).getBytes("UTF-8").length; // offsets count bytes
		// poses holds the section name, a tab, the paragraph's byte span, then after the semicolon
		// the span 0:22 of its 22-character text within content.
		assertEquals(" Results\t" + at + ":" + (at + 29) + ";0:22|\t\n", d.get("poses"));

		FileUtils.deleteDirectory(new File(index));
		// Each spans line is document id, byte start and length; the length 29 covers the whole p
		// element found above.
		write("z:/corpora/GENOME_TREC_2006/orig/legalspans.txt", "9636101\t" + at + "\t29\n");
		TrecIndexer.main(new String[] { "trec", "spans" });
		// With "spans", content comes from the listed span rather than from the sections, with the
		// spaces shown around it.
		assertEquals(" p53 induces apoptosis.  ", docs(index)[0].get("content"));
		write("trec/9636102.html", page); // no entry in the spans file: indexed with no text
		TrecIndexer.main(new String[] { "trec", "spans" });
		// The index is not cleared before this run, so it holds the earlier 9636101 document plus
		// 9636101 and 9636102 from this run: three.
		assertEquals(3, docs(index).length);
	}

	@Test
	public void wikipediaPagesAfterTheSkippedOnes() throws Exception {
		FileUtils.deleteDirectory(new File("z:/corpora/wikipedia/index"));
		new File("z:/corpora/wikipedia").mkdirs();
		PrintWriter out = new PrintWriter(new FileWriter("z:/corpora/wikipedia/enwiki-latest-pages-articles.xml"));
		out.println("<mediawiki>\n<siteinfo>\n</siteinfo>");
		// 523009 empty page elements come before the real page; the test expects the Asthma page
		// to be the first document indexed.
		for (int i = 0; i < 523009; i++)
			out.println("<page></page>");
		out.println("<page>\n<title>Asthma</title>\n<id>7</id>\n<revision><id>99</id>\n<timestamp>2008-01-01</timestamp>\n"
				+ "<username>Ed</username>\n<text xml:space=\"preserve\">'''Asthma''' is\n* chronic</text>\n</revision>\n</page>");
		out.println("</mediawiki>");
		out.close();
		WikiPediaIndexer.main(new String[0]);
		Document d = docs("z:/corpora/wikipedia/index")[0];
		// The id is Wiki plus the page id 7, not the revision id 99; authors is the username.
		assertEquals("Wiki7", d.get("id"));
		assertEquals("Asthma", d.get("title"));
		assertEquals("Ed", d.get("authors"));
		assertEquals("2008-01-01", d.get("date"));
		// Content is the raw wiki text, with its markup and line break kept.
		assertEquals("'''Asthma''' is\n* chronic", d.get("content"));
	}
}
