/*
 * Checks that PhotoViewActivity loads the image named by the imgUrl extra from the fake server and
 * shows it in its photo view.
 */
package com.mirelin.pianostudy;

import android.content.Intent;
import android.widget.ImageView;

import com.mirelin.pianostudy.activities.PhotoViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class PhotoViewTest extends AppTestBase {
    @Test
    public void imageFromUrlIsShown() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        i.putExtra("imgUrl", server.url() + "/files/poster-20001.png");
        PhotoViewActivity activity = launch(PhotoViewActivity.class, i);
        ImageView photo = activity.findViewById(R.id.photoView);
        // The drawable is set only after the download, so waiting for it covers the whole load.
        waitFor("image shown", () -> photo.getDrawable() != null);
        assertTrue(requested("GET", "/files/poster-20001.png"));
    }
}
