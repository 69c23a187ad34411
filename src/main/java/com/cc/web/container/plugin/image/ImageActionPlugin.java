/*
 * Handles two web-page bridge actions: picking local images and uploading them, and downloading an
 * image from a link and saving it. Both paths first run a storage permission check that stores its
 * outcome in the shared H5Manager.isPermission flag. Work continues only when that flag is true;
 * otherwise a rationale dialog may be shown and nothing is sent back to the page. Network work
 * runs on the ThreadPoolManager pool, which is initialised before each task and shut down at its
 * end, and toasts are posted back to the activity's UI thread. The static loadingDialog field
 * links the start of each operation to its completion code.
 */
package com.cc.web.container.plugin.image;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cc.web.container.H5Manager;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.plugin.dialog.DialogConfrim;
import com.cc.web.container.util.FileUtil;
import com.cc.web.container.util.loadDialogUtils;
import com.cc.web.container.web.H5BridgeContext;
import com.cc.web.container.web.ResponseData;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.UploadModel;
import com.mirelin.common.services.UploadService;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.FormatUploadModel;
import com.mirelin.common.viewmodels.FormatUploadModels;
import com.mirelin.common.viewmodels.UploadModelView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageActionPlugin extends H5SimplePlugin {
    /**
     * Static, so one tip-dialog reference is shared by every instance of the plugin; each
     * showTipsDialog call replaces it.
     */
    private static Dialog dialog = null;

    /**
     * Also static: the upload or download that starts last overwrites it, and completion code
     * closes whichever dialog it refers to at that moment.
     */
    private static Dialog loadingDialog = null;

    /**
     * Registers the two action names this plugin answers; handleEvent compares against the same
     * strings.
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("image_pickAndUploadImage");
        filter.addAction("image_saveToAlbum");
    }


    /***
     * 进行权限检查
     * @param context 上下文
     * @param businessType 业务类型
     */
    private void checkPermission(Context context, String businessType) {
        // Below API 23 nothing is checked and H5Manager.isPermission keeps whatever value it
        // already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            boolean isNeedStorage = false;
            for (String s : mPermissionList) {
                // From API 30 the test ignores the individual permission s and asks only whether
                // the app has all-files access, so the loop decides on its first pass either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    if (!Environment.isExternalStorageManager()) {
                        isNeedStorage = true;
                        break;
                    }
                }else {
                    // Below API 30 each runtime permission is checked in turn; the first denied
                    // one stops the loop.
                    if (ContextCompat.checkSelfPermission(context,s) == PackageManager.PERMISSION_DENIED){
                        isNeedStorage = true;
                        break;
                    }
                }
            }
            if (isNeedStorage){
                String tips = "";
                // The tip text is chosen from the caller's business type; an unknown type,
                // including the "other" default used by handleEvent, leaves it empty.
                switch (businessType){
                    case "UserAvatarPic":
                        tips = "便于您自定义头像,需要读取图片或者拍照，请您确认授权，否则无法使用该功能";
                        break;
                    case "MusicScorePic":
                        tips = "便于您上传曲谱供上课使用,需要读取图片或者拍照，请您确认授权，否则无法使用该功能";
                        break;
                    case "OtherPic":
                        tips = "便于您上传课程要求,需要读取图片或者拍照，请您确认授权，否则无法使用该功能";
                        break;
                    case "SaveAlbum":
                        tips = "便于您保存图片,需要读取图片，请您确认授权，否则无法使用该功能";
                        break;
                    default:
                        tips = "";
                        break;
                }
                // Set false before the dialog appears, so the caller, which reads the flag right
                // after this method returns, stops without picking or downloading.
                H5Manager.isPermission = false;
                // The cast requires the passed context to be an Activity.
                showTipsDialog((Activity) context, tips, "权限提示", mPermissionList);
            }else {
                H5Manager.isPermission = true;
            }

        }
    }

    /**
     * Builds and shows the rationale dialog, stores it in the static dialog field and returns it.
     */
    private Dialog showTipsDialog(final Activity activity, String content,
                                        String title, String[] permissions) {
        DialogConfrim.Builder builder = new DialogConfrim.Builder();

        builder.setTitle(title)
                .setDialogListener(new DialogConfrim.OnDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    // This is the callback that asks for access: it posts a MessageBusModel
                    // carrying the permission array to EventBus subscribers, then closes. The
                    // positive callback above only closes.
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        MessageBusModel messageBusModel = new MessageBusModel<>(2026);
                        messageBusModel.setModel(permissions);
                        EventBus.getDefault().post(messageBusModel);
                        dialog.dismiss();
                    }
                })
                .setMessage(content);
        builder.setCancelText("确认");
        builder.setSureText("取消");
        dialog = builder.create(activity);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明不变模糊
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口大小
        }
        dialog.show();
        return dialog;
    }


    /**
     * Returns silently when the host context is gone; requests without params are also ignored
     * with no reply.
     */
    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event h5Event) {
        final String action = h5Event.getAction();
        if (h5Context.getContext() == null) {
            return;
        }
        if (TextUtils.equals(action, "image_pickAndUploadImage")) {
            if (h5Event.getParams() != null) {
                Activity context = bridgeContext.getContext();
                // Defaults when the page omits them: business type "other", single selection, at
                // most 9 images.
                String businessType = "other";
                if (h5Event.getParams().containsKey("businessType")) {
                    businessType = h5Event.getParams().getString("businessType");
                }
                String finalBusinessType = businessType;
                //进行权限检查
                checkPermission(context,businessType);
                // When the check failed, no bridge result is returned to the page for this
                // request.
                if (H5Manager.isPermission){
                    boolean multiple = false;
                    int maxPickCount = 9;
                    if (h5Event.getParams().containsKey("multiple")) {
                        multiple = h5Event.getParams().getBoolean("multiple");
                    }
                    if (h5Event.getParams().containsKey("aspectRatio")) {
                        int aspectRatio = h5Event.getParams().getInteger("aspectRatio");
                    }
                    if (h5Event.getParams().containsKey("maxPickCount")) {
                        maxPickCount = h5Event.getParams().getInteger("maxPickCount");
                    }
                    // Copied into effectively final locals so the anonymous callbacks below can
                    // capture them.
                    boolean finalMultiple = multiple;
                    // Opens an image-only gallery; multiple picks MULTIPLE or SINGLE mode and
                    // maxPickCount caps the choice, e.g. params {multiple: true, maxPickCount: 3}
                    // allow up to three images.
                    PictureSelector.create(context)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideUtils.createGlideEngine())
                            .setSelectionMode(multiple ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
                            .setMaxSelectNum(maxPickCount)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // The loading dialog is created before the upload starts and
                                    // is closed from the worker through runOnUiThread in every
                                    // outcome.
                                    loadingDialog = loadDialogUtils.createLoadingDialog(context, "上传中...");
                                    List<File> fileList = new ArrayList<>();
                                    for (LocalMedia localMedia : result) {
                                        // Each item's real file path is used because the upload
                                        // call takes plain File objects.
                                        fileList.add(new File(localMedia.getRealPath()));
                                    }
                                    // Paired with the shutdownExecutor call at the end of the
                                    // task.
                                    ThreadPoolManager.getInstance().initThreadPool();
                                    ThreadPoolManager.getInstance().executeRunable(new Runnable() {
                                        @Override
                                        public void run() {
                                            UploadModelView uploadModelView = UploadService.uploadFiles(fileList, finalBusinessType);
                                            // Success needs a non-null response with status "0"
                                            // and at least one uploaded item; anything else,
                                            // including a null response, takes the network-error
                                            // branch.
                                            if (uploadModelView != null && uploadModelView.getStatus() != null && uploadModelView.getStatus().equals("0") && uploadModelView.getData() != null && uploadModelView.getData().length > 0) {
                                                // In multiple mode the page gets every URL in an
                                                // array, in the order the server returned them; e.g.
                                                // three uploaded items give an array of length 3.
                                                if (finalMultiple) {
                                                    FormatUploadModels formatUploadModels = new FormatUploadModels();
                                                    String[] urls = new String[uploadModelView.getData().length];
                                                    int i = 0;
                                                    for (UploadModel uploadModel : uploadModelView.getData()) {
                                                        urls[i] = uploadModel.getUrl();
                                                        i++;
                                                    }
                                                    formatUploadModels.setUrls(urls);
                                                    // The URL model is sent without the code/result
                                                    // wrapper; the failure branch sends a wrapped
                                                    // ResponseData instead.
                                                    bridgeContext.sendBridgeResultWithoutWrapper(h5Event, formatUploadModels);
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadDialogUtils.closeDialog(loadingDialog);
                                                        }
                                                    });
                                                } else {
                                                    FormatUploadModel formatUploadModel = new FormatUploadModel();
                                                    // Single mode overwrites one URL on each pass, so if
                                                    // several items come back the page receives the last
                                                    // one.
                                                    for (UploadModel uploadModel : uploadModelView.getData()) {
                                                        formatUploadModel.setUrl(uploadModel.getUrl());
                                                    }
                                                    bridgeContext.sendBridgeResultWithoutWrapper(h5Event, formatUploadModel);
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadDialogUtils.closeDialog(loadingDialog);
                                                        }
                                                    });
                                                }
                                            } else {
                                                bridgeContext.sendBridgeResult(h5Event, new ResponseData(ResponseData.NETWORK_ERROR, ResponseData.NETWORK_PROMPT, null));
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadDialogUtils.closeDialog(loadingDialog);
                                                    }
                                                });
                                            }
                                            // The pool is shut down from inside its own task,
                                            // after the reply and the dialog-closing post.
                                            ThreadPoolManager.getInstance().shutdownExecutor();
                                        }
                                    });
                                }
                                // Cancelling the picker sends nothing back to the page; no loading
                                // dialog has been created yet.
                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        } else if (TextUtils.equals(action, "image_saveToAlbum")) {
            if (h5Event.getParams() != null) {
                Activity context = bridgeContext.getContext();
                //进行权限检查
                checkPermission(context,"SaveAlbum");
                if (H5Manager.isPermission){
                    String link = "";
                    if (h5Event.getParams().containsKey("link")) {
                        link = h5Event.getParams().getString("link");
                    }
                    // A missing or empty link ends the request silently, with no loading dialog.
                    if (!TextUtils.isEmpty(link)) {
                        loadingDialog = loadDialogUtils.createLoadingDialog(context, "正在下载...");
                        // downLoadImage only schedules work, so this catch sees failures from
                        // scheduling; failures inside the download end in the "图片保存失败" toast
                        // instead.
                        try {
                            downLoadImage(context,link);
                        } catch (Exception e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the image at path on the pool, decodes it into a Bitmap and saves it through
     * FileUtil.saveBitmap; the outcome is reported as a toast.
     */
    private void downLoadImage(Activity context,String path){
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(path);
                    String protocol = url.getProtocol();
                    // Only http and https links are opened; any other scheme, or a malformed URL
                    // (MalformedURLException is an IOException), leaves connection null and the
                    // save is reported as failed.
                    if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                    }
                } catch (IOException e) {

                }
                // Errors while connecting or opening the stream are swallowed; a null stream skips
                // decoding, so downStatus stays false.
                InputStream is = null;
                if (connection != null) {
                    try {
                        is = connection.getInputStream();
                    } catch (IOException e) {

                    }
                }
                boolean downStatus = false;
                if (is != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    String filePath = FileUtil.saveBitmap(context, bitmap);
                    // Success is judged only by FileUtil returning a saved file path.
                    if (filePath != null) {
                        downStatus = true;
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // Closes the dialog the static field refers to at this point, which is the one
                // this download created unless another operation has started since.
                loadingDialog.dismiss();
                String info = "";
                if (!downStatus) {
                    info = "图片保存失败";
                } else {
                    info = "图片保存成功到相册";
                }
                String finalInfo = info;
                // Toasts need the UI thread, so the message is posted back to the activity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, finalInfo, Toast.LENGTH_SHORT).show();
                    }
                });
                ThreadPoolManager.getInstance().shutdownExecutor();
            }
        });

    }
}
