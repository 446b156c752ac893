package ml;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.TreeSet;

import util.ObjectUtil;
import weka.classifiers.functions.Logistic;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Makes data/SemCodes.set (every semantic code of data/umls.txt) and a small data/idflensem.model
 * (Logistic over KeywordExtractor's idf, len, pos and code layout: rare words are keywords), as
 * conStat and Weka would, for the tests of the programs that load them.
 */
public class KeywordModelFixture {
	public static void make() throws Exception {
		TreeSet<String> codes = new TreeSet<String>();
		BufferedReader r = new BufferedReader(new FileReader("data/umls.txt"));
		for (String line; (line = r.readLine()) != null;)
			if (!line.startsWith("#"))
				for (String c : line.split("\t")[3].split(","))
					codes.add(c);
		r.close();
		ObjectUtil.outputObj2File(codes, "data/SemCodes.set");
		ComputeOverlap.semTypes = codes;
		KeywordMLOption option = new KeywordMLOption();
		option.setOption(true, true, false, true, false);
		Instances data = ComputeOverlap.generateKeywordsTansposedInstances(8, option);
		for (int i = 0; i < 8; i++) {
			Instance inst = new Instance(data.numAttributes());
			inst.setDataset(data);
			for (int a = 0; a < data.numAttributes() - 1; a++)
				inst.setValue(a, 0);
			inst.setValue(0, i % 2 == 0 ? 0.9 + i / 100.0 : 0.1 + i / 100.0);
			inst.setValue(1, 1 + i % 3);
			inst.setValue(2, i / 8.0);
			inst.setClassValue(i % 2 == 0 ? "yes" : "no");
			data.add(inst);
		}
		Logistic lg = new Logistic();
		lg.buildClassifier(data);
		ObjectUtil.outputObj2File(lg, "data/idflensem.model");
		KeywordExtractor.model = lg;
	}
}
