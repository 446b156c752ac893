/*
 * Reads one article file into a string, builds a matcher over a small lowercase dictionary, and
 * prints every match, each unmatched gap between matches, and each group that fails the length,
 * capitals and digit checks.
 */
package util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import gov.nih.nlm.common.io.FileUtil;
import junit.framework.TestCase;

public class FMMMatcherTest extends TestCase {

	FMMMatcher matcher = null;
	String str = null;
	public FMMMatcherTest(String name) {
		super(name);
		// If reading fails, the stack trace is printed and str stays null, so constructing the
		// matcher in setUp fails.
		try {
			str = FileUtil.stringFromFile(
					"Z:/corpora/Biocreative_II.5/Training_Data/training_set/articles/positive/10.1016_j.febslet.2008.08.031.noSDA.utf8"
					);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void setUp() throws Exception {
		super.setUp();
		 matcher = new FMMMatcher(Arrays.asList("GST","p30","for","a","not","in","k","hnrnp k","hnrnpk","hnrn","hnrnp"),str);
		 // With adjacency off, each find() stops after one matched word instead of extending into
		 // following words.
		 matcher.setConnectAdjacent(false);
	}
	

	public void testFind()
	{
		int begin=0;
		PrintStream out = System.out;
		while(matcher.find()){
			
			// begin holds the previous match's end, so this prints the skipped text between
			// matches.
			if(matcher.start()>begin)
				out.println("MisMatch:"+str.substring(begin,matcher.start()));
			for(int i=0;i<matcher.groupCount();i++)
			{
				String orgmatchedproteinName = matcher.group(i);				
				if((orgmatchedproteinName.length()>3 || StringUtil.hasCaps(orgmatchedproteinName)) 
						|| StringUtil.hasDigit(orgmatchedproteinName)) {
					String matchedproteinName = orgmatchedproteinName.trim().toLowerCase();
					out.println(matcher.start()+":"+orgmatchedproteinName);
				}
				else
					out.println("ignored:"+orgmatchedproteinName);
			}
			begin = matcher.end();
		}
		
	}
	

}
