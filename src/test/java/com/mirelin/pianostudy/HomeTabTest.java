package com.mirelin.pianostudy;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTabTest extends AppTestBase {

    static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void explore() {
        server.config.addProperty("updateBuildVersion", 2);
        server.courses.remove(101);
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        Fragment f = home.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = f.getView().findViewById(R.id.listView);
        waitFor("lesson card", () -> list.getChildCount() > 0);
        System.out.println("LIST: " + texts(list));
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DIALOG: " + texts(d.getWindow().getDecorView()));
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        waitFor("cancel", () -> requested("DELETE", "/course/cancel/102"));
        waitFor("empty", () -> texts(list).contains("今天没有课程"));
        System.out.println("LIST2: " + texts(list));
    }
}
