/*
 * Stand-in for the PMC article reader's title element (the reader is served by no package
 * registry): only the member the project calls.
 */
package structuralelements;

public class PMCArticleTitle {
	private final String title;

	public PMCArticleTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
