/*
 * Hosts a CountryListFragment inside the container of an otherwise empty layout and hands it an
 * arguments bundle whose mode_back entry is 1.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;

public class CountryListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        Fragment countryListFragment = new CountryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode_back",
                1);
        // The arguments are attached before the fragment is added, which setArguments requires.
        countryListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, countryListFragment).commit();
    }

}
