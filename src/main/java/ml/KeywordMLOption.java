package ml;

/**
 * Which features a keyword instance carries. ComputeOverlap.generateKeywordsTansposedInstances lays
 * the columns out in this order: idf, len, pos, POS, issub and isobj, one column per semantic
 * code, then Class. A fresh option has every feature but the POS tag on.
 */
public class KeywordMLOption {
	public boolean useidf = true;
	public boolean uselen = true;
	public boolean usepos = true;
	public boolean usePOS = false;
	public boolean usesubobj = true;
	public boolean usesemtype = true;

	/**
	 * setOption(true, true, false, true, false) is the idf, len and semantic code layout of
	 * data/idflensem.model.
	 */
	public void setOption(boolean useidf, boolean uselen, boolean usepos,
			boolean usesemtype, boolean usesubobj) {
		this.useidf = useidf;
		this.uselen = uselen;
		this.usepos = usepos;
		this.usesemtype = usesemtype;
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
