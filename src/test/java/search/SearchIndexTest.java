/*
 * Before each test, builds a four-document Lucene index in a temporary folder and opens a
 * SearchIndex on it with tf-idf ranking. The tests then check the ranking and the query parsing.
 * Each document has an untokenised id and a tokenised content field, and ids() joins the ids of
 * the hits in rank order so that a whole ranking can be compared as one string.
 */
package search;

import static org.junit.Assert.assertEquals;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Hits;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SearchIndex idx;

	@Before
	public void setUp() throws Exception {
		String dir = tmp.getRoot().getPath();
		// The true argument creates a new index, replacing any index already in the folder.
		IndexWriter w = new IndexWriter(dir, new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
		String[][] docs = { { "a", "prion cell" }, { "b", "protein cell" }, { "c", "protein protein" },
				{ "d", "protein tissue" } };
		for (String[] d : docs) {
			Document doc = new Document();
			// The id is indexed untokenised, so a query such as id:d matches it exactly.
			doc.add(new Field("id", d[0], Field.Store.YES, Field.Index.UN_TOKENIZED));
			doc.add(new Field("content", d[1], Field.Store.YES, Field.Index.TOKENIZED));
			w.addDocument(doc);
		}
		w.close();
		idx = new SearchIndex(dir);
		idx.setRankmethod(SearchIndex.RankMethod.tfidf);
	}

	String ids(Hits hits) throws Exception {
		String s = "";
		for (int i = 0; i < hits.length(); i++)
			s += hits.doc(i).get("id");
		return s;
	}

	@Test
	public void ranksByTermFrequencyAndRarity() throws Exception {
		// c holds protein twice; b before d by insertion order at equal score
		assertEquals("cbd", ids(idx.getHits("content", "protein")));
		// the rare prion outweighs the common protein
		assertEquals('a', ids(idx.getHits("content", "Prion protein")).charAt(0));
	}

	@Test
	public void parsesLuceneSyntaxAgainstDefaultField() throws Exception {
		// protein is required and tissue is excluded, which leaves c and b.
		assertEquals("cb", ids(idx.getHits("content", "+protein -tissue")));
		// A field prefix overrides the default content field.
		assertEquals("d", ids(idx.getHits("content", "id:d")));
	}
}
