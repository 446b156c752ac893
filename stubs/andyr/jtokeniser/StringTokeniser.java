/*
 * Stand-in for the StringTokeniser of Andrew Roberts' JTokeniser, which no package registry
 * serves: only the members the project calls. The tokens are the words of the string: runs of
 * letters and digits, kept together across inner hyphens and apostrophes ("il-2", "man's").
 */
package andyr.jtokeniser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTokeniser {
	static final Pattern word = Pattern.compile("[\\p{L}\\p{N}]+(?:['-][\\p{L}\\p{N}]+)*");
	ArrayList<String> tokens = new ArrayList<String>();
	int next = 0;

	public StringTokeniser(String str) {
		Matcher m = word.matcher(str);
		while (m.find())
			tokens.add(m.group());
	}

	public boolean hasMoreTokens() {
		return next < tokens.size();
	}

	public String nextToken() {
		return tokens.get(next++);
	}

	/** How many tokens are left. */
	public int countTokens() {
		return tokens.size() - next;
	}

	public List<String> getTokens() {
		return tokens;
	}
}
