/*
 * Shows the registration terms with two buttons: accepting opens RegisterFragment to start
 * sign-up, and declining pops the activity's back stack to leave this screen. Nothing is sent to
 * the server from here.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class RegisterTermsFragment extends VenFragment {

    Button _bAccept;
    Button _bNotAccept;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.hideBgBlue();
        setTitle(getString(R.string.register_terms));

        View rootView = inflater.inflate(R.layout.fragment_register_terms, container, false);

        _bAccept = (Button) rootView.findViewById(R.id.b_accept);
        _bNotAccept = (Button) rootView.findViewById(R.id.b_not_accept);

        _bAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.changeFragment(new RegisterFragment(), true);
            }
        });

        _bNotAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }
}
