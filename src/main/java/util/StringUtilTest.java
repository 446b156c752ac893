/*
 * Checks getMatchingRatio against exact float results and that getSentences yields three pieces.
 * The word, splitter and HTML tests only print their output.
 */
package util;

import java.util.Arrays;

import junit.framework.TestCase;

public class StringUtilTest extends TestCase {

	public StringUtilTest(String name) {
		super(name);
	}
	
	public void testGetMatchingRatio()
	{
		// The results are compared with !=, so each must equal the literal float exactly.
		if(StringUtil.getMatchingRatio("somestring", "stringsomstr")!=0.6f)
			 fail("getMatchingRatio wrong");
		if(StringUtil.getMatchingRatio("some", "some")!=1f)
			 fail("getMatchingRatio wrong");
		if(StringUtil.getMatchingRatio("some", "say something")!=1f)
			 fail("getMatchingRatio wrong");
	}

	public void testSplitter()
	{
		String[] sens =StringUtil.getSentences("Section title keyword.234 is.Test another sentence");
		 for(String s:sens)
			 System.out.println(s);
		 if(sens.length!=3)
			 fail("wrong splitting");
	}
	
	public void testGetWords()
	{
		// These tests only print, so they pass whatever the output is unless a call throws.
		String cnt ="N-dsf (0.65mM of final con) 13,999,00 t 6.5% test_some 1,244 yu 3.4m thing-could be~ a(test)gene. P3289 s12.3Q";
		String[] sens = StringUtil.getWordsByPattern(cnt);
		
		System.out.println(Arrays.toString(sens));
	}
	
	
	public void testStripper()
	{
		String cnt = "<script>dfdsfs</script>dsfsd<style>....</style><b>sdfsfs</b>dsfsd<p>some thing</p>fdssdf";
		System.out.println(StringUtil.stripHtml(cnt));
	}
	
	
	protected void setUp() throws Exception {
		super.setUp();
		
	}

}
