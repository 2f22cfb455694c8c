/*
 * Pairs a help entry title with an int category taken from the HELP_TYPE constants.
 */
package mn.ddish.items;

public class HelpItem {
	public static final int HELP_TYPE_OTHER = 0;
	public static final int HELP_TYPE_ORDER = 1;
	public static final int HELP_TYPE_SATELLITE = 2;
	public static final int HELP_TYPE_FAQ = 3;
	public static final int HELP_TYPE_BRANCH = 4;
	public static final int HELP_TYPE_CALL_CENTER = 5;
	
	int _type;
	String _title;
	
	/**
	 * The type is stored as given, and a value outside 0 to 5 matches none of the constants.
	 */
	public HelpItem(String title, int type) {
		_title = title;
		_type = type;
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String title) {
		_title = title;
	}

	public int get_type() {
		return _type;
	}

	public void set_type(int type) {
		_type = type;
	}
}
