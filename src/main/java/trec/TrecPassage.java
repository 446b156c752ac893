/*
 * Holds one result row as public strings and renders every public field except text, read by
 * reflection, as tab-separated columns.
 */
package trec;

import java.lang.reflect.Field;

public final class TrecPassage {
	public String topicId;
	public String pmid;
	public String rankNum;
	public String rankVal;
	public String start;
	public String length;
	public String runTag = "UWMRun";
	public String text;
	
	public String toString()
	{
		StringBuffer strb = new StringBuffer();
		try {
			for (Field f:TrecPassage.class.getFields()) {
				if(f.getName().equals("text"))
					continue;
				strb.append(f.get(this)).append('\t');
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Drops the tab after the last column, so seven fields give seven columns and six tabs.
		strb.delete(strb.length()-1, strb.length());
		return strb.toString();
	}
}
