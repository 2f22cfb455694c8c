/*
 * Shows movies as swipeable poster slides in a pager with a circle indicator, fetched from the
 * server by list type, and fills extra menu entries from a server-provided set of named home
 * lists. onCreateView starts the home-list request and the default today request; a menu choice
 * then requests another list by code or id and sets the screen title. Each movie response rebuilds
 * the shared _channels list and hands a copy to the adapter, which recreates every slide fragment.
 * One busy flag per request kind makes a new call do nothing while that kind is still pending, and
 * an empty or failed result shows an alert plus one blank placeholder slide.
 */
package mn.ddish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import mn.ddish.items.HomeListItem;
import mn.ddish.items.MovieItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieTheaterFragment extends VenFragment {
    /**
     * _URL returns movie lists and _URL_LIST the named home lists; both are built once, when the
     * class is initialized, from the server base in PublicItems, so a later change to that base
     * does not reach them.
     */
    private static String _URL = PublicItems.getInstance()._server + "app/home_list_movies";
    private static String _URL_LIST = PublicItems.getInstance()._server + "app/home_list";
    /**
     * These codes go out as p_type; menu entries backed by a home list send that list's id in the
     * same p_type parameter.
     */
    public static final int LIST_TYPE_TODAY = 0;
    public static final int LIST_TYPE_SPECIAL = 1;
    public static final int LIST_TYPE_NEW = 2;
    /**
     * Rebuilt by each movie response and by showEmpty. The adapter works from its own copy taken
     * in setMovies, so changes here reach the pager only after setMovies is called.
     */
    private ArrayList<MovieItem> _channels = new ArrayList<>();
    /**
     * Filled in server order; menu entries action1 to action5 read positions 0 to 4, so choosing
     * one needs at least that many entries loaded, or get throws IndexOutOfBoundsException.
     */
    private ArrayList<HomeListItem> _lists = new ArrayList<>();

    /**
     * Each flag is set while its request is in flight and cleared in both the response and error
     * callbacks; while set, the matching method returns without doing anything.
     */
    private boolean _retreiving = false;
    private boolean _retreivingHome = false;
    /**
     * Kept from onCreateOptionsMenu so the home-list response can retitle and reveal items; null
     * until the menu has been created.
     */
    private Menu _menu = null;

    ViewPager mPager;
    PlaceSlidesFragmentAdapter mAdapter;
    PageIndicator mIndicator;

    private int[] Images = {
            R.drawable.poster1,
            R.drawable.poster2,
            R.drawable.poster3,
            R.drawable.poster4,
            R.drawable.poster5
    };

    /**
     * The adapter is built from _channels as it stands now, so the pager starts with whatever the
     * list holds and gets real slides once a movie response calls setMovies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.hideBg();
        setHasOptionsMenu(true);
        setTitle(getString(R.string.action_today));

        View view = inflater.inflate(R.layout.fragment_movie_theater, container, false);

        // Runs on every view creation; getHomePageList clears _lists first, so entries are rebuilt
        // rather than appended.
        getHomePageList();

        // The child fragment manager makes the slide fragments children of this fragment.
        mAdapter = new PlaceSlidesFragmentAdapter(getChildFragmentManager(), _channels);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        // The view with this id is cast to CirclePageIndicator, so the layout must supply one;
        // snap mode moves the highlighted circle only when a page is selected, not while dragging.
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        ((CirclePageIndicator) mIndicator).setSnap(true);
        // Loads the default list; the title set above already matches it.
        getMovieList(LIST_TYPE_TODAY);
        // All three callbacks are empty, so page changes trigger no extra work.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * The menu is stored for getHomePageList, which fills its items from position 1 onward.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.movie_theater_new, menu);
        _menu = menu;
    }

    /**
     * The first three entries send the fixed type codes; action1 to action5 send the id and title
     * of home-list entry 0 to 4, so action3 requests _lists.get(2).get_id() and shows its title.
     * Unhandled items go to the superclass and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bR = true;
        switch (item.getItemId()){
            case R.id.action_today:
                getMovieList(LIST_TYPE_TODAY);
                setTitle(getString(R.string.action_today));
                break;
            case R.id.action_special:
                getMovieList(LIST_TYPE_SPECIAL);
                setTitle(getString(R.string.action_special));
                break;
            case R.id.action_new:
                getMovieList(LIST_TYPE_NEW);
                setTitle(getString(R.string.action_new));
                break;
            case R.id.action1:
                getMovieList(_lists.get(0).get_id());
                setTitle(_lists.get(0).get_title());
                break;
            case R.id.action2:
                getMovieList(_lists.get(1).get_id());
                setTitle(_lists.get(1).get_title());
                break;
            case R.id.action3:
                getMovieList(_lists.get(2).get_id());
                setTitle(_lists.get(2).get_title());
                break;
            case R.id.action4:
                getMovieList(_lists.get(3).get_id());
                setTitle(_lists.get(3).get_title());
                break;
            case R.id.action5:
                getMovieList(_lists.get(4).get_id());
                setTitle(_lists.get(4).get_title());
                break;
            default:
                bR = super.onOptionsItemSelected(item);
        }
        return bR;
    }

    /**
     * Posts an empty JSON body to _URL_LIST. On success each element of list becomes a
     * HomeListItem of name and id and, when the menu exists and the fragment is attached, retitles
     * and shows menu item i+1. A success value other than the string true leaves _lists empty; a
     * JSON error stops the loop but keeps the entries already added.
     */
    public void getHomePageList() {
        if (!_retreivingHome){
            _retreivingHome = true;
            _lists.clear();

            JSONObject params = new JSONObject();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest (Request.Method.POST, _URL_LIST, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a parse failure still lets a later call start a
                    // new request.
                    _retreivingHome = false;
                    try {
                        if (response.getString("success").equals("true")){
                            JSONArray packages = (JSONArray) response.get("list");
                            for (int i=0;i<packages.length();i++){
                                JSONObject _p = (JSONObject) packages.get(i);
                                _lists.add(new HomeListItem(_p.getString("name"), _p.getInt("id")));
                                if (_menu != null && isAdded()){
                                    // Home-list entry i goes to menu position i+1. If the response
                                    // arrives while _menu is still null, or after this screen was
                                    // left, the menu is left alone: the entries keep their resource
                                    // titles and visibility and are not updated later.
                                    _menu.getItem(i+1).setTitle(_p.getString("name")).setVisible(true);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _retreivingHome = false;
                }
            });
            // Queued on the shared request queue; the listeners run later on the main thread,
            // after this method has returned.
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Posts the device id and the type to _URL and shows progress while it runs. Each movie
     * becomes a MovieItem whose poster and header are full URLs made by prefixing the base paths
     * from PublicItems; price, guide id, datetime and channel name are set afterwards.
     */
    public void getMovieList(int type) {
        if (!_retreiving){
            _retreiving = true;
            // Cleared before sending, but the adapter keeps its earlier copy, so the old slides
            // stay visible until the response calls setMovies.
            _channels.clear();

            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
                // Either a LIST_TYPE code or a home-list id from onOptionsItemSelected.
                params.put("p_type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest (Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    _retreiving = false;
                    showProgress(false);
                    try {
                        // Only the exact string true counts as success; any other value skips
                        // parsing, leaves _channels empty and leads to showEmpty below.
                        if (response.getString("success").equals("true")){
                            JSONArray packages = (JSONArray) response.get("movies");
                            for (int i=0;i<packages.length();i++){
                                JSONObject _p = (JSONObject) packages.get(i);
                                // movie_id becomes the item id. A missing key in any entry throws
                                // JSONException and ends the loop with the earlier entries kept.
                                MovieItem mi = new MovieItem(
                                        _p.getString("movie_id"),
                                        _p.getString("name"),
                                        _p.getString("name_eng"),
                                        PublicItems.getInstance()._posterImage+_p.getString("poster"),
                                        PublicItems.getInstance()._headerImage+_p.getString("header"),
                                        _p.getString("film"),
                                        _p.getString("description"),
                                        _p.getString("datetime"),
                                        _p.getString("trailer"),
                                        _p.getString("is_today").equals("1"),
                                        _p.getString("old_price"),
                                        _p.getString("gg_price")
                                );
                                mi.set_price(_p.getString("price"));
                                mi.set_tvguide_id(_p.getString("id"));
                                String time = _p.getString("time");
                                // The datetime given to the constructor is replaced by date, a
                                // space and time. Items are added only while attached, so a
                                // response that arrives after the screen is left adds nothing.
                                if(isAdded()){
                                    mi.set_datetime(_p.getString("date") + " " + time);
                                    mi.set_channelName(_p.getString("channel_name"));
                                    _channels.add(mi);
                                }
                            }
                        }
                        // Hands over a copy of the list; because getItemPosition always returns
                        // POSITION_NONE, every slide is recreated.
                        mAdapter.setMovies(_channels);
                        if (_channels.size()>0){
                            // Returns to the first slide so a new list does not open at an earlier
                            // position.
                            mPager.setCurrentItem(0);
                        } else {
                            if(isAdded()){
                                showEmpty();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error shows the empty state even when some items were parsed, so
                        // the blank placeholder is appended after them.
                        e.printStackTrace();
                        showEmpty();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error also ends in the empty state; showEmpty does
                    // nothing when detached.
                    _retreiving = false;
                    showProgress(false);
                    showEmpty();
                }
            });
            // Progress shows only while attached, but the request is sent either way.
            if(isAdded()){
                showProgress(true);
            }
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Same flow as getMovieList, but p_type is sent as a word, today, special or new, with any
     * other code falling back to today, and the title is set here. Items take id as their id and
     * fold date, time, the hour label and the channel name into the channel name field.
     */
    public void getMovieListOld(int type) {
        if (!_retreiving){
            _retreiving = true;
            _channels.clear();

            JSONObject params = new JSONObject();
            String typeParam = "today";
            try {
                params.put("p_device_id", "123456");
                switch (type){
                    case LIST_TYPE_TODAY:
                        setTitle(getString(R.string.action_today));
                        typeParam = "today";
                        break;
                    case LIST_TYPE_SPECIAL:
                        setTitle(getString(R.string.action_special));
                        typeParam = "special";
                        break;
                    case LIST_TYPE_NEW:
                        setTitle(getString(R.string.action_new));
                        typeParam = "new";
                        break;
                    default:
                        setTitle(getString(R.string.action_today));
                        typeParam = "today";
                }
                params.put("p_type", typeParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest (Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    _retreiving = false;
                    showProgress(false);
                    try {
                        if (response.getString("success").equals("true")){
                            JSONArray packages = (JSONArray) response.get("movies");
                            for (int i=0;i<packages.length();i++){
                                JSONObject _p = (JSONObject) packages.get(i);
                                MovieItem mi = new MovieItem(
                                        _p.getString("id"),
                                        _p.getString("name"),
                                        _p.getString("name_eng"),
                                        PublicItems.getInstance()._posterImage+_p.getString("poster"),
                                        PublicItems.getInstance()._headerImage+_p.getString("header"),
                                        _p.getString("film"),
                                        _p.getString("description"),
                                        _p.getString("datetime"),
                                        _p.getString("trailer"),
                                        _p.getString("is_today").equals("1"),
                                        _p.getString("old_price"),
                                        _p.getString("gg_price")
                                );
                                mi.set_price(_p.getString("price"));
                                String time = _p.getString("time");
                                // Keeps at most the first five characters, so 20:30:00 becomes
                                // 20:30 while 9:15 stays as it is.
                                if (time.length()>5){
                                    time = time.substring(0,5);
                                }
                                if(isAdded()){
                                    mi.set_channelName(_p.getString("date") + " " + time + " " + getString(R.string.hour) + " - " + _p.getString("channel_name"));
                                    _channels.add(mi);
                                }
                            }
                        }
                        mAdapter.setMovies(_channels);
                        if (_channels.size()>0){
                            mPager.setCurrentItem(0);
                        } else {
                            if(isAdded()){
                                showEmpty();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmpty();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _retreiving = false;
                    showProgress(false);
                    showEmpty();
                }
            });
            if(isAdded()){
                showProgress(true);
            }
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Alerts the user and appends one item whose text fields are all empty; PlaceSlideFragment
     * reads the empty id as a placeholder. It appends to whatever _channels holds, so after a
     * parse error the placeholder follows the parsed items.
     */
    public void showEmpty()
    {
        if(isAdded()){
            showAlert(getString(R.string.error_tvguide_empty));
            _channels.add(new MovieItem("","","","","","","","","",false,"",""));
            mAdapter.setMovies(_channels);
            mPager.setCurrentItem(0);
        }
    }

    /**
     * Static nested fragment for one slide. The adapter hands it a movie through setMovie before
     * display; with no movie set, the layout is returned unfilled.
     */
    public static class PlaceSlideFragment extends Fragment
    {


        int imageResourceId;
        MovieItem _movie;
        public void setMovie(MovieItem i){
            _movie = i;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.item_movie_theater, container, false);

            ImageView iv = (ImageView) layout.findViewById(R.id.iv_movie_theater);
            if (_movie != null){

                // An empty id marks the placeholder from showEmpty, which gets only the bg_blue
                // image, no text and no click handler.
                if (_movie.get_id().length()>0){
                    // Picasso loads the poster asynchronously and shows bg_blue until it arrives.
                    Picasso.with(getActivity())
                            .load(_movie.get_poster())
                            .placeholder(R.mipmap.bg_blue)
                            .into(iv);
                    TextView tvName = (TextView) layout.findViewById(R.id.tv_movie_name);
                    tvName.setText(_movie.get_name());
                    TextView tvChannel = (TextView) layout.findViewById(R.id.tv_movie_channel);
                    // Shown as datetime, a space, the hour label, a hyphen, then the channel name.
                    tvChannel.setText(_movie.get_datetime() + " " + getString(R.string.hour) + " - " + _movie.get_channelName());
                    TextView tvPrice = (TextView) layout.findViewById(R.id.tv_movie_price);
                    tvPrice.setText( _movie.get_price() + " " + getString(R.string.currency));

                    // Tapping the slide opens MovieDetailFragment for this movie through
                    // MainActivity.changeFragment.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MovieDetailFragment frag = new MovieDetailFragment();
                            frag.setMovie(_movie);
                            MainActivity.changeFragment(frag, true);
                        }
                    });
                } else {
                    iv.setImageResource(R.mipmap.bg_blue);
                }
            }
            return layout;
        }
    }

    /**
     * Inner class tied to this fragment. It keeps its own shallow copy of the movie list, so edits
     * to _channels reach the pager only through setMovies.
     */
    public class PlaceSlidesFragmentAdapter extends FragmentStatePagerAdapter
            implements IconPagerAdapter {
        private ArrayList<MovieItem> _movies;

        public PlaceSlidesFragmentAdapter(FragmentManager fm, ArrayList<MovieItem> packages) {
            super(fm);
            _movies = (ArrayList<MovieItem>) packages.clone();
        }

        /**
         * Builds a fresh slide fragment for each position the pager asks for.
         */
        @Override
        public Fragment getItem(int position) {
            PlaceSlideFragment psf  = new PlaceSlideFragment();
            psf.setMovie(_movies.get(position));
            return psf ;
        }

        @Override
        public int getCount() {
            return _movies.size();
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same icon.
            return R.drawable.ic_menu_gallery;
        }

        public void setMovies(ArrayList<MovieItem> items)
        {
            _movies = (ArrayList<MovieItem>) items.clone();
            notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE for every fragment makes notifyDataSetChanged drop and recreate
         * all current slides, so a new list replaces the old fragments instead of reusing them at
         * the same positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
