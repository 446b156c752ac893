package parser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One phrase of a text as MMTXWrapper finds it: the phrase, its origin phrase (the phrase with the
 * stop words and punctuation before it), its type (MMTXWrapper's ENTITY, NOUN, VERB, ADVERB,
 * ADJECTIVE or OTHER) and its mappings (empty when it maps to no concept).
 */
public class MmtxResult implements Serializable {
	private static final long serialVersionUID = 1L;

	String phrase, originPhrase;
	int posType;
	ArrayList<UMLSMapping> mappings = new ArrayList<UMLSMapping>();

	public MmtxResult(String phrase, String originPhrase, int posType) {
		this.phrase = phrase;
		this.originPhrase = originPhrase;
		this.posType = posType;
	}

	public String getPhrase() {
		return phrase;
	}

	public String getOriginPhrase() {
		return originPhrase;
	}

	public int getPosType() {
		return posType;
	}

	public ArrayList<UMLSMapping> getMappings() {
		return mappings;
	}
}
