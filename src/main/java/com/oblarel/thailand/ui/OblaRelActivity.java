/*
 * Creates the first menu entry's fragment only on a fresh start; after a restore, the fragment
 * manager brings back the content itself. switchContent adds no back-stack entry, so goBack shows
 * the menu unless entries were put on the stack some other way.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblarel.thailand.R;

/**
 * The main screen: a content fragment above the sliding menu ({@link SlideMenuFragment}). It opens
 * with the menu's first entry; the content fragments switch the content and toggle the menu.
 */
public class OblaRelActivity extends SlideMenuBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oblarel);
        if (savedInstanceState == null) {
            switchContent(SlideMenuFragment.ENTRIES.get(0).newFragment());
        }
    }

    /** Shows the given fragment as the content and closes the menu. */
    public void switchContent(Fragment fragment) {
        // Replace without addToBackStack, so switching content gives goBack nothing to pop.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        showContent();
    }

    /** Back from a content page: the page below it on the back stack, or else the menu. */
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showMenu();
        }
    }
}
