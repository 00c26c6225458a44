/*
 * Fragment for the about page that inflates its layout, fills the version label and wires a back
 * button. It keeps no state of its own.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.Utility;

public class AboutFragment extends Fragment {

    /**
     * The version label reads "versionName/suffix". The back button leaves the page through the
     * host's back stack (its host is SettingsActivity).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) v.findViewById(R.id.textview_version)).setText(Utility.getVersionName(getActivity().getApplicationContext()) + "/" + PrefUtils.getVersionSuffix(getActivity().getApplicationContext()));
        v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }
}
