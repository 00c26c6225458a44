/*
 * Builds the new-version prompt from a NetVersion passed in the key_new_version extra and checks
 * all three of its outcomes. The later button saves the prompt time to the thailand_prefs
 * preferences and finishes. The update button starts UpdateService with the download URL and
 * finishes. With no version at all, the screen finishes at once. Each case builds its own
 * activity.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetVersion;
import com.oblarel.thailand.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewVersionActivityTest {

    private NewVersionActivity start(NetVersion version) {
        Intent intent = new Intent().putExtra("key_new_version", version);
        return Robolectric.buildActivity(NewVersionActivity.class, intent).setup().get();
    }

    @Test
    public void laterStoresThePromptTimeAndUpdateStartsTheDownloadAndNoVersionCloses() {
        NetVersion version = new NetVersion();
        version.prompt = "Version 2 is out";
        version.downloadUrl = "http://api.example/app.apk";

        NewVersionActivity later = start(version);
        assertEquals("Version 2 is out", ((TextView) later.findViewById(R.id.tvPrompt)).getText().toString());
        // Read before the click, so the stored time must be at or after it; the default of 0 fails
        // the check if nothing was saved.
        long before = System.currentTimeMillis();
        later.findViewById(R.id.bPositive).performClick();
        assertTrue(later.isFinishing());
        assertTrue(later.getSharedPreferences("thailand_prefs", Context.MODE_PRIVATE)
                .getLong("last_update_prompt_time", 0) >= before);

        NewVersionActivity update = start(version);
        update.findViewById(R.id.bUpdate).performClick();
        Intent service = shadowOf(update).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://api.example/app.apk", service.getStringExtra("download_url"));
        assertTrue(update.isFinishing());

        // A null extra: the screen finishes during setup.
        assertTrue(start(null).isFinishing());
    }
}
