/*
 * Tests WXPayEntryActivity, which is built through create() only, with the response type and error
 * code as intent extras. Type 5 with code 0 must send one "action_receive_pay_wx" broadcast and
 * finish. Type 5 with code -2, and type 2 with code 0, must finish without broadcasting. The
 * application's broadcast list grows across all three activities in the test, so it must still
 * hold exactly one broadcast at the end.
 */
package com.oblarel.thailand.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private WXPayEntryActivity open(int type, int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, type);
        intent.putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, errCode);
        // Only create() is run, so the response has already been handled and the activity finished
        // during onCreate.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
    }

    @Test
    public void successfulPayBroadcastsAndClosesOtherResponsesOnlyClose() {
        Application app = RuntimeEnvironment.getApplication();
        WXPayEntryActivity paid = open(5, 0);
        assertTrue(paid.isFinishing());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("action_receive_pay_wx", shadowOf(app).getBroadcastIntents().get(0).getAction());

        WXPayEntryActivity failed = open(5, -2);
        assertTrue(failed.isFinishing());
        WXPayEntryActivity share = open(2, 0);
        assertTrue(share.isFinishing());
        // The count stays at 1, so neither the failed payment nor the share response added a
        // broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
