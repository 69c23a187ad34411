/*
 * Shows one download notification under a fixed id and updates it as progress arrives. The first
 * progressNotificationBuilder call runs init, which creates the channel on API 26+ and posts an
 * indeterminate "downloading" notice. The manager and the builder for the running API level are
 * then kept in static fields and reused. Each later call changes that builder and reposts under
 * the same id, replacing the previous notice. Once sign is true, the text changes and tapping the
 * notice opens the installer for the given uri.
 */
package com.mirelin.pianostudy.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mirelin.pianostudy.R;

public class NotificationUtils {
    /**
     * Static, so every update reuses the same manager and builders; texts set at completion stay
     * on the builder for later calls in the same process.
     */
    private static NotificationManager manager;
    private static Notification.Builder builder;
    private static NotificationCompat.Builder compatBuilder;

    /**
     * cancelNotificationId must be given this same value to remove the download notice.
     */
    private static final int NOTIFICATION_ID = 3;

    /**
     * 初始化通知
     * @param context 上下文
     */
    private static void init(Context context){
        //获取通知管理器对象
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建NotificationChannel
            String channel_id = "channel_1";    //channel的id
            String channel_name = "143";    //channel的name
            // IMPORTANCE_LOW shows the notice without sound, and creating a channel whose id
            // already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_LOW); //创建通知通道对象
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channel_id);    //和builder中的channel_id和channel对应
            Notification notification = builder
                    .setCategory(Notification.CATEGORY_MESSAGE)    //设置类别
                    .setSmallIcon(R.mipmap.ic_launcher)      //设置小图标
                    .setContentTitle("下载")                      //设置大标题
                    .setContentText("正在下载中...")                    //设置内容
                    .setProgress(100, 0, true)
                    .setAutoCancel(true)
                    .build();   //创建通知
            //向系统管理中心提交通知，让他显示
            manager.notify(NOTIFICATION_ID, notification);    //发出通知
        } else{
            //创建通知对象
            compatBuilder = new NotificationCompat.Builder(context);
            Notification notification1 = compatBuilder
                    .setContentTitle("下载")
                    .setContentText("正在下载中...")
                    .setProgress(100,0,true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            manager.notify(NOTIFICATION_ID,notification1);
        }
    }

    /**
     * 创建安装Intent
     * @param uri 安装包的uri
     * @param context 上下文
     * @return 打开安装界面的PendingIntent，创建失败时为null
     */
    private static PendingIntent createSetupIntent(Uri uri,Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is launched from a notification rather than from
        // an activity; the grant flags let the installer read a content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        PendingIntent pendingIntent = null;
        try{
            // FLAG_IMMUTABLE supplies the mutability flag that API 31+ requires. On failure this
            // returns null, which leaves the notification with no tap action.
            pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            return null;
        }
        return pendingIntent;
    }

    /**
     * 控制notification的更新
     * @param context 上下文
     * @param uri 安装包的uri
     * @param proportion 下载进度
     * @param sign 是否下载完成
     */
    public static void progressNotificationBuilder (Context context , Uri uri , int proportion, boolean sign){
        Log.i("------proportion",proportion+"="+sign);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // init only creates the builder for the running API level, so each branch checks its
            // own builder.
            if (builder == null) {
                NotificationUtils.init(context);
            }
            if (sign){
                //下完了
                PendingIntent pendingIntent = createSetupIntent(uri,context);
                builder.setContentTitle("下载完成");
                builder.setContentText("点击安装");
                builder.setContentIntent(pendingIntent);
            }
            // While downloading, max is 100, so proportion acts as a percentage; for example, 42
            // shows a bar at 42%.
            builder.setProgress(sign ? 0 : 100, proportion, false);//下完了去掉进度条
            Notification notification = builder.build();
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            if (compatBuilder == null) {
                init(context);
            }
            if (sign){
                //下完了
                PendingIntent pendingIntent = createSetupIntent(uri,context);
                compatBuilder.setContentTitle("下载完成");
                compatBuilder.setContentText("点击安装");
                compatBuilder.setContentIntent(pendingIntent);
            }
            compatBuilder.setProgress(sign ? 0 : 100, proportion, false);
            Notification notification1 = compatBuilder.build();
            manager.notify(NOTIFICATION_ID,notification1);
        }
    }
    public static void cancelNotificationId(Context context,int notificationId) {
        // Goes through NotificationManagerCompat, so cancelling works even if init never ran.
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
