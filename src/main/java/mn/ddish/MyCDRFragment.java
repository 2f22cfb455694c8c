/*
 * Shows the logged-in user's statement rows in a list and fetches them again from the server each
 * time the fragment resumes. onCreateView binds the _channels list to a CDRListAdapter. onResume
 * then calls getPackageList, which empties the list, posts the encrypted id and session key
 * through Volley, and fills the same list from the "cdrs" array in the response. The _retreiving
 * flag stops a second load from starting while one is still pending, and both listeners clear it.
 * getPackageList uses the adapter, so it only works after onCreateView has run.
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

import mn.ddish.adapters.CDRListAdapter;
import mn.ddish.items.CDRItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCDRFragment extends VenFragment {

    /**
     * Static, so the URL is built once, when the class is initialized, from the server base held
     * in PublicItems; a later change to _server does not reach it.
     */
    private static String _URL = PublicItems.getInstance()._server + "app/my_cdr";
    /**
     * Set just before a request is built and cleared in both the success and the error listener,
     * so a resume during a pending request starts nothing new.
     */
    private boolean _retreiving = false;
    ListView _lvChannel;

    /**
     * Shared by reference with the adapter, so it is always changed in place and never replaced; a
     * new list object would leave the adapter showing the old one.
     */
    private List<CDRItem> _channels = new ArrayList<>();
    CDRListAdapter _chListAdapter;

    public MyCDRFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MainActivity.showBg();
        setTitle(getString(R.string.menu_my_statement));
        View rootView = inflater.inflate(R.layout.fragment_my_cdr, container, false);

        _lvChannel = (ListView)rootView.findViewById(R.id.lv_my_cdr);
        _chListAdapter = new CDRListAdapter(_channels, getContext());
        _lvChannel.setAdapter(_chListAdapter);
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPackageList();
    }

    /**
     * Returns at once while an earlier request is pending. Otherwise it sends one POST, and the
     * listeners below rebuild the rows.
     */
    public void getPackageList() {
        if (_retreiving)
            return;
        _retreiving = true;
        // Rows are rebuilt from scratch on each load; nothing is merged with earlier results. The
        // adapter is told of the empty list at once.
        _channels.clear();
        _chListAdapter.notifyDataSetChanged();

        JSONObject params = new JSONObject();
        try {
            params.put("p_device_id", "123456");
            // The id and session key go through the base class's encrypt before they are put into
            // the request body.
            params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
            params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag and the progress indicator are reset before the isAdded check,
                        // so a response that arrives after the screen was left still allows the
                        // next load.
                        _retreiving = false;
                        showProgress(false);
                        // After the screen was left there is no context for the labels below.
                        if (!isAdded()) return;
                        try {
                            // Only the exact string "true" fills the list. Any other value leaves
                            // it empty, and the adapter already knows it is empty from the clear
                            // above.
                            if(response.getString("success").equals("true")) {
                                // packages is an array
                                JSONArray packages = (JSONArray)response.get("cdrs");
                                for(int i=0; i<packages.length(); i++) {
                                    JSONObject _p = (JSONObject)packages.get(i);
                                    // The time gets a leading space, and the amount is prefixed
                                    // with the currency label and a space. For example, amount
                                    // "5000" becomes the currency label followed by " 5000".
                                    CDRItem cdr = new CDRItem(
                                            _p.getString("regdate"),
                                            " " + _p.getString("regtime"),
                                            getString(R.string.currency) + " " + _p.getString("amount"),
                                            _p.getString("product_name"),
                                            _p.getString("name_eng"),
                                            _p.getString("channel_name")
                                    );
                                    // A channel name longer than one character marks the row as
                                    // not an upload. A name of zero or one character is replaced
                                    // by a label chosen from the product name, and isUpload is
                                    // left unchanged in that branch.
                                    if(cdr.get_channelName().length() > 1)
                                        cdr.set_isUpload(false);
                                    else {
                                        // Logs the product, channel and name through the base
                                        // class's l before the short channel name is replaced.
                                        l(cdr.get_productName() + " - " + cdr.get_channelName() + " - " + cdr.get_name());
                                        // The comparisons are exact and case-sensitive. A product
                                        // that matches none of the six keeps its short channel
                                        // name.
                                        if(cdr.get_productName().equals("NUMBERUNI"))
                                            cdr.set_channelName(getString(R.string.cdr_numberuni));
                                        else if(cdr.get_productName().equals("SMS"))
                                            cdr.set_channelName(getString(R.string.cdr_sms));
                                        else if(cdr.get_productName().equals("BANK"))
                                            cdr.set_channelName(getString(R.string.cdr_bank));
                                        else if(cdr.get_productName().equals("MDEALER"))
                                            cdr.set_channelName(getString(R.string.cdr_mdealer));
                                        else if(cdr.get_productName().equals("MobileApp"))
                                            cdr.set_channelName(getString(R.string.cdr_mobile_app));
                                        else if(cdr.get_productName().equals("CARD"))
                                            cdr.set_channelName(getString(R.string.cdr_card));
                                    }
                                    _channels.add(cdr);
                                }
                                // Notified once after the whole array is read; if parsing throws
                                // partway, the rows added so far stay and the catch notifies.
                                _chListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            _chListAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only frees the flag and hides the progress.
                        // The list stays empty and no message is shown.
                        _retreiving = false;
                        showProgress(false);
                    }
                });

        // Progress is shown before the request is queued and hidden in whichever listener runs.
        showProgress(true);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

}
