package search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ml.KeywordExtractor;
import ml.PhraseProp;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;

import trec.TrecPassage;
import util.StringValuePair;

/**
 * Cuts the hits of a TREC query into the passages that TrecIndexer recorded in their poses field,
 * scores each against the question's phrases, and gives back the best as TREC passage lines.
 */
public class AnswerGenerator {
	/** A TREC run holds at most this many passages a topic. */
	static final int maxPassages = 1000;
	KeywordExtractor kw = null;

	public void setKw(KeywordExtractor kw) {
		this.kw = kw;
	}

	/**
	 * The best passages, best first, each as its TREC run line with its score. A passage scores the
	 * weight of each of the question's phrases that it holds (a keyword 3, a mappable phrase 2,
	 * another phrase 1, each times its tf; half as much through a synonym), times its hit's score.
	 */
	public StringValuePair[] getAnswer(Hits hits, String topicId, String query, String question)
			throws IOException {
		ArrayList<TrecPassage> res = new ArrayList<TrecPassage>();
		for (int i = 0; i < hits.length(); i++) {
			Document doc = hits.doc(i);
			String content = doc.get("content");
			String poses = doc.get("poses");
			// A section line is "tag TAB start:end;txtStart:txtLen|... TAB figures"; a legal-span
			// index has no tabs and gives start:length.
			boolean sections = poses.indexOf('\t') >= 0;
			for (String pos : poses.split("[|\n]")) {
				pos = pos.substring(pos.lastIndexOf('\t') + 1);
				if (pos.indexOf(';') < 0)
					continue;
				String[] org = pos.split(";")[0].split(":");
				String[] txt = pos.split(";")[1].split(":");
				int txtStart = Integer.parseInt(txt[0]);
				String text = content.substring(txtStart, txtStart + Integer.parseInt(txt[1]));
				double score = scorePassage(text) * hits.score(i);
				if (score <= 0)
					continue;
				TrecPassage passage = new TrecPassage();
				passage.topicId = topicId;
				passage.pmid = doc.get("id");
				passage.start = org[0];
				passage.length = sections ? String.valueOf(Integer.parseInt(org[1]) - Integer.parseInt(org[0])) : org[1];
				passage.rankVal = String.valueOf(score);
				passage.text = text;
				res.add(passage);
			}
		}
		Collections.sort(res, new Comparator<TrecPassage>() {
			public int compare(TrecPassage a, TrecPassage b) {
				return Double.compare(Double.parseDouble(b.rankVal), Double.parseDouble(a.rankVal));
			}
		});
		ArrayList<StringValuePair> best = new ArrayList<StringValuePair>();
		for (TrecPassage passage : res.subList(0, Math.min(maxPassages, res.size()))) {
			passage.rankNum = String.valueOf(best.size() + 1);
			best.add(new StringValuePair(passage.toString(), Double.parseDouble(passage.rankVal)));
		}
		return best.toArray(new StringValuePair[best.size()]);
	}

	double scorePassage(String text) {
		String lower = text.toLowerCase();
		double score = 0;
		for (PhraseProp p : kw.getPhrases().values()) {
			double weight = (p.isKeywords() ? 3 : p.isMappable() ? 2 : 1) * p.getTf();
			if (lower.indexOf(p.getPhrase().toLowerCase()) >= 0) {
				score += weight;
				continue;
			}
			for (String syn : p.getSynonyms())
				if (lower.indexOf(syn.toLowerCase()) >= 0) {
					score += weight / 2;
					break;
				}
		}
		return score;
	}
}
