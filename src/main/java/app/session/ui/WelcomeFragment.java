/*
 * Inflates the welcome screen and pre-fills its session name field with the name saved under
 * "com.brinelix.NAME". That value is read from private preferences named after the host activity's
 * simple class name.
 */
package app.session.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.openscape.oswebcollab.R;

public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("WelcomeFragment","onCreateView");

        View view = inflater.inflate(R.layout.fragment_welcome, container, false);


        Activity activity = getActivity();

        Log.i("BrinelixNameHandler", "devices owner ownerName:");
        // A missing entry gives an empty string, so the field starts blank; getActivity must be
        // non-null at this point.
        String savedName = activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE)
                .getString("com.brinelix.NAME", "");

        EditText textField = (EditText) view.findViewById(R.id.sessionName);
        textField.setText(savedName);

        return view;
    }
}
