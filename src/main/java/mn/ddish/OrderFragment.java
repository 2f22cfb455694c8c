/*
 * Collects a name and a phone number and submits them as an order to app/order. The button calls
 * doOrder, which puts both fields through encrypt, posts them through the MySingleton queue and
 * shows progress until a listener answers. A "success" of true shows a dialog whose OK button pops
 * the back stack to leave the screen; any other value shows the server's "error" text as a toast.
 * doOrder keeps no in-flight flag, so each tap queues its own request.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class OrderFragment extends VenFragment {
    private static String _URL = PublicItems.getInstance()._server + "app/order";

    private EditText etName;
    private EditText etPhoneno;

    public OrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.showBg();
        setTitle(getString(R.string.do_order));
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);

        // Kept as fields because doOrder reads their text when the button is tapped, not when the
        // view is built.
        etName = (EditText) rootView.findViewById(R.id.et_order_name);
        etPhoneno = (EditText) rootView.findViewById(R.id.et_order_phone_no);

        Button orderBtn = (Button) rootView.findViewById(R.id.b_order);
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOrder();
            }
        });

        return rootView;
    }

    public void doOrder() {

        JSONObject params = new JSONObject();
        try {
            params.put("p_device_id", "123456");
            // Empty fields go through encrypt as empty strings; nothing here checks them first.
            params.put("p_name", encrypt(etName.getText().toString()));
            params.put("p_phone_no", encrypt(etPhoneno.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // showProgress runs before the isAdded check, so the spinner is reset even when
                // the answer arrives after the screen was left.
                showProgress(false);
                // After the screen was left there is no context to show the answer in.
                if (!isAdded()) return;

                try {
                    // getString gives the text of a boolean too, so true and "true" both count as
                    // success.
                    if (response.getString("success").equals("true")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // setCancelable(false) leaves the OK button as the only way to close the
                        // dialog, and that button is what pops the back stack.
                        builder.setMessage(getString(R.string.order_success_text))
                                .setTitle(getString(R.string.order_success))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // If the answer has no "error" key, getString throws into the catch below
                        // and nothing is shown.
                        showToast(response.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the spinner; the user gets no message and may tap
                // again.
                showProgress(false);
            }
        });

        showProgress(true);
        MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

}
