/*
 * Stand-in for the PMC article reader's full-text element (the reader is served by no package
 * registry): the body's sentences.
 */
package structuralelements;

import java.util.List;

import structuralelements.textelements.Sentence;

public class PMCArticleFullText {
	private final List<Sentence> sentences;

	public PMCArticleFullText(List<Sentence> sentences) {
		this.sentences = sentences;
	}

	public List<Sentence> getFullTextSentences() {
		return sentences;
	}
}
