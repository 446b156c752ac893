package ml;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A phrase of a question for KeywordExtractor's weighted query: how often it occurs, whether UMLS
 * maps it, whether it is a keyword, and its synonyms, the phrase itself first.
 */
public class PhraseProp {
	String phrase;
	int tf = 1;
	boolean mappable = false;
	public boolean isKeywords = false;
	LinkedHashSet<String> synonyms = new LinkedHashSet<String>();

	public PhraseProp(String phrase) {
		this.phrase = phrase;
		synonyms.add(phrase);
	}

	public String getPhrase() {
		return phrase;
	}

	public int getTf() {
		return tf;
	}

	public void incTf() {
		tf++;
	}

	public boolean isMappable() {
		return mappable;
	}

	public void setMappable(boolean mappable) {
		this.mappable = mappable;
	}

	public boolean isKeywords() {
		return isKeywords;
	}

	public void setKeywords(boolean isKeywords) {
		this.isKeywords = isKeywords;
	}

	public void addSynonyms(Collection<String> syns) {
		synonyms.addAll(syns);
	}

	public Collection<String> getSynonyms() {
		return synonyms;
	}
}
