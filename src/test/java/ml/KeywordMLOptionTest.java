package ml;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import weka.core.Instances;

public class KeywordMLOptionTest {
	static String names(KeywordMLOption option) {
		ComputeOverlap.semTypes = new TreeSet<String>(Arrays.asList("sosy", "dsyn"));
		Instances data = ComputeOverlap.generateKeywordsTansposedInstances(1, option);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < data.numAttributes(); i++)
			s.append(i == 0 ? "" : ",").append(data.attribute(i).name());
		// issub sits at getUniAttrCount, the first code at getFixedAttrCount
		if (option.usesubobj)
			assertEquals("issub", data.attribute(option.getUniAttrCount()).name());
		if (option.usesemtype)
			assertEquals("dsyn", data.attribute(option.getFixedAttrCount()).name());
		assertEquals(data.numAttributes() - 1, data.classIndex());
		return s.toString();
	}

	@Test
	public void layoutOfEveryCallersOption() {
		KeywordMLOption option = new KeywordMLOption();
		assertEquals("idf,len,pos,issub,isobj,dsyn,sosy,Class", names(option));
		option.usesubobj = false;
		assertEquals("idf,len,pos,dsyn,sosy,Class", names(option));

		// KeywordExtractor, for data/idflensem.model
		option = new KeywordMLOption();
		option.setOption(true, true, false, true, false);
		assertEquals("idf,len,dsyn,sosy,Class", names(option));
		option.setUsePOS(true);
		assertEquals("idf,len,POS,dsyn,sosy,Class", names(option));

		// genCRFInput and TestMalletCRF
		option = new KeywordMLOption();
		option.setUsePOS(true);
		option.setOption(true, true, true, true, false);
		assertEquals("idf,len,pos,POS,dsyn,sosy,Class", names(option));
		option.setOption(true, true, true, true, true);
		assertEquals("idf,len,pos,POS,issub,isobj,dsyn,sosy,Class", names(option));
		option.setOption(false, true, false, false, true);
		assertEquals("len,POS,issub,isobj,Class", names(option));
	}
}
