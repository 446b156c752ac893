package ml;

import input.Messages;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Semantic type code to semantic group, read from SemGroups.txt in the data folder: lines
 * "code|group|type name", "#" lines are comments.
 */
public class SemTypeGrouping {
	static HashMap<String, String> mapping = new HashMap<String, String>();

	public static void getGrouping() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(Messages
				.getString("dataFolder")
				+ "SemGroups.txt"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] toks = line.split("\\|");
			if (!line.startsWith("#") && toks.length >= 2) {
				mapping.put(toks[0].trim(), toks[1].trim());
			}
		}
		reader.close();
	}

	public static Map<String, String> getMapping() {
		return mapping;
	}
}
