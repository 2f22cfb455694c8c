/*
 * Shows the FAQ list fetched from the faq endpoint. Each onResume calls getNewsList, which empties
 * the shared list and posts the device id through the Volley queue. On a 'true' success value it
 * fills the list with one NewsItem per faq entry, built from the entry's name and description. The
 * _retreiving flag stops a second fetch from starting while one is pending; both callbacks clear
 * it and hide the progress.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.FaqListAdapter;
import mn.ddish.items.NewsItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqFragment extends VenFragment
{
    /**
     * Read once at class initialization from PublicItems' server address.
     */
    private static String _URL = PublicItems.getInstance()._server+"app/faq";

    ListView _lvChannel;
    FaqListAdapter _chListAdapter;
    /**
     * Handed to the adapter when the view is created. Changes here are followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<NewsItem> _channels = new ArrayList<NewsItem>();

    /**
     * True from the moment a request is queued until either callback runs.
     */
    private boolean _retreiving = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MainActivity.showBg();
        setTitle(getString(R.string.help_faq));
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        _lvChannel = (ListView)rootView.findViewById(R.id.lv_faq);
        _chListAdapter = new FaqListAdapter(_channels, getContext());
        _lvChannel.setAdapter(_chListAdapter);
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getNewsList();
    }

    public void getNewsList()
    {
        // A call while a request is pending does nothing, so the list isn't cleared twice or
        // filled from two replies.
        if ( !_retreiving )
        {
            _retreiving=true;
            // Emptied before the request, and the adapter is told at once, so a failed or
            // unsuccessful request leaves the list empty.
            _channels.clear();
            _chListAdapter.notifyDataSetChanged();
            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            _retreiving=false;
                            showProgress(false);
                            try {

                                if (response.getString("success").equals("true")) {
                                    // Entries keep the server's order. A missing faq array, or a
                                    // missing name or description, throws into the catch, which
                                    // only prints the trace.
                                    JSONArray packages = (JSONArray) response.get("faq");
                                    for (int i = 0; i < packages.length(); i++) {
                                        JSONObject _p = (JSONObject) packages.get(i);
                                        _channels.add(new NewsItem(_p.getString("name"), _p.getString("description")));
                                    }
                                    _chListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            _retreiving=false;
                            showProgress(false);
                        }
                    });
            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }
}
