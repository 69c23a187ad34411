/*
 * Fills the settings list, where each row shows an icon, a title and, for some rows, the current
 * value of that setting. A tap is routed by the row's link value: text longer than one character
 * opens as a page, and single-character codes open an activity, a popup menu, a contact dialog,
 * the share poster or the log upload. The default-instrument and whiteboard menus report the
 * choice through OnSettingChangeListener rather than saving it here. Instrument data comes from
 * MainApplication.myAccount and stored preferences.
 */
package com.mirelin.pianostudy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.dianping.logan.Logan;
import com.dianping.logan.SendLogCallback;
import com.mirelin.common.constant.Constant;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.SettingInstrumentModel;
import com.mirelin.common.models.SettingModel;
import com.mirelin.common.models.StudentModel;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.MainApplication;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.activities.CheckDevicesActivity;
import com.mirelin.pianostudy.activities.PrepareActivity;
import com.mirelin.pianostudy.listeners.OnSettingChangeListener;
import com.mirelin.pianostudy.utils.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {

    private List<SettingModel> mDataList = new ArrayList<>();
    private Context mContext;
    /**
     * Keeps the contact dialog so that a dialog still showing can be closed before a new one
     * opens.
     */
    private HyBirdDialogAlert alert;

    public SettingAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<SettingModel> mDataList) {
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting, parent, false);
        return new SettingViewHolder(v);
    }

    /**
     * The item ids are the values reported to onWhiteBoardChanged: 1 for the enable entry and 0
     * for the off entry.
     */
    private void buildWhiteBoradMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, 1, 1, "启用");
        menu.add(Menu.NONE, 0, 2, "关闭");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (getOnSettingChangeListener() != null) {
                    getOnSettingChangeListener().onWhiteBoardChanged(menuItem.getItemId());
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * 创建默认乐器菜单
     */
    private void buildDefaultInstrumentMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        Menu menu = popupMenu.getMenu();
        StudentModel studentModel = MainApplication.myAccount;
        // With no account or no instruments the popup still shows, but it is empty.
        if (studentModel != null && studentModel.getInstruments().size() > 0) {
            int order = 0;
            for (SettingInstrumentModel m : studentModel.getInstruments()) {
                // Each item id is the instrument's id, so onChanged receives that id directly;
                // order counts up from 0 in list order.
                menu.add(Menu.NONE, m.getInstruments().getId(), order, m.getInstruments().getName());
                order++;
            }

        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (getOnSettingChangeListener() != null)
                    getOnSettingChangeListener().onChanged(menuItem.getItemId());
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingViewHolder holder, int position) {
        final SettingModel model = this.mDataList.get(position);
        // getLinkUrl() is dereferenced both here and in the click handler without a null check, so
        // every row needs a non-null link value.
        if (model != null) {
            holder.ivIcon.setImageResource(model.getIconResId());
            holder.tvTitle.setText(model.getTitle());
            //获取默认乐器
            if (model.getLinkUrl().equals("5")) {
                // Any exception while reading the account is swallowed and the subtitle is left
                // unchanged; the same happens when there is no account or no setting.
                try {
                    if (MainApplication.myAccount != null) {
                        if (MainApplication.myAccount.getSetting() != null) {
                            int instrumentId = MainApplication.myAccount.getSetting().getInstrumentId();
                            // Only ids 1 and 10 have their own strings, and every other id falls
                            // back to instrument_2. For example, id 7 shows instrument_2.
                            if (instrumentId == 1) {
                                holder.tvSubTitle.setText(R.string.instrument_1);
                            } else if (instrumentId == 10) {
                                holder.tvSubTitle.setText(R.string.instrument_10);
                            } else {
                                holder.tvSubTitle.setText(R.string.instrument_2);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            //获取白板设置
            if (model.getLinkUrl().equals("7")) {
                // Reads the stored flag with a default of false, so a fresh install shows the off
                // label until a choice is saved.
                boolean useLiteWhiteBoard = PreferenceHelper.getBoolean("PRE_USE_LITE_WHITE_BOARD", false);
                holder.tvSubTitle.setText(useLiteWhiteBoard ? "启用" : "关闭");
            }

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(model.getLinkUrl())
                            && model.getLinkUrl().length() > 1) {
                        ContainerUtil.open(mContext, model.getLinkUrl());
                    } else {
                        if (model.getLinkUrl().equals("3")) {
                            //联系方式弹窗
                            showContactDialog();
                        } else if (model.getLinkUrl().equals("1")) {
                            //设备检测
                            Intent intent = new Intent(mContext, CheckDevicesActivity.class);
                            mContext.startActivity(intent);
                        } else if (model.getLinkUrl().equals("2")) {
                            //预习
                            Intent intent = new Intent(mContext, PrepareActivity.class);
                            mContext.startActivity(intent);
                        } else if (model.getLinkUrl().equals("5")) {
                            //选择默认乐器
                            buildDefaultInstrumentMenu(holder.itemContainer);
                        } else if (model.getLinkUrl().equals("6")) {
                            //分享海报
                            int userId = PreferenceHelper.getInt("PRE_USER_ID", 0);
                            // PRE_USER_ID defaults to 0, so a user id that was never stored opens
                            // nothing.
                            if (userId > 0) {
                                String url = WebUrls.getSharePosterUrl(userId);
                                ContainerUtil.open(mContext, url);
                            }
                        } else if (model.getLinkUrl().equals("4")) {
                            //有日志则上报
                            Logan.f();
                            // Logan.f() runs first. The upload starts only when the logan_v1
                            // directory exists under the app's external files directory; otherwise
                            // the tap does nothing.
                            String fileAbsolutePath = mContext.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
                            String loganPath = fileAbsolutePath + File.separator + "logan_v1";
                            File logDirectory = new File(loganPath);
                            if (logDirectory.exists()) {
                                logUpload();
                            }
                        } else if (model.getLinkUrl().equals("7")) {
                            //白板设置
                            buildWhiteBoradMenu(holder.itemContainer);
                        }
                    }
                }
            });
        }

    }

    /**
     * Sends today's log through Logan.s, using the date formatted yyyy-MM-dd both as the file date
     * and as a request parameter. Account id, device number and package version go along in the
     * parameter map. A NameNotFoundException from the package lookup is only printed, and no
     * upload starts.
     */
    private void logUpload() {
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String url = Constant.getHost2() + "/logan-web/logan/upload.json";
            // 添加参数
            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "binary/octet-stream");
            params.put("client", "android");
            params.put("fileDate", DateTime.now().toString("yyyy-MM-dd"));
            params.put("appId", "0");
            params.put("unionId", String.valueOf(MainApplication.myAccount.getId()));
            params.put("deviceId", MainApplication.getDeviceNumber(mContext));
            params.put("buildVersion", String.valueOf(pinfo.versionCode));
            params.put("appVersion", String.valueOf(pinfo.versionName));
            params.put("platform", "1");
            // The completion callback posts its toast through runOnUiThread, which needs mContext
            // to be an Activity; a plain Context makes that cast fail.
            Logan.s(url, DateTime.now().toString("yyyy-MM-dd"), params, new SendLogCallback() {
                @Override
                public void onLogSendCompleted(int status, byte[] response) {
                    Log.i("complete", response != null ? new String(response) : "");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only status 200 counts as success; any other status, including one
                            // where the response body is null, shows the failure toast.
                            Toast.makeText(mContext, status == 200 ? "日志上报成功!" : "日志上报失败!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showContactDialog() {
        // Closing any dialog still showing before replacing the field keeps only one contact
        // dialog on screen.
        if (null != alert && alert.isShowing()) {
            alert.dismiss();

        }
        alert = new HyBirdDialogAlert(mContext);
        alert.show();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        private View itemContainer;
        public TextView tvSubTitle;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_subTitle);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }

    /**
     * Stays null until set; both popup menus check for null, so a choice made without a listener
     * is dropped.
     */
    private OnSettingChangeListener onSettingChangeListener;


    public OnSettingChangeListener getOnSettingChangeListener() {
        return onSettingChangeListener;
    }

    public void setOnSettingChangeListener(OnSettingChangeListener onSettingChangeListener) {
        this.onSettingChangeListener = onSettingChangeListener;
    }

}
