/*
 * Robolectric tests for the H5 page's image bridge actions, in which the page at /h5/music/upload
 * asks to pick and upload images. The tests stand in for the user in the picker screen, then check
 * the JSON answer sent back to the page and the files the fake server stored. openPage runs before
 * each test and leaves the page open with storage available and the picker's double-open guard
 * reset. pick must run only after a bridge call has started the picker, because it reads the next
 * started activity and the listener held by the selector config. stored counts uploads by server
 * path prefix, so counts are checked per business type.
 */
package com.mirelin.pianostudy;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.cc.web.container.H5Activity;
import com.cc.web.container.util.FileUtil;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.mirelin.pianostudy.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageUploadTest extends AppTestBase {
    /**
     * The H5 page opened fresh by openPage for each test; bridge calls and their answers go
     * through it.
     */
    private H5Activity page;

    @Before
    public void openPage() {
        // The login state is set before HomeActivity launches; without a token it starts the login
        // page first, as LaunchTest shows.
        loggedIn();
        launch(HomeActivity.class);
        // shared storage present and "all files access" granted
        ShadowEnvironment.addExternalDir("emulated");
        // Granted on the application shadow, so the storage permission check passes without a
        // prompt when images are saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        i.putExtra("url", server.url() + "/h5/music/upload");
        page = launch(H5Activity.class, i);
        // PictureSelector ignores an open within 600 ms (SystemClock) of the last one, kept in a static across tests
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // With lastClickTime at 0 and the clock moved one second ahead, the gap exceeds 600 ms, so
        // the first picker open in the test is not swallowed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Plays the user picking images in PictureSelector's screen: it hands them to the listener the plugin gave it. */
    private void pick(int count) throws Exception {
        // This consumes the start request made by the bridge call, and the assertion fails if
        // anything other than the picker was started.
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            File f = new File(page.getCacheDir(), "photo" + n + ".png");
            // Every picked file gets the same bytes, the poster image the fake server already
            // holds, so each upload carries a real PNG.
            Files.write(f.toPath(), server.files.get("/files/poster-20001.png"));
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType("image/png");
            result.add(m);
        }
        // This calls the listener directly, as the picker would on confirm. It is read from the
        // singleton config, so it is the one set by the latest open.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    private int stored(String type) {
        int n = 0;
        for (String path : server.files.keySet()) {
            // Counts keys under /files/upload/<type>/; for example, two MusicScorePic uploads give
            // 2 for that type and leave other types' counts unchanged.
            n += path.startsWith("/files/upload/" + type + "/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pickedImageIsUploadedAndUrlGoesBackThenSavesToAlbum() throws Exception {
        bridge(page, "image_pickAndUploadImage", "{\"businessType\":\"UserAvatarPic\"}");
        pick(1);
        // The answer comes back as a callback named after the action, so seeing it means the
        // upload round is over.
        waitFor("upload answer", () -> lastAnswer(page).contains("cb_image_pickAndUploadImage"));
        String url = answer(page).getString("url");
        assertTrue(url, url.startsWith(server.url() + "/files/upload/UserAvatarPic/"));
        assertEquals(1, stored("UserAvatarPic"));

        // Saves the URL just returned, so the download for the album comes from the fake server.
        bridge(page, "image_saveToAlbum", "{\"link\":\"" + url + "\"}");
        waitFor("saved toast", () -> "图片保存成功到相册".equals(ShadowToast.getTextOfLatestToast()));
        File album = new File(Environment.getExternalStorageDirectory(), FileUtil.getBitmapFileDir());
        // Exactly one file in the bitmap directory, the saved image.
        assertEquals(1, album.list().length);
    }

    @Test
    public void failedUploadClosesLoadingAndAnswersThePage() throws Exception {
        bridge(page, "image_pickAndUploadImage", "{\"businessType\":\"OtherPic\"}");
        server.stop(); // the network is gone when the upload starts
        pick(1);
        // Taken right after pick, while the upload is running, so the same dialog object is later
        // checked for closing.
        Dialog loading = loadingDialog();
        waitFor("upload answer", () -> lastAnswer(page).contains("cb_image_pickAndUploadImage"));
        // Any non-zero code counts as failure; no exact value is required.
        assertNotEquals(0, answer(page).getIntValue("code"));
        waitFor("loading closed", () -> !loading.isShowing());
    }

    @Test
    public void severalImagesAnswerUrls() throws Exception {
        bridge(page, "image_pickAndUploadImage", "{\"businessType\":\"MusicScorePic\",\"multiple\":true}");
        pick(2);
        waitFor("upload answer", () -> lastAnswer(page).contains("cb_image_pickAndUploadImage"));
        JSONArray urls = answer(page).getJSONArray("urls");
        assertEquals(2, urls.size());
        assertTrue(urls.getString(1).startsWith(server.url() + "/files/upload/MusicScorePic/"));
        assertEquals(2, stored("MusicScorePic"));
        // With multiple set, the answer carries only urls, and the single url key stays absent.
        assertEquals(null, answer(page).get("url"));
    }
}
