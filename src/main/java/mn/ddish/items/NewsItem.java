/*
 * A plain holder of string fields that the list adapters read through getters.
 */
package mn.ddish.items;

/**
 * A news entry, or an FAQ entry whose question is kept as the title and answer as the description.
 */
public class NewsItem {
	String _id;
	String _title;
	String _image;
	String _description;
	
	public NewsItem(String id, String title, String image) {
		_id = id;
		_title = title;
		_image = image;
	}
	
	/**
	 * This form leaves the id and image null, while the three-argument form leaves the description
	 * null.
	 */
	public NewsItem(String name, String description) {
		_title = name;
		_description = description;
	}

	public String get_id() {
		return _id;
	}

	public String get_title() {
		return _title;
	}

	public String get_image() {
		return _image;
	}

	public String get_description() {
		return _description;
	}
}
