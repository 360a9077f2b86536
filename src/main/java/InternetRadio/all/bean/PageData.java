/*
 * Plain getter and setter pair for a pager type code and a title; the type is 0 and the title null
 * until set.
 */
package InternetRadio.all.bean;

public class PageData {
	private int pagerType;
	private String title;

	public int getPagerType() {
		return pagerType;
	}

	public void setPagerType(int pagerType) {
		this.pagerType = pagerType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
