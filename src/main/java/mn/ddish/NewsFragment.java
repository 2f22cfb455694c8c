/*
 * Shows a list of news items fetched from the server's app/news endpoint and opens a detail screen
 * when one is tapped. onCreateView builds the ListView and binds NewsListAdapter to _channels, the
 * list this fragment clears and refills. onResume then calls getNewsList, which posts the request
 * through the MySingleton queue. Its response listener adds one NewsItem per entry of the "news"
 * array and notifies the adapter. The _retreiving flag keeps a second request from starting until
 * the first is answered or fails.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.NewsListAdapter;
import mn.ddish.items.NewsItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends VenFragment {
    /**
     * Built once, when the class is initialised, from the server base held in PublicItems; a later
     * change to that base is not seen by this field.
     */
    private static String _URL = PublicItems.getInstance()._server + "app/news";

    /**
     * Handed to NewsListAdapter in onCreateView; getNewsList clears and refills this same list and
     * then notifies the adapter.
     */
    private List<NewsItem> _channels = new ArrayList<NewsItem>();
    NewsListAdapter _chListAdapter;
    ListView _lvChannel;

    /**
     * True from the moment a request is queued until its success or error listener runs, so
     * overlapping calls such as quick repeated resumes are dropped, not sent twice.
     */
    private boolean _retreiving = false;

    public NewsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        MainActivity.showBg();
        setTitle(getString(R.string.menu_news));
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        _lvChannel =(ListView) rootView.findViewById(R.id.lv_news);

        _chListAdapter = new NewsListAdapter(_channels, getContext());
        _lvChannel.setAdapter(_chListAdapter);
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewsDetailFragment frag = new NewsDetailFragment();
                // position indexes _channels directly, so the rows must stay in the order of this
                // list.
                frag.setNewsId(_channels.get(position).get_id());
                MainActivity.changeFragment(frag, true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the return from the detail screen, fetches again; onCreateView
        // has already run by then, so _chListAdapter is set.
        getNewsList();
    }

    public void getNewsList() {
        if (!_retreiving) {
            _retreiving = true;
            // The list is emptied first so the response fills it from scratch instead of appending
            // duplicates. The adapter is told at once, so no tap reaches a row that is gone.
            _channels.clear();
            _chListAdapter.notifyDataSetChanged();

            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params
                    , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a later resume can fetch again even if the
                    // parsing below throws.
                    _retreiving = false;
                    showProgress(false);
                    try {
                        // getString turns a JSON boolean into its text, so both true and "true"
                        // pass; any other value leaves the list empty, and a missing key throws
                        // into the catch below.
                        if (response.getString("success").equals("true")) {
                            JSONArray packages = (JSONArray) response.get("news");
                            for (int i = 0; i < packages.length(); i++) {
                                JSONObject _p = (JSONObject) packages.get(i);
                                // The image URL is the _newsImage prefix joined to the entry's
                                // "image" value with nothing between them; a missing id, title or
                                // image throws and ends the loop at that entry.
                                NewsItem pi = new NewsItem(_p.getString("id"), _p.getString("title"), PublicItems.getInstance()._newsImage + _p.getString("image"));
                                _channels.add(pi);
                            }

                            _chListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the spinner and the flag are reset, so the list stays empty from the
                    // clear above.
                    showProgress(false);
                    _retreiving = false;
                }
            });

            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

}
