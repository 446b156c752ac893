package search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import util.StringUtil;
import util.StringValuePair;

/**
 * Picks the sentences of a document that best match a query.
 */
public class SnippetGenerator {

	/**
	 * The n sentences of doc that hold the most of the query's terms (each term counted once), with
	 * that count as the score, best first; ties keep the document's order. With inOrder set, the
	 * sentences chosen are given back in the document's order.
	 */
	public StringValuePair[] getSentences(String query, String doc, int n, boolean inOrder) {
		HashSet<String> terms = new HashSet<String>();
		for (String w : StringUtil.getWords(query.toLowerCase()))
			if (!StringUtil.isStopWord(w))
				terms.add(w);
		final String[] sens = StringUtil.getSentences(doc);
		final int[] scores = new int[sens.length];
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < sens.length; i++) {
			HashSet<String> words = new HashSet<String>(Arrays.asList(StringUtil.getWords(sens[i].toLowerCase())));
			words.retainAll(terms);
			scores[i] = words.size();
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return scores[b] - scores[a];
			}
		});
		List<Integer> chosen = order.subList(0, Math.min(n, order.size()));
		if (inOrder)
			Collections.sort(chosen);
		StringValuePair[] best = new StringValuePair[chosen.size()];
		for (int i = 0; i < best.length; i++)
			best[i] = new StringValuePair(sens[chosen.get(i)], scores[chosen.get(i)]);
		return best;
	}
}
