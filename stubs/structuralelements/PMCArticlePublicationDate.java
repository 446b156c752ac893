/*
 * Stand-in for the PMC article reader's publication date (the reader is served by no package
 * registry): only the members the project calls.
 */
package structuralelements;

public class PMCArticlePublicationDate {
	private final String year, month, day;

	public PMCArticlePublicationDate(String year, String month, String day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}
}
