/*
 * Holds one record as plain strings for display: a registration date and time, an amount, a name,
 * a channel name and a product name, plus a direction flag. Values are stored as given, with no
 * parsing or checks.
 */
package mn.ddish.items;

public class CDRItem {
	String _regDate;
	String _regTime;
	String _amount;
	String _name;
	String _channelName;
	String _productName;
	/**
	 * Defaults to true, so a record counts as an upload unless set_isUpload(false) is called.
	 * isUpload and isDownload both read this one flag, so exactly one of them is true.
	 */
	boolean _isUpload = true;
	
	public CDRItem(String regDate, String regTime, String amount, String name, String channelName, String productName) {
		_regDate = regDate;
		_regTime = regTime;
		_amount = amount;
		_name = name;
		_channelName = channelName;
		_productName = productName;
	}

	public String get_regDate() {
		return _regDate;
	}

	public void set_regDate(String regDate) {
		_regDate = regDate;
	}

	public String get_regTime() {
		return _regTime;
	}

	public void set_regTime(String regTime) {
		_regTime = regTime;
	}

	public String get_amount() {
		return _amount;
	}

	public void set_amount(String amount) {
		_amount = amount;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String name) {
		_name = name;
	}

	public String get_channelName() {
		return _channelName;
	}

	public void set_channelName(String channelName) {
		_channelName = channelName;
	}
	

	public String get_productName() {
		return _productName;
	}

	public void set_productName(String productName) {
		_productName = productName;
	}

	public boolean isUpload() {
		return _isUpload;
	}
	
	public boolean isDownload() {
		return !_isUpload;
	}

	public void set_isUpload(boolean isUpload) {
		_isUpload = isUpload;
	}
}
