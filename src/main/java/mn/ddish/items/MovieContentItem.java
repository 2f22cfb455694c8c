/*
 * Holds a media entry with a type, a file name and a date-time string, and derives an image link
 * from them when it is built.
 */
package mn.ddish.items;

public class MovieContentItem {
	String _id;
	String _type;
	String _filename;
	String _datetime;
	String _image;
	
	public MovieContentItem(String type, String filename, String datetime) {
		_type = type;
		_filename = filename;
		// For "video", a file name longer than 15 characters is cut to its last 11 characters (a
		// 43-character link keeps characters 32 to 42), and the image becomes the YouTube
		// thumbnail for that id. Other types use the file name itself as the image.
		if (_type.equals("video")) {
			if (_filename.length() > 15)
				_filename = _filename.substring(_filename.length() - 11);
			_image = "http://img.youtube.com/vi/" + _filename + "/default.jpg";
		} else {
			_image = _filename;
		}
		
		_datetime = datetime;
	}
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
	public String get_filename() {
		return _filename;
	}
	public void set_filename(String _filename) {
		this._filename = _filename;
	}
	public String get_datetime() {
		return _datetime;
	}
	public void set_datetime(String _datetime) {
		this._datetime = _datetime;
	}
	public String get_image() {
		return _image;
	}
	public void set_image(String image) {
		this._image = image;
	}
}
