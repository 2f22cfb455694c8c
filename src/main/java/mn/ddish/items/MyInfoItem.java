/*
 * A label and value pair set at construction; the constructor takes the value first, then the
 * label.
 */
package mn.ddish.items;

public class MyInfoItem {
	String _value;
	String _label;
	
	public MyInfoItem(String value, String label) {
		_value = value;
		_label = label;
	}

	public String get_value() {
		return _value;
	}

	public String get_label() {
		return _label;
	}
}
