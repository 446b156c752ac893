package parser;

import java.util.LinkedHashSet;

import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.dictionary.Dictionary;

/**
 * WordNet synonyms (WordNet 3.1 through extJWNL), loaded once on first use.
 */
public class SynonymGetter {
	private static Dictionary dictionary;

	/** The shared WordNet dictionary, or null when it cannot be loaded. */
	static synchronized Dictionary getDictionary() {
		if (dictionary == null) {
			try {
				dictionary = Dictionary.getDefaultResourceInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dictionary;
	}

	/**
	 * The words of every WordNet sense of word (its own lemma among them), in sense order and
	 * without repeats; with pos null all parts of speech count. Empty when WordNet knows no such
	 * word. Senses found only for the last word of a phrase ("attack" for "heart attack") or for a
	 * word without its digits ("c" for "C0027051") do not count.
	 */
	public String[] getSynonyms(String word, POS pos) {
		LinkedHashSet<String> syns = new LinkedHashSet<String>();
		try {
			Dictionary dict = getDictionary();
			if (dict != null && word.trim().length() > 0) {
				int len = word.trim().split("\\s+").length;
				for (IndexWord iw : dict.lookupAllIndexWords(word).getIndexWordArray()) {
					if ((pos != null && iw.getPOS() != pos) || iw.getLemma().split("\\s+").length < len
							|| !iw.getLemma().replaceAll("\\D", "").equals(word.replaceAll("\\D", "")))
						continue;
					for (Synset syn : iw.getSenses())
						for (Word w : syn.getWords())
							syns.add(w.getLemma());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return syns.toArray(new String[syns.size()]);
	}
}
