package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers shared by the indexers, the HTML filter and the keyword tools.
 */
public class StringUtil {

	/**
	 * One word token: letters, digits and underscores, joined by inner hyphens, dots, commas or
	 * apostrophes, so "6.5", "1,244", "thing-could" and "man's" stay whole.
	 */
	public static final Pattern wdpat = Pattern.compile("\\w+(?:[-.,']\\w+)*");

	/**
	 * What ends a sentence: a run of . ? or ! and the spaces after it.
	 */
	public static final Pattern senSep = Pattern.compile("[.?!]+\\s*");

	public static final String[] stops = { "a", "an", "and", "are", "as", "at", "be", "but", "by",
			"for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or", "such", "that",
			"the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with",
			"what", "which", "who", "whom", "how", "when", "where", "why", "do", "does", "did", "can",
			"could", "should", "would", "i", "you", "he", "she", "we", "my", "your", "his", "her",
			"its", "our", "me", "him", "us", "them", "am", "been", "being", "have", "has", "had",
			"from", "about", "any", "all", "some", "so", "than", "too", "very", "may", "might",
			"must", "shall", "those", "were", "up", "out", "over", "also" };

	static final HashSet<String> stopSet = new HashSet<String>(Arrays.asList(stops));

	static final String[] months = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug",
			"sep", "oct", "nov", "dec" };

	/**
	 * The text between start and end when line holds start; when end is not on that line, the
	 * span runs on into lines[i+1..], joined with new lines. Null when line lacks start.
	 */
	public static String getSpan(int i, String[] lines, String line, String start, String end) {
		int s = line.indexOf(start);
		if (s < 0)
			return null;
		StringBuffer span = new StringBuffer();
		String rest = line.substring(s + start.length());
		for (int j = i + 1;; j++) {
			int e = rest.indexOf(end);
			if (e >= 0)
				return span.append(rest.substring(0, e)).toString();
			span.append(rest);
			if (j >= lines.length)
				return span.toString();
			span.append("\n");
			rest = lines[j];
		}
	}

	/**
	 * The same as the other getSpan, reading lines from reader: it reads on from line until one
	 * holds start, then until end. Null when no line holds start.
	 */
	public static String getSpan(BufferedReader reader, String line, String start, String end)
			throws IOException {
		while (line != null && line.indexOf(start) < 0)
			line = reader.readLine();
		if (line == null)
			return null;
		StringBuffer span = new StringBuffer();
		String rest = line.substring(line.indexOf(start) + start.length());
		while (true) {
			int e = rest.indexOf(end);
			if (e >= 0)
				return span.append(rest.substring(0, e)).toString();
			span.append(rest);
			rest = reader.readLine();
			if (rest == null)
				return span.toString();
			span.append("\n");
		}
	}

	static final Pattern scriptPat = Pattern.compile(
			"<(script|style)[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern tagPat = Pattern.compile("<[^>]*>", Pattern.DOTALL);

	/**
	 * The text without tags, and without script and style blocks.
	 */
	public static String stripHtml(String html) {
		if (html == null)
			return null;
		return tagPat.matcher(scriptPat.matcher(html).replaceAll(" ")).replaceAll(" ");
	}

	/**
	 * Splits after each run of sentence-ending marks; the marks stay with their sentence.
	 */
	public static String[] getSentences(String text) {
		ArrayList<String> sens = new ArrayList<String>();
		Matcher m = senSep.matcher(text);
		int begin = 0;
		while (m.find()) {
			addTrimmed(sens, text.substring(begin, m.end()));
			begin = m.end();
		}
		addTrimmed(sens, text.substring(begin));
		return sens.toArray(new String[sens.size()]);
	}

	private static void addTrimmed(ArrayList<String> list, String s) {
		s = s.trim();
		if (s.length() > 0)
			list.add(s);
	}

	/**
	 * The words of a text, split at white space and punctuation.
	 */
	public static String[] getWords(String text) {
		ArrayList<String> words = new ArrayList<String>();
		for (String w : text.split("[^\\w]+"))
			if (w.length() > 0)
				words.add(w);
		return words.toArray(new String[words.size()]);
	}

	/**
	 * The word tokens of a text as wdpat finds them.
	 */
	public static String[] getWordsByPattern(String text) {
		ArrayList<String> words = new ArrayList<String>();
		Matcher m = wdpat.matcher(text);
		while (m.find())
			words.add(m.group());
		return words.toArray(new String[words.size()]);
	}

	/**
	 * The longest run of characters that a and b share, over the length of a.
	 */
	public static float getMatchingRatio(String a, String b) {
		int longest = 0;
		int[] prev = new int[b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			int[] cur = new int[b.length() + 1];
			for (int j = 1; j <= b.length(); j++) {
				if (a.charAt(i - 1) == b.charAt(j - 1)) {
					cur[j] = prev[j - 1] + 1;
					longest = Math.max(longest, cur[j]);
				}
			}
			prev = cur;
		}
		return (float) longest / a.length();
	}

	/**
	 * 1 to 12 from a month name or its first three letters; 0 for anything else.
	 */
	public static int getMonthIndex(String month) {
		String m = month.trim().toLowerCase();
		for (int i = 0; i < months.length; i++)
			if (m.startsWith(months[i]))
				return i + 1;
		return 0;
	}

	/**
	 * A Lucene query term: a phrase of several words goes in double quotes, one word stays as it
	 * is unless it is an operator (AND, OR, NOT).
	 */
	public static String quote(String term) {
		if (term.trim().indexOf(' ') < 0 && !term.trim().matches("AND|OR|NOT"))
			return term;
		return "\"" + term + "\"";
	}

	public static String connectStrs(String[] strs, String connector, boolean quote) {
		StringBuffer res = new StringBuffer();
		for (String s : strs) {
			if (res.length() > 0)
				res.append(connector);
			res.append(quote ? quote(s) : s);
		}
		return res.toString();
	}

	public static boolean hasCaps(String s) {
		return !s.equals(s.toLowerCase());
	}

	public static boolean hasDigit(String s) {
		return s.matches(".*\\d.*");
	}

	/**
	 * True when s holds no letter or digit.
	 */
	public static boolean isSymbol(String s) {
		for (int i = 0; i < s.length(); i++)
			if (Character.isLetterOrDigit(s.charAt(i)))
				return false;
		return true;
	}

	public static boolean isStopWord(String s) {
		return stopSet.contains(s.toLowerCase());
	}

	/**
	 * A content term: it has a letter and is not a stop word.
	 */
	public static boolean isLexicalEntity(String s) {
		return s.matches(".*\\p{L}.*") && !isStopWord(s);
	}
}
