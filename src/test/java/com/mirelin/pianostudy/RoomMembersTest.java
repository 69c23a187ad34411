/*
 * Checks that RoomLiveFragment retries getMembers when an RTM login is reported while presence is
 * down. If presence comes up during the retries, no fallback toast appears. If it stays down, the
 * fallback toast appears once the retries are spent within two seconds of main looper time.
 */
package com.mirelin.pianostudy;

import android.os.Looper;

import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.pianostudy.fragments.RoomLiveFragment;
import com.mirelin.rtmlibrary.RTMSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RTM reports the login while presence is not connected yet (the SDK's race): getMembers is retried. */
public class RoomMembersTest extends RoomTestBase {
    /**
     * The toast text shown when the retries give up.
     */
    private static final String FALLBACK = "在线状态获取失败，已回退到标准白板";

    @Test
    public void membersRetriedWhilePresenceNotReadyThenGivenUp() {
        RoomActivity room = openRoom();
        RoomLiveFragment live = (RoomLiveFragment) room.getSupportFragmentManager().findFragmentById(R.id.frame_live_container);

        RTMSDK.getInstance().loginOut(); // presence down
        // Reports a successful login while the SDK is logged out, which is the race under test.
        live.loginResult(true);
        idle();
        assertFalse(ShadowToast.showedToast(FALLBACK));
        RTMSDK.getInstance().login("rtm-token", channel); // presence comes up during the retries
        // Two seconds of looper time runs the delayed retries, which now find presence up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowToast.showedToast(FALLBACK));

        RTMSDK.getInstance().loginOut(); // and now stays down
        live.loginResult(true);
        idle();
        assertFalse(ShadowToast.showedToast(FALLBACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds is enough for every retry to fail and the fallback to show.
        assertTrue(ShadowToast.showedToast(FALLBACK));
    }
}
