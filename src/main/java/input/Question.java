package input;

/**
 * Question types; each is matched as a regular expression against a question.
 */
public class Question {
	public static final String[] types = { "what", "how", "why", "when", "where", "which", "who",
			"(is|are|does|do|can|should) " };
}
