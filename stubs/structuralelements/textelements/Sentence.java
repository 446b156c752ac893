/*
 * Stand-in for the PMC article reader's sentence element (the reader is served by no package
 * registry): only the members the project calls.
 */
package structuralelements.textelements;

public class Sentence {
	private final String text;

	public Sentence(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
