/*
 * Lists the user's packages grouped under header rows and opens a detail screen when a package row
 * is tapped. getPackageList runs on each resume. It clears the shared list, posts the encrypted id
 * and session key through Volley, and walks the "packages" array. Before any element whose
 * package_name differs from the one before it, it inserts a header item with id 0. The click
 * listener skips those headers and passes the tapped package to PackageDetailFragment.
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

import mn.ddish.adapters.PackageListAdapter;
import mn.ddish.items.PackageItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageFragment extends VenFragment {

	private static String _URL = PublicItems.getInstance()._server + "app/my_package";
	private boolean _retreiving = false;
	ListView _lvChannel;

	/**
	 * Holds both the header rows and the package rows in display order. The click handler indexes
	 * it by position, so it is only changed in place.
	 */
	private List<PackageItem> _channels = new ArrayList<>();
	PackageListAdapter _chListAdapter;

	public MyPackageFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MainActivity.showBg();
		setTitle(getString(R.string.menu_my_package));
		View rootView = inflater.inflate(R.layout.fragment_my_package, container, false);

		_lvChannel = (ListView) rootView.findViewById(R.id.lv_my_package);
		_chListAdapter = new PackageListAdapter(_channels, getContext());
		_lvChannel.setAdapter(_chListAdapter);
		_lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Rows other than headers open PackageDetailFragment with the tapped item handed over
		// through setPackage.
		_lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id 0 marks a package group header row
				if (_channels.get(position).get_id() == 0)
					return;
				PackageDetailFragment frag = new PackageDetailFragment();
				frag.setPackage(_channels.get(position));
				MainActivity.changeFragment(frag, true);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getPackageList();
	}

	/**
	 * Returns while a request is pending. Otherwise it clears the rows and notifies the adapter
	 * before the request is sent.
	 */
	public void getPackageList() {
		if (_retreiving)
			return;
		_retreiving = true;
		_channels.clear();
		_chListAdapter.notifyDataSetChanged();

		JSONObject params = new JSONObject();
		try {
			params.put("p_device_id", "123456");
			params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
			params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The flag and progress are reset before the isAdded check, so leaving the
						// screen does not block later loads.
						_retreiving = false;
						showProgress(false);
						// After the screen was left there is no context to show the answer in.
						if (!isAdded()) return;
						try {
							if(response.getString("success").equals("true")) {
								// packages is an array
								JSONArray packages = (JSONArray)response.get("packages");
								// A header is inserted whenever package_name changes from the
								// previous element's, so the grouping follows the server's order.
								// For example, names A, A, B, A give 7 rows: header A, two items,
								// header B, one item, header A, one item.
								String lastPackageName = "";
								for(int i=0; i<packages.length(); i++) {
									JSONObject _p = (JSONObject)packages.get(i);
									PackageItem pi = new PackageItem(
											_p.getInt("id"),
											_p.getString("ddish_id"),
											_p.getString("name"),
											_p.getString("channel_description"),
											_p.getString("description"),
											getString(R.string.currency) + " " + _p.getString("price"),
											_p.getString("price_description")
									);
									// Any present, non-null is_active marks the package active;
									// the field's value itself is never read.
									if(!_p.isNull("is_active"))
										pi.setActive(true);
									if(!_p.getString("package_name").equals(lastPackageName)) {
										// A header carries id 0, which the click listener checks,
										// with the package name in the name slot and every other
										// text empty.
										_channels.add(new PackageItem(0, "",
												_p.getString("package_name"), "", "", "", "" ));
										lastPackageName = _p.getString("package_name");
									}
									_channels.add(pi);
								}
								_chListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// The catch only logs the message and the trace; rows added before the
							// failure stay in the list.
							l(e.getLocalizedMessage());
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

		showProgress(true);
		// Add the request to the RequestQueue.
		MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
	}

}
