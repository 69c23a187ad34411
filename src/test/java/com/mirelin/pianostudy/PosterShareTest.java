/*
 * Tests the share_poster bridge action. The poster is downloaded from the fake server, saved to
 * the bitmap directory on external storage and handed to the WeChat SDK while a loading dialog
 * shows. Because the SDK only logs its refusal, sentToWechat scans that SDK's log tag for the
 * refusal line.
 */
package com.mirelin.pianostudy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cc.web.container.H5Activity;
import com.cc.web.container.util.FileUtil;
import com.mirelin.pianostudy.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PosterShareTest extends AppTestBase {
    /** The WeChat SDK got the share request (it refuses it here: no WeChat app is installed on the test device). */
    private static boolean sentToWechat() {
        // Only the exact refusal message counts; other lines under this tag are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.equals("sendReq failed for wechat app signature check failed")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void posterIsDownloadedSavedAndHandedToWechat() throws Exception {
        loggedIn();
        launch(HomeActivity.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        i.putExtra("url", server.url() + "/h5/student/invite/share/20001");
        H5Activity page = launch(H5Activity.class, i);
        bridge(page, "share_poster", "{\"url\":\"/files/poster-20001.png\",\"type\":1}");
        Dialog loading = loadingDialog();
        // The dialog is already open right after the bridge call, before the download ends.
        assertTrue(loading.isShowing());
        waitFor("share request", PosterShareTest::sentToWechat);
        waitFor("loading closed", () -> !loading.isShowing());
        assertTrue(requested("GET", "/files/poster-20001.png"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), FileUtil.getBitmapFileDir()).listFiles();
        assertEquals(1, saved.length);
        Bitmap poster = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved file decodes to the expected width of 64 pixels, so it holds the real image.
        assertEquals(64, poster.getWidth());
    }
}
