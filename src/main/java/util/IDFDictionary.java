package util;

import input.Messages;

import java.util.HashMap;

import parser.MMTXWrapper;

/**
 * Word idf, read once from the table data/idf.txt (word TAB idf; lines starting with # are
 * comments). Keys are normalised as MMTXWrapper.normalize does.
 */
public class IDFDictionary {
	private static HashMap<String, Double> idfMap = null;

	public static synchronized HashMap<String, Double> getIdfMap() {
		if (idfMap == null) {
			idfMap = new HashMap<String, Double>();
			for (String line : FileUtil.readLines(Messages.getString("dataFolder") + "idf.txt")) {
				String[] f = line.split("\t");
				if (!line.startsWith("#") && f.length == 2)
					idfMap.put(MMTXWrapper.normalize(f[0]), Double.parseDouble(f[1].trim()));
			}
		}
		return idfMap;
	}
}
