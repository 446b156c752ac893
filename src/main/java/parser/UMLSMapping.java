package parser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One mapping of a phrase: the keys (CUIs) of the concepts it maps to, each looked up in the map
 * that MMTXWrapper.getMappedWords fills.
 */
public class UMLSMapping implements Serializable {
	private static final long serialVersionUID = 1L;

	ArrayList<String> concepts = new ArrayList<String>();

	public ArrayList<String> getConcepts() {
		return concepts;
	}
}
