/*
 * Checks, for each option combination that a caller uses, the attribute layout that
 * generateKeywordsTansposedInstances builds. names fixes the semantic codes, builds a header for
 * one instance, asserts that the enabled fixed features form a leading run of idf, len, pos and
 * POS, that issub follows when subject and object features are on, that the codes come next and
 * that Class comes last, and then returns the comma-joined names for the test to compare.
 */
package ml;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import weka.core.Instances;

public class KeywordMLOptionTest {
	static String names(KeywordMLOption option) {
		// Overwrites the static set that other code in the same JVM reads; the TreeSet sorts T047
		// before T184, so T047 is the first code attribute.
		ComputeOverlap.semTypes = new TreeSet<String>(Arrays.asList("T184", "T047"));
		Instances data = ComputeOverlap.generateKeywordsTansposedInstances(1, option);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < data.numAttributes(); i++)
			s.append(i == 0 ? "" : ",").append(data.attribute(i).name());
		// addInstance writes idf, len, pos, POS to slots 0 to 3 and the callers scale slots 0
		// and 2: the features that are on must be a leading run of them
		String[] fixed = { "idf", "len", "pos", "POS" };
		for (int i = 0; i < option.getUniAttrCount(); i++)
			assertEquals(s.toString(), fixed[i], data.attribute(i).name());
		if (option.usesubobj)
			assertEquals("issub", data.attribute(option.getUniAttrCount()).name());
		assertEquals("T047", data.attribute(option.getFixedAttrCount()).name());
		// The header has the fixed block, then two codes, then Class.
		assertEquals(option.getFixedAttrCount() + 3, data.numAttributes());
		return s.toString();
	}

	@Test
	public void everyCallersOptionAgreesWithAddInstance() {
		KeywordMLOption option = new KeywordMLOption();
		// The default option has three leading features with issub and isobj on.
		assertEquals("idf,len,pos,issub,isobj,T047,T184,Class", names(option));
		option.usesubobj = false;
		assertEquals("idf,len,pos,T047,T184,Class", names(option));

		// KeywordExtractor, for data/idflensem.model
		option = new KeywordMLOption();
		option.setOption(true, true, false, true, false);
		assertEquals("idf,len,pos,T047,T184,Class", names(option));
		// trainKeywords, extractKeywordsByModel, extractKeywordsByLg
		option.setUsePOS(true);
		assertEquals("idf,len,pos,POS,T047,T184,Class", names(option));

		// genCRFInput, TestMalletCRF
		option = new KeywordMLOption();
		option.setUsePOS(true);
		option.setOption(true, true, true, true, false);
		assertEquals("idf,len,pos,POS,T047,T184,Class", names(option));
		// The last flag adds issub and isobj between POS and the codes.
		option.setOption(true, true, true, true, true);
		assertEquals("idf,len,pos,POS,issub,isobj,T047,T184,Class", names(option));
	}
}
