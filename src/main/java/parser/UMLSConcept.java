package parser;

import java.io.Serializable;

/**
 * One concept of the concept table (data/umls.txt), as MMTXWrapper hands it out. Ordered by CUI.
 */
public class UMLSConcept implements Serializable, Comparable<UMLSConcept> {
	private static final long serialVersionUID = 1L;

	String concept, CUI, semanticType, semCode;
	String[] meshCodes;

	public UMLSConcept(String concept, String CUI, String semanticType, String semCode,
			String[] meshCodes) {
		this.concept = concept;
		this.CUI = CUI;
		this.semanticType = semanticType;
		this.semCode = semCode;
		this.meshCodes = meshCodes;
	}

	/** The preferred name. */
	public String getConcept() {
		return concept;
	}

	public String getCUI() {
		return CUI;
	}

	/** The CUI of the preferred concept; in this table every concept is its own preferred one. */
	public String getPCUI() {
		return CUI;
	}

	/** Semantic type names, joined by "|" (a name may hold commas). */
	public String getSemanticType() {
		return semanticType;
	}

	/** Semantic type codes such as T047, joined by ",". */
	public String getSemCode() {
		return semCode;
	}

	/** MeSH codes, or null when the concept has none. */
	public String[] getMeshCodes() {
		return meshCodes;
	}

	public int compareTo(UMLSConcept o) {
		return CUI.compareTo(o.CUI);
	}
}
