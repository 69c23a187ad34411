/*
 * Handles three bridge actions from web pages. A login result is parsed into an account model,
 * saved to preferences and broadcast on the event bus. A logout is only broadcast. A poster share
 * downloads an image on a pool thread, saves it to storage and broadcasts its local path with the
 * requested share type. Every event is dropped while the host context is null. The loading dialog
 * lives in a static field shared by all instances: it is created on the calling thread before the
 * download and dismissed by the worker once the download succeeds or fails.
 */
package com.cc.web.container.plugin.account;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.util.FileUtil;
import com.cc.web.container.util.loadDialogUtils;
import com.cc.web.container.web.H5BridgeContext;
import com.google.gson.Gson;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.AccountModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.SharePosterModel;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.common.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class AccountActionPlugin extends H5SimplePlugin {


    // Loading Dialog
    private static Dialog loadingDialog;

    @Override
    public void onPrepare(H5EventFilter filter){
        filter.addAction("account_loginResult");
        filter.addAction("account_logout");
        filter.addAction("share_poster");

    }

    @Override
    public void handleEvent(final H5BridgeContext bridgeContext, H5Event event) {
        String action = event.getAction();
        // The share branch needs this context for its dialog and toasts, and the login branch
        // needs it for nothing, yet both are skipped.
        if (h5Context.getContext() == null) {
            return;
        }

        if (TextUtils.equals(action, "account_loginResult")) {
            if(event.getParams() != null){
                // Round-trips the params through JSON text so Gson can bind them to AccountModel.
                String jsonString = event.getParams().toJSONString();
                Gson gson = new Gson();
                AccountModel model = gson.fromJson(jsonString, AccountModel.class);
                if(model != null){
                    PreferenceHelper.applyString("PRE_USER_AVATAR", model.getAvatar());
                    PreferenceHelper.applyString("PRE_USER_TOKEN", model.getAccessToken());
                    PreferenceHelper.applyString("PRE_USER_NAME", model.getName());
                    PreferenceHelper.applyString("PRE_USER_NICK_NAME", model.getNickname());

                    // Code 2005 tags the message as a login result, and subscribers receive the
                    // same model whose fields were just saved.
                    MessageBusModel<AccountModel> busModel = new MessageBusModel<>(2005);
                    busModel.setModel(model);
                    EventBus.getDefault().post(busModel);
                }
            }
        } else if(TextUtils.equals(action, "account_logout")){
            // Logout sends only code 2009 with no model, and nothing in this branch clears the
            // saved preferences.
            MessageBusModel<AccountModel> busModel = new MessageBusModel<>(2009);
            EventBus.getDefault().post(busModel);
        } else if(TextUtils.equals(action, "share_poster")){
            if(event.getParams() == null){
                return;
            }

            // An empty url and share type 0 are used when the matching keys are absent.
            String postUrl = "";
            if(event.getParams().containsKey("url")){
                postUrl = event.getParams().getString("url");
            }

            int shareType = 0;
            if(event.getParams().containsKey("type")){
                shareType = event.getParams().getInteger("type");
            }

            // Copied into final locals so the anonymous Runnable can capture them.
            final String finalPostUrl = postUrl;
            final int finalShareType = shareType;

            // The task below shuts the pool down when it finishes, so the pool is initialized
            // again before every submission.
            ThreadPoolManager.getInstance().initThreadPool();
            // Assigned to the static field that the worker thread reads when it finishes.
            loadingDialog = loadDialogUtils.createLoadingDialog(h5Context.getContext(), "准备中...");
            ThreadPoolManager.getInstance().executeRunable(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    HttpURLConnection conn = null;
                    // Errors while building the URL or connecting are ignored here. If
                    // openConnection failed, conn stays null and the next block is skipped.
                    try {
                        url = new URL(WebUrls.getStudentPoster(finalPostUrl));
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                    } catch (IOException e) {
                    }

                    InputStream is = null;
                    try {
                        if(conn != null){
                            is = conn.getInputStream();
                        }

                        // With no stream (conn was null), no toast is shown and the task goes
                        // straight to cleanup.
                        if(is != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);

                            // A null file name is treated as a failed save. Otherwise the full
                            // path is rebuilt from the external storage root, the bitmap directory
                            // and that name.
                            String posterFileName = FileUtil.saveBitmap(bridgeContext.getContext(), bitmap);
                            if (posterFileName != null) {
                                String path = Environment.getExternalStorageDirectory() + File.separator + FileUtil.getBitmapFileDir() + File.separator + posterFileName;
                                SharePosterModel posterModel = new SharePosterModel();
                                posterModel.setPosterUrl(path);
                                posterModel.setShareType(finalShareType);

                                // Code 2025 carries the local file path and share type to
                                // subscribers, and it is posted from the worker thread.
                                MessageBusModel<SharePosterModel> busModel = new MessageBusModel<>(2025);
                                busModel.setModel(posterModel);
                                EventBus.getDefault().post(busModel);

                            }else{
                                // Toasts must run on the main thread, so failure feedback is
                                // posted there from the worker.
                                h5Context.getContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(h5Context.getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        // 连不上或读取失败都落到这里（connect失败时getInputStream会再抛出）
                        h5Context.getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(h5Context.getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Reached on success and after either caught failure, since neither catch
                    // rethrows.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Dismisses whichever dialog the static field holds at this moment.
                    loadingDialog.dismiss();
                    // Shuts down the pool after this single task, which is why the share branch
                    // initializes it before each submission.
                    ThreadPoolManager.getInstance().shutdownExecutor();
                }
            });
        }
    }

}
