package unnamed;

/**
 * One text value, e.g. an installed package name sent in login_req "packages".
 */
public class TextHolder {

	private String text;

	public TextHolder(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
