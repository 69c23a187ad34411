package com.mirelin.pianostudy;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.herewhite.sdk.Room;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.MessageType;
import com.mirelin.whiteboardlibrary.WhiteBoardView;
import com.mirelin.whiteboardlibrary.lite.view.LiteWhiteBoardView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.MetadataOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the lesson's score on the lite board or the Netless-style board, as the teacher's metadata and messages say. */
public class ScoreBoardTest extends RoomTestBase {

    /** The in-process Netless boards outlive a test (like a real room's scenes): each test starts with none. */
    @Before
    public void noBoards() throws Exception {
        Field boards = Room.class.getDeclaredField("BOARDS");
        boards.setAccessible(true);
        ((Map<?, ?>) boards.get(null)).clear();
    }

    /** Width of the page bitmap the lite board shows (0 while none). */
    static int pageWidth(LiteWhiteBoardView lite) {
        Drawable d = ((ImageView) ((ViewGroup) lite.getChildAt(0)).getChildAt(0)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void liteBoardShowsTheTeachersPageThenFollowsUpdateAndSwitch() {
        // page 2 of score 1 is told apart by its width
        server.files.put("/files/score-1-2.png", server.files.get("/files/score-3-1.png"));
        teacherSetsChannel("musicScoreId", "1");
        teacherSetsChannel("pageIndex", "1");
        RoomActivity room = openRoom();
        LiteWhiteBoardView lite = room.findViewById(R.id.liteWhiteView);
        WhiteBoardView netless = room.findViewById(R.id.whiteView);
        waitFor("page 2 of score 1 on the lite board", () -> pageWidth(lite) == 600);
        assertEquals(View.GONE, netless.getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.liteBoardFlag).getVisibility());
        assertTrue(teacherGot.toString(), teacherReceived(
                "{\"type\":" + MessageType.LiteWhiteBoardSyncRequest.ordinal() + ",\"data\":{\"pageIndex\":1}}"));

        teacherSends(MessageType.UpdateWhiteBoard.ordinal(), "{\"musicScoreId\":2}");
        waitFor("score 2 on the lite board", () -> requested("GET", "/files/score-2-1.png") && pageWidth(lite) == 826);

        teacherSends(MessageType.SwitchWhiteBoardVersion.ordinal(), "{\"useLiteWhiteBoard\":false}");
        assertEquals(View.GONE, lite.getVisibility());
        assertEquals(View.VISIBLE, netless.getVisibility());
        assertEquals(server.url() + "/files/score-2-1.png", shadowOf(netless).getLastLoadedUrl());
    }

    @Test
    public void liteBoardOnlyWhenTheTeachersClientSupportsIt() {
        Metadata old = new Metadata();
        old.getItems().add(new MetadataItem("liteWhiteBoard", "v0"));
        teacherRtm.getStorage().setUserMetadata(String.valueOf(TEACHER), old, new MetadataOptions(), null);
        RoomActivity room = openRoom();
        WhiteBoardView netless = room.findViewById(R.id.whiteView);
        waitFor("score 1 on the Netless board", () -> (server.url() + "/files/score-1-1.png").equals(shadowOf(netless).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, netless.getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.liteWhiteView).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.liteBoardFlag).getVisibility());
    }
}
