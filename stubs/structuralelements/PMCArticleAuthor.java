/*
 * Stand-in for the PMC article reader's author element (the reader is served by no package
 * registry): only the members the project calls.
 */
package structuralelements;

public class PMCArticleAuthor {
	private final String firstName;
	private final String lastName;

	public PMCArticleAuthor(String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
