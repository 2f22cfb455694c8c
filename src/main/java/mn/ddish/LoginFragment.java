/*
 * Logs a user in with a smart card number and a pass code. attemptLogin validates the fields, then
 * posts the encrypted card number and pass code to the login endpoint through the Volley queue. On
 * a 'true' success value it saves or clears the remembered card number and stores the returned
 * user id and registration id in PublicItems as the logged id and session key. It then switches
 * the menu through MainActivity.changeUserMenu. UserLoginTask is a second route: it posts the card
 * number and pass code as given through OkHttp on a background thread and, on success, opens the
 * dashboard. attemptLogin refuses a new attempt while mAuthTask is set or _retreiving is true.
 */
package mn.ddish;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mn.ddish.items.PublicItems;
import mn.ddish.utils.DataHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends VenFragment
{
    /**
     * Content type for the body that UserLoginTask.post sends.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read once at class initialization, so later changes to PublicItems' server address don't
     * reach it.
     */
    private static String _URL = PublicItems.getInstance()._server+"app/login";

    OkHttpClient _clientOk=new OkHttpClient();

    private EditText etSmartcard;
    private EditText etPasscode;
    private CheckBox chbSave;

    /**
     * Cleared by the task's onPostExecute and onCancelled; while it is non-null, attemptLogin
     * returns at once.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Set just before the Volley request is queued and cleared by either of its callbacks.
     */
    private boolean _retreiving = false;

    private DataHelper _dh = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _dh = new DataHelper(getActivity());
        MainActivity.hideBgBlue();
        setTitle(getString(R.string.menu_login));
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        chbSave = (CheckBox)rootView.findViewById(R.id.ch_save_username);
        etSmartcard = (EditText)rootView.findViewById(R.id.et_card_no);
        etPasscode = (EditText)rootView.findViewById(R.id.et_pass_code);

        // A non-empty saved card number, written by saveId after an earlier login with the box
        // checked, pre-checks the box and pre-fills the field.
        String savedUsername = _dh.checkLogin();
        if ( savedUsername.length()>0 )
        {
            chbSave.setChecked(true);
            etSmartcard.setText( savedUsername );
        }

        etPasscode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard. Returning true consumes
                // the event, so the keyboard doesn't act on it as well.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button scanBtn = (Button)rootView.findViewById(R.id.b_login);
        // Tapping this button takes the same path as the keyboard action.
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        Button registerBtn = (Button)rootView.findViewById(R.id.b_register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.changeFragment(new RegisterTermsFragment(), true);
            }
        });

        return rootView;
    }

    private void attemptLogin() {
        // A pending request or task turns the tap into a no-op, so a double tap sends only one
        // login.
        if ( mAuthTask != null || _retreiving) return;

        // Reset errors.
        etSmartcard.setError(null);
        etPasscode.setError(null);

        // Store values at the time of the login attempt.
        String email = etSmartcard.getText().toString();
        String password = etPasscode.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            etPasscode.setError(getString(R.string.error_invalid_password));
            focusView = etPasscode;
            cancel = true;
        }

        // Check that a card number was entered.
        if (TextUtils.isEmpty(email)) {
            etSmartcard.setError(getString(R.string.error_field_required));
            focusView = etSmartcard;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            _retreiving=true;
            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
                params.put("p_smart_card", encrypt(etSmartcard.getText().toString()));
                params.put("p_pass_code", encrypt(etPasscode.getText().toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, _URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            _retreiving=false;
                            showProgress(false);
                            try {
                                if (response.getString("success").equals("true")) {

                                    // email was captured when the attempt started, but the
                                    // checkbox is read only when the reply arrives.
                                    if ( chbSave.isChecked() ) _dh.saveId(email);
                                    else _dh.logout();

                                    String workerId = response.getString("user_id");
                                    // The value is discarded, but getString throws when datetime
                                    // is absent. Such a reply skips the PublicItems updates below,
                                    // although the card number was already saved or cleared.
                                    response.getString("datetime");
                                    String registrationId = response.getString("registration_id");

                                    // ChangePassFragment sends these values, through encrypt, as
                                    // p_my_id and p_session_key.
                                    PublicItems.getInstance()._logged=true;
                                    PublicItems.getInstance()._loggedId=workerId;
                                    PublicItems.getInstance()._loggedSessionKey=registrationId;

                                    // This runs even when the fragment is no longer added; only
                                    // the refusal toast checks isAdded.
                                    MainActivity.changeUserMenu();

                                } else if (isAdded()) {
                                    // A refusal that comes after the screen was left is not shown.
                                    showToast(response.getString("error"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            _retreiving=false;
                            showProgress(false);
                        }
                    });
            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 3;
    }

    /**
     * Called by UserLoginTask after a successful login. It passes false, unlike the true used when
     * opening registration.
     */
    public void gotoMain(){
        MainActivity.changeFragment(new DashboardFragment(), false);
    }

    /**
     * Runs the login with OkHttp off the main thread and reports the outcome back on it.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;
        /**
         * Stays empty when the request or parsing fails, so the toast and the field error then
         * show empty text.
         */
        private String mError = "";

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                Map<String, String> jsonMap = new HashMap<>();
                jsonMap.put("p_smart_card", mEmail);
                jsonMap.put("p_pass_code", mPassword);
                JSONObject json = new JSONObject(jsonMap);

                String result = post(_URL, json.toString());
                JSONObject jsonResult = new JSONObject(result);

                if ( jsonResult.getString("success").equals("true"))
                {
                    String workerId = jsonResult.getString("user_id");
                    jsonResult.getString("datetime");
                    String registrationId = jsonResult.getString("registration_id");

                    PublicItems.getInstance()._logged=true;
                    PublicItems.getInstance()._loggedId=workerId;
                    PublicItems.getInstance()._loggedSessionKey=registrationId;
                    return true;
                } else {
                    mError = jsonResult.getString("error");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Blocks until the reply arrives and returns its body whatever the HTTP status. A non-JSON
         * error page therefore fails in the JSON parser.
         */
        String post(String url, String json) throws IOException {
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url).post(body).build();
            okhttp3.Response response = _clientOk.newCall(request).execute();
            return response.body().string();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the task first re-enables attemptLogin, whatever the outcome.
            mAuthTask = null;

            if (success) {
                gotoMain();
                MainActivity.changeUserMenu();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), mError, Toast.LENGTH_SHORT).show();
                etPasscode.setError(mError);
                etPasscode.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only releases the lock; no message or navigation follows.
            mAuthTask = null;
        }
    }
}
