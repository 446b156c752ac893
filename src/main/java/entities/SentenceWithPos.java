package entities;

/**
 * A sentence with its start and end offsets in the page it came from.
 */
public class SentenceWithPos {
	public String sentence;
	public Integer[] poses;
}
