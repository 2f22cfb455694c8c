/*
 * Shows one day's TV guide for a channel as a clickable list, where tapping a row opens the movie
 * detail screen for that showing. The parent pager passes in the day's JSON array through the
 * four-argument set, which builds a TVGuideItem for each row and a matching MovieItem for each
 * detail screen. onCreateView binds the row list to the list adapter and looks up the movie by
 * list position when a row is clicked.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.TVGuideListAdapter;
import mn.ddish.items.MovieItem;
import mn.ddish.items.PublicItems;
import mn.ddish.items.TVGuideItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVGuideListFragment extends VenFragment {

    private static String _URL = PublicItems.getInstance()._server + "app/tvguide_list";
    private List<TVGuideItem> _channels = new ArrayList<TVGuideItem>();
    private List<MovieItem> _movies = new ArrayList<MovieItem>();
    private boolean _retreiving = false;
    public String _garag = "monday";
    public String _channelId = "";
    public String _channelName = "";
    ListView _lvChannel;
    TVGuideListAdapter _chListAdapter;

    public TVGuideListFragment() {
    }

    /**
     * Stores the identifiers only, without parsing any listings.
     */
    public void set(String garag, String channelId, String channelName){
        _garag = garag;
        _channelId = channelId;
        _channelName = channelName;
    }

    /**
     * Fills _channels and _movies in the same order, so a list position in the click handler
     * indexes the matching MovieItem. A missing key throws and stops parsing at that entry before
     * either list gets it, and earlier entries remain.
     */
    public void set(String garag, String channelId, String channelName, JSONArray packages){
        _garag = garag;
        _channelId = channelId;
        _channelName = channelName;
        try {
            for(int i = 0; i < packages.length(); i++){
                JSONObject _p = (JSONObject)packages.get(i);
                // The poster URL is the configured poster base with the entry's "poster" value
                // appended, and the same URL goes into the MovieItem below.
                TVGuideItem ti = new TVGuideItem(_p.getString("id"), _p.getString("name"), _p.getString("movie_id"), _p.getString("date"),
                        _p.getString("time"), PublicItems.getInstance()._posterImage + _p.getString("poster"), _p.getString("price"), _p.getString("old_price"));
                // The MovieItem's show time is the entry's "date" and "time" values joined by one
                // space.
                MovieItem mi = new MovieItem(_p.getString("movie_id"), _p.getString("name"), _p.getString("name_eng"), PublicItems.getInstance()._posterImage + _p.getString("poster"),
                        PublicItems.getInstance()._headerImage + _p.getString("header"), _p.getString("film"), _p.getString("description"), _p.getString("date") + " " + _p.getString("time"), _p.getString("trailer"));
                mi.set_tvguide_id(_p.getString("id"));
                mi.set_channelName(_channelName);
                // Buying is enabled only when "is_today" is exactly "1"; any other value,
                // including "true", disables it.
                mi.set_canBuy(_p.getString("is_today").equals("1"));
                mi.set_price(_p.getString("price"));
                mi.set_oldPrice(_p.getString("old_price"));
                mi.set_ggPrice(_p.getString("gg_price"));
                _channels.add(ti);
                _movies.add(mi);
            }
            _chListAdapter.notifyDataSetChanged();
        }catch(Exception e){}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.hideBg();
        setTitle(_channelName);

        View rootView = inflater.inflate(R.layout.fragment_tv_guide_list, container, false);
        _lvChannel = (ListView) rootView.findViewById(R.id.lv_tv_guide);
        _chListAdapter = new TVGuideListAdapter(_channels, getContext());
        _lvChannel.setAdapter(_chListAdapter );
        // Single choice keeps only the last tapped row highlighted.
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MovieDetailFragment frag = new MovieDetailFragment();
                // The click position indexes _movies directly, which depends on each row's
                // position in _channels matching.
                frag.setMovie(_movies.get(position));
                MainActivity.changeFragment(frag, true);
            }
        });

        return rootView;
    }

}
