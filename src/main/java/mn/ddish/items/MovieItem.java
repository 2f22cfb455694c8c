/*
 * Holds one movie's text fields, image names, trailer and purchase data as strings. The shorter
 * constructor leaves _canBuy false and every price field empty. The longer one also sets the buy
 * flag and the old and gg prices. Neither constructor sets _tvguide_id, _price or _channelName, so
 * these stay empty until their setters are called.
 */
package mn.ddish.items;

public class MovieItem {
	String _id;
	String _name;
	String _name_eng;
	String _poster;
	String _film;
	String _description;
	String _datetime;
	String _header;
	String _tvguide_id = "";
	boolean _canBuy = false;
	String _trailer;
	String _price = "";
	String _channelName = "";
	String _oldPrice = "";
	String _ggPrice = "";
	
	public MovieItem(String id, String name, String name_eng, String poster,
			String header, String film, String description, String datetime,
			String trailer) {
		_id = id;
		_name = name;
		_name_eng = name_eng;
		_poster = poster;
		_header = header;
		_film = film;
		_description = description;
		_datetime = datetime;
		_trailer = trailer;
	}
	
	public MovieItem(String id, String name, String name_eng, String poster,
			String header, String film, String description, String datetime,
			String trailer, boolean canBuy, String oldPrice, String ggPrice) {
		_id = id;
		_name = name;
		_name_eng = name_eng;
		_poster = poster;
		_header = header;
		_film = film;
		_description = description;
		_datetime = datetime;
		_trailer = trailer;
		_canBuy = canBuy;
		
		// A price equal to the literal string "null" counts as absent, and the field keeps its
		// empty default. The argument itself must be non-null, since equals is called on it.
		if (!oldPrice.equals("null"))
			_oldPrice = oldPrice;
		if (!ggPrice.equals("null"))
			_ggPrice = ggPrice;
	}
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_name_eng() {
		return _name_eng;
	}
	public void set_name_eng(String _name_eng) {
		this._name_eng = _name_eng;
	}
	public String get_poster() {
		return _poster;
	}
	public void set_poster(String _poster) {
		this._poster = _poster;
	}
	public String get_film() {
		return _film;
	}
	public void set_film(String _film) {
		this._film = _film;
	}
	public String get_description() {
		return _description;
	}
	public void set_description(String _description) {
		this._description = _description;
	}
	public String get_datetime() {
		return _datetime;
	}

	public void set_datetime(String _datetime) {
		this._datetime = _datetime;
	}

	public String get_header() {
		return _header;
	}

	public void set_header(String _header) {
		this._header = _header;
	}

	public String get_tvguide_id() {
		return _tvguide_id;
	}

	public void set_tvguide_id(String tvguide_id) {
		this._tvguide_id = tvguide_id;
	}

	/**
	 * Returns the flag set by the long constructor or by set_canBuy. It is false if only the short
	 * constructor was used.
	 */
	public boolean canBuy() {
		return _canBuy;
	}

	public void set_canBuy(boolean canBuy) {
		this._canBuy = canBuy;
	}

	public String get_trailer() {
		return _trailer;
	}

	public void set_trailer(String trailer) {
		this._trailer = trailer;
	}

	public String get_price() {
		return _price;
	}

	public void set_price(String price) {
		this._price = price;
	}

	public String get_channelName() {
		return _channelName;
	}

	public void set_channelName(String channelName) {
		this._channelName = channelName;
	}

	public String get_oldPrice() {
		return _oldPrice;
	}

	public void set_oldPrice(String oldPrice) {
		// As in the constructor, "null" is ignored, so the previous value is kept rather than
		// cleared. For example, after set_oldPrice("500"), a call to set_oldPrice("null") still
		// leaves "500".
		if (!oldPrice.equals("null"))
			_oldPrice = oldPrice;
	}

	public String get_ggPrice() {
		return _ggPrice;
	}

	public void set_ggPrice(String ggPrice) {
		if (!ggPrice.equals("null"))
			_ggPrice = ggPrice;
	}
}
