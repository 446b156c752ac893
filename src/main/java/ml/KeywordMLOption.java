package ml;

/**
 * Which features a keyword instance carries. ComputeOverlap.generateKeywordsTansposedInstances lays
 * the columns out in this order: idf, len, pos, POS, issub and isobj, one column per semantic
 * code, then Class. ComputeOverlap.addInstance writes idf, len, pos and POS to the fixed slots 0
 * to 3, and the callers scale slot 0 (idf) and slot 2 (pos), so every option the callers set keeps
 * the features that are on a leading run of idf, len, pos, POS. A fresh option has every feature
 * but the POS tag on.
 */
public class KeywordMLOption {
	public boolean useidf = true;
	public boolean uselen = true;
	public boolean usepos = true;
	public boolean usePOS = false;
	public boolean usesubobj = true;
	public boolean usesemtype = true;

	/**
	 * setOption(true, true, false, true, false) is the idf, len, pos and semantic code layout of
	 * KeywordExtractor's data/idflensem.model.
	 */
	public void setOption(boolean useidf, boolean uselen, boolean usePOS,
			boolean usepos, boolean usesubobj) {
		this.useidf = useidf;
		this.uselen = uselen;
		this.usePOS = usePOS;
		this.usepos = usepos;
		this.usesubobj = usesubobj;
	}

	public void setUsePOS(boolean usePOS) {
		this.usePOS = usePOS;
	}

	/** How many of idf, len, pos and POS are on: the index of issub when usesubobj is on. */
	public int getUniAttrCount() {
		return (useidf ? 1 : 0) + (uselen ? 1 : 0) + (usepos ? 1 : 0)
				+ (usePOS ? 1 : 0);
	}

	/** The index of the first semantic code column. */
	public int getFixedAttrCount() {
		return getUniAttrCount() + (usesubobj ? 2 : 0);
	}
}
