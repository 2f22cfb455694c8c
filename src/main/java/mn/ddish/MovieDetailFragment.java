/*
 * Shows a movie's detail screen (header and poster images, price buttons, a tabbed pager of
 * description, video and photo pages, and a list of broadcast times) and lets a logged-in user buy
 * a showing. setMovie must run before the view is built, because onCreateView reads _movie and the
 * video and photo lists are seeded from it. onCreateView then starts detailMovie, which posts to
 * the movie endpoint and appends extra contents and TV guide rows to the lists that the pager
 * fragments and the list adapter display. A purchase goes from a buy button or a guide row through
 * showDialog's confirmation to buyMovie, which posts to the buy endpoint; both requests share the
 * _retreiving flag, so only one of them runs at a time.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.MovieTVGuideListAdapter;
import mn.ddish.adapters.VideoGridAdapter;
import mn.ddish.items.MovieContentItem;
import mn.ddish.items.MovieItem;
import mn.ddish.items.PublicItems;
import mn.ddish.items.TVGuideItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailFragment extends VenFragment {
    /**
     * Both endpoint URLs are static and built from the server base held by PublicItems, once, when
     * the class loads.
     */
    private static String _URL_BUY_MOVIE = PublicItems.getInstance()._server + "app/buy_movie";
    private static String _URL_MOVIE_DETAIL = PublicItems.getInstance()._server + "app/movie";
    private TextView _bBuy, _bBuyGG, _tvName, _tvChannelName, _tvDatetime, _tvOldPrice;
    private ImageView _ivHeader, _ivPoster, _ivPlay, _ivBuy;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set while either request is in flight and cleared by each request's success and error
     * callbacks. While movie details are loading, a buy attempt returns at once and does nothing,
     * and the reverse is also true.
     */
    private boolean _retreiving = false;
    ViewPagerAdapter adapter;
    ListView _lvTvguide;
    MovieTVGuideListAdapter _tvListAdapter;
    MovieDescriptionFragment fragDescription = new MovieDescriptionFragment();
    MovieVideoFragment fragVideo = new MovieVideoFragment();
    MoviePhotoFragment fragPhoto = new MoviePhotoFragment();

    /**
     * Seeds _videos with one trailer entry and _photos with two entries (header, then poster).
     * detailMovie relies on these fixed counts to trim away earlier server items.
     */
    public void setMovie(MovieItem item) {
        _movie = item;

        _videos.add(new MovieContentItem("video", _movie.get_trailer(), ""));

        _photos.add(new MovieContentItem("photo", _movie.get_header(), ""));
        _photos.add(new MovieContentItem("photo", _movie.get_poster(), ""));
    }

    MovieItem _movie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // _movie is dereferenced here, before the null check below, so the fragment must already
        // hold a movie.
        MainActivity.hideBg();
        setTitle(_movie.get_channelName());
        View v = inflater.inflate(R.layout.fragment_movie_detail, container, false);
        _ivHeader = (ImageView) v.findViewById(R.id.iv_header);
        _ivPoster = (ImageView) v.findViewById(R.id.iv_poster);
        _bBuy = (TextView) v.findViewById(R.id.b_buy);
        _bBuyGG = (TextView) v.findViewById(R.id.b_buy_gg);
        if (_movie != null) {
            Picasso.with(getActivity())
                    .load(_movie.get_header())
                    .into(_ivHeader);
            Picasso.with(getActivity())
                    .load(_movie.get_poster())
                    .into(_ivPoster);
            _bBuy.setText(_movie.get_price() + " " + getString(R.string.currency));
            // The in-app-currency button is shown only when the movie has a non-empty gg price;
            // otherwise it keeps the visibility set in the layout.
            if (_movie.get_ggPrice().length() > 0) {
                _bBuyGG.setText(_movie.get_ggPrice() + " " + getString(R.string.gg));
                _bBuyGG.setVisibility(View.VISIBLE);
            }
        }

        _tvName = (TextView) v.findViewById(R.id.tv_movie_name);
        _tvChannelName = (TextView) v.findViewById(R.id.tv_channel_name);
        _tvDatetime = (TextView) v.findViewById(R.id.tv_datetime);
        _tvOldPrice = (TextView) v.findViewById(R.id.tv_old_price);

        _tvName.setText(_movie.get_name());

        if (_movie.get_oldPrice().length() > 0) {
            _tvOldPrice.setVisibility(View.VISIBLE);
            _tvOldPrice.setText(_movie.get_oldPrice() + " " + getString(R.string.currency));
            // OR-ing the flag adds strike-through to the old price and keeps any paint flags
            // already set.
            _tvOldPrice.setPaintFlags(_tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        viewPager = (ViewPager) v.findViewById(R.id.vp_movie);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs_movie);
        tabLayout.setupWithViewPager(viewPager);

        _lvTvguide = (ListView) v.findViewById(R.id.lv_movie_tvguide);
        _tvListAdapter = new MovieTVGuideListAdapter(_tvguides, getContext());
        _lvTvguide.setAdapter(_tvListAdapter);
        // Row 0 of this list is the placeholder added by detailMovie, so real showings start at
        // position 1.
        _lvTvguide.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        _lvTvguide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row toggles the list through the adapter; any other row opens a
                // purchase confirmation for that showing, using its time text and id with the
                // money price type.
                if (position == 0) {
                    _tvListAdapter.showOrHide();
                } else {
                    showDialog(_tvguides.get(position).get_time(), _tvguides.get(position).get_id(), "price");
                }
            }
        });
        // Called on every view creation, so returning to this screen reloads contents and TV guide
        // rows. detailMovie clears and rebuilds the lists first.
        detailMovie();

        _bBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons buy the movie's own showing (its datetime and tvguide id). The type
                // string decides which confirmation text is shown and is sent as p_type.
                showDialog(_movie.get_datetime(), _movie.get_tvguide_id(), "price");
            }
        });
        _bBuyGG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(_movie.get_datetime(), _movie.get_tvguide_id(), "gg");
            }
        });
        return v;
    }

    /**
     * If the user is not logged in, this only shows a toast. Otherwise it builds a non-cancelable
     * dialog around the prompts layout, whose EditText supplies the pass code. Nothing is sent
     * until the accept button is pressed.
     */
    public void showDialog(final String datetime, final String tvGuideId, final String type) {
        if (PublicItems.getInstance()._logged) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.prompts, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setView(promptsView);
            // The message template takes the showing time and the movie name in quotes; "gg"
            // switches to the other template with the same arguments.
            String message = getString(R.string.movie_confirm, datetime, "\"" + _movie.get_name() + "\"");
            if (type.equals("gg")) {
                message = getString(R.string.movie_confirm_gg, datetime, "\"" + _movie.get_name() + "\"");
            }
            final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            alertDialogBuilder
                    .setTitle(getString(R.string.confirm))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.accept),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The entered text is passed as typed, possibly empty, and
                                    // buyMovie encrypts it into p_pass_code.
                                    buyMovie(userInput.getText().toString(), tvGuideId, type);
                                }
                            })
                    .setNegativeButton(getString(R.string.decline),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else {
            showToast(getString(R.string.error_first_login));
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages are added in a fixed order (description, video, photo), and the tab titles follow
        // that order once tabLayout is linked to the pager.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        fragDescription.set(_movie.get_description());
        adapter.addFrag(fragDescription, getString(R.string.description));

        fragVideo.set(_videos);
        adapter.addFrag(fragVideo, getString(R.string.video));

        fragPhoto.set(_photos);
        adapter.addFrag(fragPhoto, getString(R.string.image));

        viewPager.setAdapter(adapter);
    }

    /**
     * Returns at once if any request is in flight. Otherwise it builds the JSON body, with ids,
     * the pass code and session values passed through encrypt, queues a POST and turns the
     * progress indicator on. A JSONException while filling params is only printed, and the request
     * is still sent with whatever fields were put.
     */
    public void buyMovie(String passCode, final String tvGuideId, final String type) {
        if (_retreiving) {
            return;
        }
        _retreiving = true;
        JSONObject params = new JSONObject();
        try {
            params.put("p_device_id", "123456");
            params.put("p_type", type);
            params.put("p_movie_id", encrypt(_movie.get_id()));
            params.put("p_tvguide_id", encrypt(tvGuideId));
            params.put("p_pass_code", encrypt(passCode));
            params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
            params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, _URL_BUY_MOVIE, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag and the progress indicator are reset before the isAdded check,
                        // so a response that arrives after the user leaves still unblocks later
                        // requests.
                        _retreiving = false;
                        showProgress(false);
                        // After the screen was left there is no context to show the answer in.
                        if (!isAdded()) return;

                        try {
                            // success is compared as the string "true". Any other value shows the
                            // server's error text, and if the "error" key is absent, getString
                            // throws and is caught below.
                            if (response.getString("success").equals("true")) {
                                l("SUCCESS++++++");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                                alertDialogBuilder.setTitle(getString(R.string.buy_movie_success))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();
                            } else {
                                l("NOT SUCCESS---> " + response.getString("error"));
                                showToast(response.getString("error"));
                            }
                        } catch (JSONException e) {
                            l(e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures only report a generic message, and only while the fragment is
                        // attached.
                        _retreiving = false;
                        showProgress(false);
                        if (isAdded()) showToast(getString(R.string.buy_movie_error));
                    }
                });
        showProgress(true);
        MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

    private List<MovieContentItem> _videos = new ArrayList<>();
    private List<MovieContentItem> _photos = new ArrayList<>();
    private List<TVGuideItem> _tvguides = new ArrayList<>();

    /**
     * Sends the movie id and, on success, adds server contents to _videos and _photos and TV guide
     * rows after the placeholder. Videos keep their filename as sent, while photo filenames get
     * the movie image base prefixed.
     */
    public void detailMovie() {
        if (_retreiving) {
            return;
        }
        _retreiving = true;
        JSONObject params = new JSONObject();
        try {
            params.put("p_device_id", "123456");
            params.put("p_movie_id", encrypt(_movie.get_id()));

            // The TV guide list is rebuilt on each call with the placeholder at index 0, and
            // _videos and _photos keep only setMovie's items, so a repeat call does not append
            // the contents again.
            _tvguides.clear();
            // Example: after setMovie, _videos holds [trailer]. A response with two videos makes
            // it size 3, and a second call clears subList(1, 3), leaving [trailer] again. Photos
            // are cut back the same way to the header and poster.
            _videos.subList(1, _videos.size()).clear();
            _photos.subList(2, _photos.size()).clear();
            // The placeholder row is added synchronously, before the request, so it stays at index
            // 0 even if the request fails.
            _tvguides.add(new TVGuideItem("", "", "", getString(R.string.choose_timetable), "", "", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, _URL_MOVIE_DETAIL, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // On a non-success answer nothing is added, and the list keeps only the
                        // placeholder.
                        _retreiving = false;

                        try {
                            if (response.getString("success").equals("true")) {
                                JSONArray packages = (JSONArray) response.get("contents");
                                for (int i = 0; i < packages.length(); i++) {
                                    JSONObject _p = (JSONObject) packages.get(i);
                                    String type = _p.getString("type");
                                    if (type.equals("video")) {
                                        MovieContentItem mci = new MovieContentItem(type, _p.getString("filename"), _p.getString("datetime"));
                                        _videos.add(mci);
                                    } else if (type.equals("photo")) {
                                        MovieContentItem mci = new MovieContentItem(type, PublicItems.getInstance()._movieImage + _p.getString("filename"), _p.getString("datetime"));
                                        _photos.add(mci);
                                    }
                                }
                                // Passes the same list objects again so each page fragment stores
                                // them and refreshes its grid adapter if its view already exists.
                                fragVideo.set(_videos);
                                fragPhoto.set(_photos);

                                // Guide rows use getString for the hour label, which needs an
                                // attached fragment, so they are skipped after the user has left.
                                if (isAdded()) {
                                    JSONArray tvguide = (JSONArray) response.get("tvguide");
                                    for (int i = 0; i < tvguide.length(); i++) {
                                        JSONObject _p = (JSONObject) tvguide.get(i);
                                        // The row label joins date, time and the hour word, e.g.
                                        // date "2020-01-05" and time "21:00" give "2020-01-05
                                        // 21:00 " followed by the hour string. The id and price
                                        // fields fill the other positions.
                                        _tvguides.add(new TVGuideItem(_p.getString("id"), "", _p.getString("movie_id"), _p.getString("date") + " " + _p.getString("time") + " " + getString(R.string.hour), "", _p.getString("price"), ""));
                                    }
                                }

                                _tvListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            l(e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the flag is reset; lists keep the placeholder and
                        // setMovie's items.
                        _retreiving = false;
                    }
                });
        MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Keeps pages and titles in two parallel lists that grow together through addFrag(Fragment,
     * String). The page count is taken from the title list.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentTitleList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Adds a title without a page, which makes getCount exceed the number of fragments held.
         */
        public void addFrag(String title) {
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Holds its text in a field set by the parent before the page is created, and shows it when
     * its view is built.
     */
    public static class MovieDescriptionFragment extends Fragment {
        String _description = "";

        public void set(String description) {
            _description = description;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_detail_description, container, false);
            TextView tv = (TextView) v.findViewById(R.id.tv_description);
            tv.setText(_description);
            return v;
        }
    }

    public static class MovieVideoFragment extends Fragment {
        VideoGridAdapter _chListAdapter = null;
        private List<MovieContentItem> _channels = new ArrayList<>();

        /**
         * Replaces the stored list reference and, once the grid exists, asks its adapter to
         * redraw. Before onCreateView, the list is simply kept for the adapter built there.
         */
        public void set(List<MovieContentItem> channels) {
            _channels = channels;
            if (_chListAdapter != null) {
                _chListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_detail_video, container, false);
            GridView gv = (GridView) v.findViewById(R.id.gv_video);
            _chListAdapter = new VideoGridAdapter(_channels, getContext());
            gv.setAdapter(_chListAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), MovieTrailerActivity.class);
                    // The tapped item's filename is passed to the trailer activity under the
                    // "YoutubeID" extra. For the seeded entry, this is the movie's trailer value.
                    intent.putExtra("YoutubeID", _channels.get(i).get_filename());
                    startActivity(intent);
                }
            });
            return v;
        }
    }

    public static class MoviePhotoFragment extends Fragment {
        VideoGridAdapter _chListAdapter = null;
        private List<MovieContentItem> _channels = new ArrayList<>();

        /**
         * Same pattern as the video page: the stored list feeds the grid adapter created in
         * onCreateView.
         */
        public void set(List<MovieContentItem> channels) {
            _channels = channels;
            if (_chListAdapter != null) {
                _chListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_detail_photo, container, false);
            GridView gv = (GridView) v.findViewById(R.id.gv_photo);
            _chListAdapter = new VideoGridAdapter(_channels, getContext());
            gv.setAdapter(_chListAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), MoviePhotoActivity.class);
                    // Photo filenames already carry the image base prefix from detailMovie, or are
                    // the movie's header and poster values, and are passed as "PhotoURL" to the
                    // full-screen activity.
                    intent.putExtra("PhotoURL", _channels.get(i).get_filename());
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
