/*
 * Holds a home list entry made of a title, an int id and a type from the HOME_LIST constants.
 */
package mn.ddish.items;

public class HomeListItem {
	public static final int HOME_LIST_OTHER = 0;
	public static final int HOME_LIST_NEW = 1;
	
	int _id;
	String _title;
	int _type;
	
	/**
	 * Leaves _type at its default 0, which equals HOME_LIST_OTHER.
	 */
	public HomeListItem(String title, int id) {
		_title = title;
		_id = id;
	}
	
	public HomeListItem(String title, int id, int type) {
		_title = title;
		_id = id;
		_type = type;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		_id = id;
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
