/*
 * Holds one TV guide entry as strings: id, title, related movie id, date, time, poster, price and
 * an old price.
 */
package mn.ddish.items;

public class TVGuideItem {
	String _id;
	String _title;
	String _movieId;
	String _time;
	String _poster;
	String _date;
	String _price;
	String _oldPrice = "";
	
	public TVGuideItem(String id, String title, String movieId, String date,
			String time, String poster, String price, String oldPrice) {
		_id = id;
		_title = title;
		_movieId = movieId;
		_date = date;
		_time = time;
		_poster = poster;
		_price = price;
		
		// An oldPrice equal to the string "null" leaves _oldPrice empty. The argument must be
		// non-null, since equals is called on it.
		if (!oldPrice.equals("null"))
			_oldPrice = oldPrice;
	}

	/**
	 * Works like the first constructor but takes no date, so _date stays null until set_date is
	 * called.
	 */
	public TVGuideItem(String id, String title, String movieId, String time,
			String poster, String price, String oldPrice) {
		_id = id;
		_title = title;
		_movieId = movieId;
		_time = time;
		_poster = poster;
		_price = price;
		
		if (!oldPrice.equals("null"))
			_oldPrice = oldPrice;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String id) {
		_id = id;
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String title) {
		_title = title;
	}
	
	public String get_date() {
		return _date;
	}
	
	public void set_date(String date) {
		_date = date;
	}
	
	public String get_time() {
		return _time;
	}
	
	public void set_time(String time) {
		_time = time;
	}

	public String get_movieId() {
		return _movieId;
	}
	
	public void set_movieId(String movieId) {
		_movieId = movieId;
	}
	
	public String get_poster() {
		return _poster;
	}
	
	public void set_poster(String poster) {
		_poster = poster;
	}

	public String get_price() {
		return _price;
	}

	public void set_price(String price) {
		_price = price;
	}

	public String get_oldPrice() {
		return _oldPrice;
	}

	/**
	 * Unlike the constructors, this stores "null" as given rather than filtering it out.
	 */
	public void set_oldPrice(String _oldPrice) {
		this._oldPrice = _oldPrice;
	}
}
