/*
 * Base for the app's fragments: empty initView and initData hooks that subclasses override, and
 * two helpers that write a message to the Logan log (type 1 or 2) and swallow any exception.
 */
package com.mirelin.pianostudy.fragments;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dianping.logan.Logan;

public class BaseFragment extends Fragment {
    protected View mRootView;

    protected void initView() {

    }

    public void initData() {

    }

    protected void logErr(String content) {
        try {
            Logan.w(content, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also echoes the message to Logcat under the tag logo-info before writing it to Logan.
     */
    protected void logInfo(String content) {
        try {
            Log.i("logo-info",content);
            Logan.w(content, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
