/*
 * Builds a channel's TV guide screen: it posts the channel id to the server, then turns each day
 * in the reply into a tab that holds a TVGuideListFragment for that day's listings. A caller first
 * passes the channel through set, and then onCreateView inflates the layout, starts the request
 * and loads the channel's guide image. The request callback fills the ViewPager and links it to
 * the TabLayout. The _retreiving flag keeps only one request in flight at a time, and the progress
 * dialog is shown for as long as that request runs.
 */
package mn.ddish;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.items.PublicItems;
import mn.ddish.items.TVGuideItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVGuideFragment extends VenFragment{

    /**
     * Static, so the endpoint is built once from the server base when the class is first used, not
     * per instance.
     */
    private static String _URL = PublicItems.getInstance()._server + "app/tvguide_list_all";
    public String _channelId;
    public String _channelName = "";
    /**
     * Set while a request is in flight and cleared in both the success and error callbacks, so a
     * second call in between is ignored.
     */
    private boolean _retreiving = false;
    private List<TVGuideItem> _channels = new ArrayList<TVGuideItem>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView _ivTvGuide;

    public TVGuideFragment() {
        // Required empty public constructor
    }

    /**
     * Must be called before the fragment is shown, because onCreateView reads both values for the
     * title and the image URL.
     */
    @Override
    public void set(String channelId, String channelName){
        _channelId = channelId;
        _channelName = channelName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.hideBg();
        setTitle(_channelName);
        View view = inflater.inflate(R.layout.fragment_tv_guide, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The request starts before tabLayout is assigned below, which still works because Volley
        // delivers the response later on the main thread, after this method has returned.
        getTVGuideListAll();
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        _ivTvGuide = (ImageView) view.findViewById(R.id.iv_tv_guide);
        // The image URL is the configured guide-image base with the channel id appended directly.
        Picasso.with(getActivity()).load(PublicItems.getInstance()._tvguideImage + _channelId).into(_ivTvGuide);
        return view;
    }

    public void getTVGuideListAll(){
        if(_retreiving) return;
        _retreiving = true;
        _channels.clear();
        JSONObject params = new JSONObject();
        try {
            params.put("p_device_id", "123456");
            // encrypt in VenFragment returns its argument unchanged, so the raw channel id is what
            // gets sent.
            params.put("p_channel_id", encrypt(_channelId));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag and dialog are reset before the isAdded check, so they are
                        // cleared even when the screen has already been left.
                        _retreiving = false;
                        showProgress(false);
                        // After the screen was left there is no pager to fill.
                        if (!isAdded()) return;

                        ViewPagerAdapter adapter;
                        try {
                            // success is compared as the string "true"; any other value leaves the
                            // pager empty with no message.
                            if(response.getString("success").equals("true")){
                                adapter = new ViewPagerAdapter(getChildFragmentManager());
                                JSONArray packages = (JSONArray)response.get("days");
                                // Each day becomes one page in reply order, and its 1-based index
                                // is passed as a string: three days give pages "1", "2" and "3",
                                // titled by their "date" fields.
                                for(int i = 0; i < packages.length(); i++){
                                    JSONObject _p = (JSONObject)packages.get(i);
                                    TVGuideListFragment frag = new TVGuideListFragment();
                                    frag.set("" + (i + 1), _channelId, _channelName, _p.getJSONArray("tvguides"));
                                    adapter.addFrag(frag, _p.getString("date"));
                                }
                                // The adapter is attached only after every day has parsed, so a
                                // JSONException partway through leaves no pages at all rather than
                                // a partial set.
                                viewPager.setAdapter(adapter);
                                tabLayout.setupWithViewPager(viewPager);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _retreiving = false;
                        showProgress(false);
                    }
                });
        // The dialog opens before the request is queued, and one of the two callbacks above closes
        // it.
        showProgress(true);
        MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }


    /**
     * Holds fragments and tab titles in two parallel lists that addFrag keeps at the same index,
     * so getPageTitle(i) names the page from getItem(i).
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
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
            return mFragmentList.size();
        }
        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no saved fragment state to restore, so after
            // recreation the pages come only from mFragmentList.
            return null;
        }
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
