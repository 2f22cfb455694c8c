/*
 * Keeps shared login state and server URLs in one instance returned by getInstance. Its fields are
 * public and mutable, so every caller sees changes made by the others.
 */
package mn.ddish.items;

public class PublicItems {
	private static PublicItems _instance = new PublicItems();
	public static PublicItems getInstance() {
		return _instance;
	}
	
	public boolean _logged = false;
	public String _loggedId = "";
	public String _loggedSessionKey = "";
	public String _loggedCardNo = "";
	/**
	 * Read from the ddish.server system property. The URLs below are built from it once, so later
	 * changes to _serverIp do not reach them.
	 */
	public String _serverIp = System.getProperty("ddish.server", "http://203.0.113.10/app/");
	public String _server = _serverIp+"index.php/";
	public String _newsImage = _serverIp+"images/news/";
	public String _posterImage = _serverIp+"images/poster/";
	public String _headerImage = _serverIp+"images/header/";
	public String _movieImage = _serverIp+"images/movie/";
	public String _tvguideImage = _server+"app/tvguide_image/";
	public String _tempRegisterPhoneNo = "";

	public void test(String str) {
		
	}
}
