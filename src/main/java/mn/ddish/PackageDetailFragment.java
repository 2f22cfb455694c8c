/*
 * Shows a package's description and its price options, and charges the chosen option after the
 * user confirms it with a pass code. setPackage must be called before the view is built; without a
 * package only an empty list appears and no request is sent. getPackagePrices posts the package id
 * and the logged-in id and session key from PublicItems to app/package_prices and rebuilds
 * _channels from the "prices" array. Tapping a price opens a confirm dialog with a pass-code
 * field; accepting calls chargePackage, which posts to app/charge_package and then reloads the
 * prices whatever the answer. Both requests share _retreiving, so only one runs at a time.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class PackageDetailFragment extends VenFragment {
    private static String _URL = PublicItems.getInstance()._server + "app/package_prices";
    private static String _URL_CHARGE_PACKAGE = PublicItems.getInstance()._server + "app/charge_package";

    /**
     * Price rows built from the response; each carries the month count that chargePackage sends
     * for it.
     */
    private List<PackageItem> _channels = new ArrayList<PackageItem>();
    PackageListAdapter _chListAdapter;
    ListView _lvChannel;

    /**
     * Set by setPackage; onCreateView and onResume test it for null, while the click handler and
     * both request methods read it directly.
     */
    PackageItem _package = null;

    /**
     * Shared by getPackagePrices and chargePackage: while either request is pending, a call to the
     * other returns without doing anything.
     */
    private boolean _retreiving = false;

    public PackageDetailFragment() {}

    public void setPackage(PackageItem pack) {
        _package = pack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.showBg();
        setTitle(getString(R.string.menu_my_package));
        View rootView = inflater.inflate(R.layout.fragment_package_detail, container, false);

        if (_package != null) {
            // Replaces the generic title set just above with the package's own name.
            setTitle(_package.get_name());
            ((TextView)rootView.findViewById(R.id.tv_package_description)).setText(_package.get_description());
            // This first load runs before _chListAdapter exists, which the null check in
            // getPackagePrices allows; the call from onResume that follows is dropped by the flag
            // while this one is pending.
            getPackagePrices();
        }

        _lvChannel =(ListView) rootView.findViewById(R.id.lv_package_prices);
        _chListAdapter = new PackageListAdapter(_channels, getContext());

        _lvChannel.setAdapter(_chListAdapter);
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A fresh prompts layout is inflated for each tap, so each dialog has its own
                // input field.
                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.prompts, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(promptsView);

                // Final so the Accept listener can read the typed pass code when the button is
                // pressed.
                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);

                // package_confirm is filled with the package name and the row's name, which
                // getPackagePrices builds as the month count, a space and the per_month text.
                builder.setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.package_confirm, _package.get_name(), _channels.get(position).get_name()))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.accept),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The row is looked up by the position captured at the
                                        // tap, and the pass code is sent exactly as typed, empty
                                        // or not.
                                        chargePackage(_channels.get(position).get_month(), userInput.getText().toString());
                                    }
                                })
                        .setNegativeButton(getString(R.string.decline),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because getPackagePrices reads _package without a check.
        if (_package != null)
            getPackagePrices();
    }

    public void getPackagePrices() {
        if (!_retreiving) {
            _retreiving = true;
            _channels.clear();
            // The first call, from onCreateView, comes before the adapter exists.
            if (_chListAdapter != null) _chListAdapter.notifyDataSetChanged();

            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
                // Prices are looked up by get_id, turned into text by joining it to an empty
                // string; chargePackage sends get_ddishId instead.
                params.put("p_package_id", encrypt("" + _package.get_id()));
                params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
                params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params
                    , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The flag is cleared before the isAdded check, so a detached fragment does
                    // not stay locked.
                    _retreiving = false;
                    showProgress(false);
                    // After the screen was left there is no context to show the answer in.
                    if (!isAdded()) return;
                    try {
                        if (response.getString("success").equals("true")) {
                            JSONArray packages = (JSONArray) response.get("prices");
                            for (int i = 0; i < packages.length(); i++) {
                                JSONObject _p = (JSONObject) packages.get(i);
                                // Each row takes its id from the entry, the ddish id from the
                                // parent package, a label such as the month value, a space and the
                                // per_month text, a price as the currency text, a space and the
                                // "price" value, and the month as an int; getInt also accepts a
                                // numeric string such as "6".
                                PackageItem pi = new PackageItem(
                                        _p.getInt("id"),
                                        _package.get_ddishId(),
                                        _p.getString("month") + " " + getString(R.string.per_month),
                                        getString(R.string.currency) + " " + _p.getString("price"),
                                        _p.getInt("month")
                                );
                                _channels.add(pi);
                            }

                            // Only a successful answer notifies the adapter; on any other answer
                            // the list stays empty from the clear.
                            _chListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    _retreiving = false;
                }
            });

            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * month comes from the chosen price row and passCode from the confirm dialog's input.
     */
    public void chargePackage(int month, String passCode) {
        if (!_retreiving) {
            _retreiving = true;
            // _channels is emptied here and the adapter told at once. getPackagePrices fills it
            // again once the charge is answered.
            _channels.clear();
            _chListAdapter.notifyDataSetChanged();

            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
                // The charge names the package by its ddish id, not by the id used to load the
                // prices.
                params.put("p_package_id", encrypt(_package.get_ddishId()));
                // The month is turned into text before encrypt, so 6 is sent as the encrypted form
                // of "6".
                params.put("p_month", encrypt("" + month));
                params.put("p_pass_code", encrypt(passCode));
                params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
                params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL_CHARGE_PACKAGE, params
                    , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Must be cleared before getPackagePrices below, or that call would hit the
                    // guard and return without loading.
                    _retreiving = false;
                    showProgress(false);
                    // After the screen was left there is no context to show the answer in.
                    if (!isAdded()) return;
                    // The reload runs for success and failure alike, before the dialog or the
                    // toast appears.
                    getPackagePrices();
                    try {
                        if (response.getString("success").equals("true")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.package_success))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                // OK only closes the dialog; the reload has already
                                                // been started above.
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            showToast(response.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    _retreiving = false;
                    // A failed charge also reloads, so the list emptied above is filled again, but
                    // only while the fragment is attached.
                    if (isAdded()) getPackagePrices();
                }
            });

            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }


}
