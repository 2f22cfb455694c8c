/*
 * Shows one news article in a WebView by loading the server's news_read page for the id held in
 * _newsId. setNewsId must be called before the view is created, because the URL is built only in
 * onCreateView; with no call, the id is the empty default.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import mn.ddish.items.PublicItems;

public class NewsDetailFragment extends VenFragment {

	String _newsId = "";
	WebView _wvNews;

	public NewsDetailFragment() {
		// Required empty public constructor
	}

	/**
	 * Only stores the id; it takes effect the next time onCreateView runs.
	 */
	public void setNewsId(String id) {
		_newsId = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.showBg();
		setTitle(getString(R.string.menu_news));
		View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
		_wvNews = (WebView) rootView.findViewById(R.id.wv_news);
		_wvNews.loadUrl(PublicItems.getInstance()._server + "app/news_read/" + _newsId);
		return rootView;
	}

}
