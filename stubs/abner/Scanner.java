/*
 * Stand-in for the tokenising scanner of ABNER (the biomedical named entity recogniser), which no
 * package registry serves: only the members the project calls. Words (letters and digits, kept
 * together across inner hyphens, apostrophes and dots) and each other non-space character are
 * tokens.
 */
package abner;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Scanner {
	static final Pattern token = Pattern.compile("[\\p{L}\\p{N}]+(?:[-'.][\\p{L}\\p{N}]+)*|\\S");
	Reader reader;
	Matcher matcher;

	public Scanner(Reader reader) {
		this.reader = reader;
	}

	/** The next token, or null at the end of the text. */
	public String nextToken() throws IOException {
		if (matcher == null) {
			StringBuilder text = new StringBuilder();
			char[] buf = new char[4096];
			for (int n; (n = reader.read(buf)) > 0;)
				text.append(buf, 0, n);
			matcher = token.matcher(text);
		}
		return matcher.find() ? matcher.group() : null;
	}
}
