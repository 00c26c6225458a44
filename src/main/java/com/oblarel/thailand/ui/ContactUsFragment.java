/*
 * Inflates a fixed layout and has no logic of its own. Passing false leaves attaching the view to
 * the fragment manager.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.thailand.R;

/**
 * The "contact us" page that Settings shows over its list.
 */
public class ContactUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
}
