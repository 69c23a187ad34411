/*
 * Lists the user's booked schedules in a RecyclerView and lets the user cancel one. Loading and
 * removal both run as tasks on ThreadPoolManager: each task is preceded by initThreadPool and
 * followed by shutdownExecutor, and any UI work is sent back with runOnUiThread. After a removal
 * task, both the success and the failure branch reload the list through initData. A success also
 * posts a MessageBusModel with code 2015 on EventBus, the same message sent when the user leaves
 * through the home button.
 */
package com.mirelin.pianostudy.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.AppointModelView;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.adapter.TeacherScheduleAdapter;
import com.mirelin.pianostudy.listeners.OnRemoveScheduleListener;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class RemoveScheduleActivity extends AppCompatActivity {


    private TeacherScheduleAdapter teacherScheduleAdapter = null;
    private RecyclerView recyclerView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        this.setTitle(R.string.cancel_schedule_title1);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_remove_schedule);
        EdgeToEdgeUtil.setupEdgeToEdge(this);
        teacherScheduleAdapter = new TeacherScheduleAdapter(this);
        // Only onSingleRemoved does any work. onRemoved is left empty.
        teacherScheduleAdapter.setOnRemoveScheduleListener(new OnRemoveScheduleListener() {
            @Override
            public void onSingleRemoved(int courseId) {
                // The pool is initialised before every task because each task shuts the executor
                // down when it ends.
                ThreadPoolManager.getInstance().initThreadPool();
                ThreadPoolManager.getInstance().executeRunable(new Runnable() {
                    @Override
                    public void run() {
                        ResponseResultModel resultModel = CourseService.removeScheduleById(courseId);
                        // The status is a string parsed as an integer, and 0 means success. A null
                        // result goes to the failure branch, which reloads the list but shows no
                        // message.
                        if(resultModel != null && Integer.parseInt(resultModel.getStatus()) == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                    EventBus.getDefault().post(new MessageBusModel<Object>(2015));
                                    Toast.makeText(RemoveScheduleActivity.this, R.string.cancel_schedule_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                    if (resultModel != null) {
                                        Toast.makeText(RemoveScheduleActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        ThreadPoolManager.getInstance().shutdownExecutor();
                    }
                });
            }

            @Override
            public void onRemoved(int courseId) {

            }
        });

        recyclerView = findViewById(R.id.remove_schedule_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // First load of the list. initData runs again after every removal task.
        initData();
    }


    /**
     * Fetches the schedules and fills the adapter on a worker thread, then attaches the adapter on
     * the UI thread. Arrays.asList wraps the returned array as a fixed-size list view.
     */
    private void initData() {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                AppointModelView appointModelView = CourseService.getMyAppointSchedule();
                teacherScheduleAdapter.setDataList(Arrays.asList(appointModelView.getData()));
                // The executor is shut down before posting to the UI thread. That post goes
                // through the activity's handler, not the pool.
                ThreadPoolManager.getInstance().shutdownExecutor();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(teacherScheduleAdapter);
                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                // Posts code 2015 before finishing, the same message a successful removal sends.
                EventBus.getDefault().post(new MessageBusModel<Object>(2015));
                finish();
                break;
            }
        }
        return true;
    }
}
