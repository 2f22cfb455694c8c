/*
 * Holds a package with an int id, a string id, a name and a price, built in one of two shapes. One
 * is a described package with text for its channels, description and price. The other is a priced
 * term with a month count. Fields the chosen constructor does not take stay null, or 0 for _month.
 * _startDate, _endDate and _isActive are set only through setters.
 */
package mn.ddish.items;

public class PackageItem {
	int _id;
	String _ddishId;
	String _name;
	String _description;
	String _channelDescription;
	String _price;
	String _priceDescription;
	String _startDate;
	String _endDate;
	/**
	 * Starts false; only setActive changes it, and is_Active reads it back.
	 */
	boolean _isActive = false;
	int _month = 0;
	
	/**
	 * The argument order puts channelDescription before description, the reverse of the field
	 * order.
	 */
	public PackageItem(int id, String ddishId, String name,
			String channelDescription, String description, String price,
			String priceDescription) {
		_id = id;
		_ddishId = ddishId;
		_name = name;
		_description = description;
		_price = price;
		_priceDescription = priceDescription;
		_channelDescription = channelDescription;
	}

	/**
	 * Leaves _description, _channelDescription and _priceDescription null, so callers must check
	 * them before using items built here.
	 */
	public PackageItem(int id, String ddishId, String name, String price, int month) {
		_id = id;
		_ddishId = ddishId;
		_name = name;
		_price = price;
		_month = month;
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String get_ddishId() {
		return _ddishId;
	}
	public void set_ddishId(String _ddishId) {
		this._ddishId = _ddishId;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_description() {
		return _description;
	}
	public void set_description(String _description) {
		this._description = _description;
	}
	public String get_price() {
		return _price;
	}
	public void set_price(String _price) {
		this._price = _price;
	}
	public String get_priceDescription() {
		return _priceDescription;
	}
	public void set_priceDescription(String _priceDescription) {
		this._priceDescription = _priceDescription;
	}
	public String get_startDate() {
		return _startDate;
	}
	public void set_startDate(String _startDate) {
		this._startDate = _startDate;
	}
	public String get_endDate() {
		return _endDate;
	}
	public void set_endDate(String _endDate) {
		this._endDate = _endDate;
	}
	public boolean is_Active() {
		return _isActive;
	}
	public void setActive(boolean _isActive) {
		this._isActive = _isActive;
	}

	public String get_channelDescription() {
		return _channelDescription;
	}

	public void set_channelDescription(String channelDescription) {
		this._channelDescription = channelDescription;
	}

	public int get_month() {
		return _month;
	}

	public void set_month(int month) {
		_month = month;
	}
}
