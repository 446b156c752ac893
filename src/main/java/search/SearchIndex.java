/*
 * Opens one Lucene index directory in the constructor and keeps its IndexSearcher for every later
 * call. getHits parses the query text against a default field with a StandardAnalyzer and runs it
 * on that searcher. setRankmethod can change the searcher's similarity before searching.
 */
package search;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.DefaultSimilarity;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * Searches one Lucene index with queries in Lucene's query syntax.
 */
public class SearchIndex {
	public enum RankMethod {
		tfidf
	}

	IndexSearcher searcher = null;

	public SearchIndex(String indexDir) {
		try {
			searcher = new IndexSearcher(indexDir);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot open index " + indexDir, e);
		}
	}

	public void setRankmethod(RankMethod method) {
		// tfidf is the only constant, so any non-null method installs Lucene's DefaultSimilarity;
		// null leaves the similarity unchanged.
		if (method == RankMethod.tfidf)
			searcher.setSimilarity(new DefaultSimilarity());
	}

	/**
	 * The hits of query, parsed against defaultField, best first.
	 */
	public Hits getHits(String defaultField, String query) throws IOException {
		try {
			Query q = new QueryParser(defaultField, new StandardAnalyzer()).parse(query);
			return searcher.search(q);
		} catch (ParseException e) {
			// A syntax error comes back as IOException, so callers handle bad queries and index
			// failures in one catch; only the parser's message is kept, not its cause.
			throw new IOException("bad query " + query + ": " + e.getMessage());
		}
	}
}
