/*
 * Shows the logged-in account: card number, main balance, and a list of packages and balances
 * under two section headers. Each onResume calls getMyAccount, which clears the list, posts the
 * encrypted user id and session key, and on success stores the card number in PublicItems,
 * refreshes the activity's copy of it and rebuilds the rows. The notification menu entry opens its
 * screen only when PublicItems marks the user as logged in.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.PackageListAdapter;
import mn.ddish.items.PackageItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends VenFragment {
    private static String _URL = PublicItems.getInstance()._server + "app/my_account";
    /**
     * Rows in display order; the first constructor argument is 0 for section rows, 1 for package
     * rows and 2 for balance rows.
     */
    private List<PackageItem> _channels = new ArrayList<>();
    /**
     * Stops overlapping requests, for example when onResume fires again before a response; cleared
     * in both callbacks.
     */
    private boolean _retreiving = false;

    ListView _lvChannel;
    PackageListAdapter _chListAdapter;
    TextView _tvCardNo, _tvBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.hideBg();
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);

        _lvChannel = (ListView) rootView.findViewById(R.id.lv_my_account);
        _chListAdapter = new PackageListAdapter(_channels, getContext());
        _lvChannel.setAdapter(_chListAdapter);
        // Lets at most one row be checked at a time.
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        _tvCardNo = (TextView) rootView.findViewById(R.id.tv_account_card_no);
        _tvBalance = (TextView) rootView.findViewById(R.id.tv_account_balance);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_account, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean bR = true;
        switch (item.getItemId()){
            case R.id.action_notification:
                // Opens notifications only when logged in; otherwise a toast asks the user to log
                // in first.
                if(PublicItems.getInstance()._logged){
                    MainActivity.changeFragment(new MyNotificationFragment(), true);
                } else {
                    showToast(getString(R.string.error_first_login));
                }
                break;
            default:
                bR = super.onOptionsItemSelected(item);
        }
        return bR;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMyAccount();
    }

    public void getMyAccount() {
        if (!_retreiving){
            _retreiving = true;
            // The list is emptied before the request and the adapter is told at once, so on failure
            // the list stays empty.
            _channels.clear();
            _chListAdapter.notifyDataSetChanged();

            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
                // Both the user id and the session key pass through encrypt before they are sent.
                params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
                params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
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

                            // The card number is stored and shown before the isAdded check, so it
                            // updates even after this screen was left.
                            PublicItems.getInstance()._loggedCardNo = response.getString("card_no");
                            _tvCardNo.setText(PublicItems.getInstance()._loggedCardNo);
                            MainActivity.refreshCardNo();
                            // After the screen was left there is no context for the rows below.
                            if (!isAdded()) return;
                            // A package section header comes first, then one row per package whose
                            // last text field holds the expire label and date.
                            _channels.add(new PackageItem(0, "", getString(R.string.package_section), "","","",""));
                            JSONArray packages = (JSONArray) response.get("packages");
                            for (int i=0;i<packages.length();i++){
                                JSONObject _p = (JSONObject) packages.get(i);
                                _channels.add(new PackageItem(
                                        1,
                                        "",
                                        _p.getString("name"),
                                        "",
                                        "",
                                        getString(R.string.expire) + " " + _p.getString("expire"),
                                        ""
                                ));
                            }
                            // This product section header is the only row given group as its last
                            // argument.
                            _channels.add(new PackageItem(0, "", getString(R.string.product_section), "","","","group"));
                            JSONArray balances = (JSONArray) response.get("balances");
                            for (int i=0;i<balances.length();i++){
                                JSONObject _p = (JSONObject) balances.get(i);
                                // Only a balance of type 1001 sets the summary text, and it still
                                // gets its own row like every other balance; if no entry has that
                                // type, _tvBalance keeps its earlier text.
                                if (_p.getString("type").equals("1001")){
                                    _tvBalance.setText(_p.getString("balance")  + " " +_p.getString("unit"));
                                }
                                _channels.add(new PackageItem(
                                        2,
                                        "",
                                        _p.getString("name"),
                                        "",
                                        "",
                                        _p.getString("balance")  + " " +_p.getString("unit"),
                                        ""
                                ));
                            }
                            // Rows are shown only after all of them are added.
                            _chListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // On a parse error the rows added so far stay in _channels, and the
                        // adapter is told of them.
                        e.printStackTrace();
                        _chListAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the list stays empty from the clear above, and the card
                    // and balance texts keep their earlier values.
                    _retreiving = false;
                    showProgress(false);
                }
            });
            // Progress is shown before the request is queued and hidden in both callbacks.
            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }
}
