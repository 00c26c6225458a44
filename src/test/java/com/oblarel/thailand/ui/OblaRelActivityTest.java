/*
 * Builds the launcher activity and checks its sliding menu: the menu fragment is a
 * SlideMenuFragment with its list in the view tree, the menu starts closed, and each toggle()
 * switches it between open and closed.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.oblarel.thailand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OblaRelActivityTest {

    @Test
    public void launcherShowsItsMenuAndTheToggleOpensAndClosesIt() {
        OblaRelActivity activity = Robolectric.buildActivity(OblaRelActivity.class).setup().get();
        assertTrue(activity.menuFragment instanceof SlideMenuFragment);
        View menu = activity.findViewById(R.id.menu_list);
        assertNotNull(menu);
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // The first toggle opens the menu and makes the slidemenu_fragment container visible; the
        // second closes it again.
        activity.toggle();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.slidemenu_fragment)).getVisibility());
        activity.toggle();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }
}
