/*
 * Starts SolrStandIn on a free local port with a data directory, indexes 45 citations through an
 * Indexer set to use Solr at that address, and counts the doc entries in solr.xml to see when the
 * adds are committed.
 */
package indexer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import solrserver.SolrStandIn;

public class IndexerSolrTest {
	/** Solr backend: a commit every 40 adds, the rest at flush. */
	@Test
	public void commitsEvery40AndAtFlush() throws Exception {
		// Binding port 0 picks a free port; the socket is closed again so SolrStandIn can bind
		// that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		File dir = new File("solr");
		FileUtils.deleteDirectory(dir);
		SolrStandIn.main(new String[] { "" + port, dir.getPath() });
		Indexer idx = new Indexer();
		idx.setUseSolr(true);
		idx.init("http://127.0.0.1:" + port + "/solr");
		for (int i = 1; i <= 45; i++) {
			Indexer.MedlineCitation c = idx.new MedlineCitation();
			c.pmid = "" + i;
			c.title = "title " + i;
			c.setIssue("1", "2", "2009", "May");
			idx.add(c);
			// At the 40th add the first batch is already in solr.xml; at the 45th there are still
			// 40, since the last five wait for flush.
			if (i == 40 || i == 45) {
				assertEquals(40, kept(dir));
			}
		}
		idx.flush();
		assertEquals(45, kept(dir));
	}

	int kept(File dir) throws Exception {
		// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
		// the number of "<doc " occurrences.
		return FileUtils.readFileToString(new File(dir, "solr.xml"), "UTF-8").split("<doc ", -1).length - 1;
	}
}
