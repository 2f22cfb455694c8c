/*
 * Lets the user type a serial into a text field and submit it to the charge endpoint, then shows a
 * success or error alert. The button calls chargeMyAccount. That method posts the encrypted id,
 * session key and serial through Volley, and the response decides which alert showNotification
 * displays. The _retreiving flag drops extra taps while a request is pending, and both listeners
 * reset it.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mn.ddish.items.PublicItems;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChargeFragment extends VenFragment {

	private static String _URL = PublicItems.getInstance()._server + "app/my_charge";
	private boolean _retreiving = false;
	EditText _etCharge;

	public MyChargeFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MainActivity.showBg();
		setTitle(getString(R.string.menu_charge));
		View rootView = inflater.inflate(R.layout.fragment_my_charge, container, false);

		_etCharge = (EditText)rootView.findViewById(R.id.et_charge);
		Button chargeBtn = (Button)rootView.findViewById(R.id.b_charge);
		chargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chargeMyAccount();
			}
		});

		return rootView;
	}
	
	/**
	 * A success alert also clears the input field; the failure alert leaves the typed text in
	 * place.
	 */
	public void showNotification(boolean success) {
		if(success) {
			_etCharge.setText("");
			showAlert(getString(R.string.charge_success));
		} else {
			showAlert(getString(R.string.charge_error));
		}
	}
	
	/**
	 * Returns at once while an earlier charge is pending, so repeated taps send only one request.
	 */
	public void chargeMyAccount() {
		if (_retreiving)
			return;
		_retreiving = true;
		
		JSONObject params = new JSONObject();
		try {
			params.put("p_device_id", "123456");
			params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
			params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
			// Reads the field's text at the moment of the tap and encrypts it as it is; an empty
			// field is sent as well, because nothing here checks it.
			params.put("p_serial", encrypt(_etCharge.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The flag and progress are reset before the isAdded check, so a late
						// answer still lets the next tap through.
						_retreiving = false;
						showProgress(false);
						// After the screen was left there is no context to show the answer in.
						if (!isAdded()) return;
						try {
							// A success value other than "true", a missing field or a network error
							// shows the error alert.
							if(response.getString("success").equals("true")) {
								showNotification(true);
							} else {
								showNotification(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showNotification(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						_retreiving = false;
						showProgress(false);
						// The alert needs the fragment's context for its strings, so it is shown
						// only while the fragment is still attached.
						if (isAdded()) showNotification(false);
					}
				});

		showProgress(true);
		// Add the request to the RequestQueue.
		MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
	}

}
