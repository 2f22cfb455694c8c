/*
 * Lists the user's movie entries, which are fetched again on each resume, reusing the statement
 * row type and its adapter. getPackageList empties the shared list and posts the encrypted id and
 * session key through Volley. On success it fills the list from the "movies" array and notifies
 * the adapter once. The _retreiving flag blocks overlapping loads, and both listeners clear it.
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

public class MyMovieFragment extends VenFragment {

	private static String _URL = PublicItems.getInstance()._server + "app/my_movie";
	private boolean _retreiving = false;
	ListView _lvChannel;

	/**
	 * Shared by reference with the CDRListAdapter, so it is mutated in place and never reassigned.
	 */
	private List<CDRItem> _channels = new ArrayList<>();
	CDRListAdapter _chListAdapter;

	public MyMovieFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MainActivity.showBg();
		setTitle(getString(R.string.menu_my_movie));
		View rootView = inflater.inflate(R.layout.fragment_my_movie, container, false);

		_lvChannel = (ListView) rootView.findViewById(R.id.lv_my_movie);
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
			// The id and session key are encrypted by the base class before sending.
			params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
			params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The flag and progress are reset first, so a failure in parsing below
						// cannot leave loads blocked.
						_retreiving = false;
						showProgress(false);
						try {
							if(response.getString("success").equals("true")) {
								// packages is an array
								JSONArray packages = (JSONArray)response.get("movies");
								for(int i=0; i<packages.length(); i++) {
									JSONObject _p = (JSONObject)packages.get(i);
									// Uses the statement item's slots in this order: date, time,
									// amount, product name, name, channel name. end_date goes in
									// the date slot, the time is empty, name fills the amount
									// slot, begin_date fills both the product-name slot and the
									// channel slot, and product_name fills the name slot.
									CDRItem cdr = new CDRItem(
											_p.getString("end_date"),
											"",
											_p.getString("name"),
											_p.getString("begin_date"),
											_p.getString("product_name"),
											_p.getString("begin_date")
									);
									// Every movie row is marked as not an upload. The statement
									// screen decides this from the length of the channel name
									// instead.
									cdr.set_isUpload(false);
									_channels.add(cdr);
								}
								_chListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// The catch only prints the trace. Rows added before the element that
							// failed stay in the list.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors only free the flag and hide the progress; the list stays empty.
						_retreiving = false;
						showProgress(false);
					}
				});

		showProgress(true);
		// Add the request to the RequestQueue.
		MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
	}

}
