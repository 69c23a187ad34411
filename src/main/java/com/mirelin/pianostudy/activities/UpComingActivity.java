/*
 * Shows a lesson that has not started, with a score-list pane and a requirements pane built from
 * the CourseModel passed in the intent. Each pane gets the course id, instrument id and its data
 * through arguments. Edits arrive as EventBus messages and go to CourseService on a background
 * thread; returning to the foreground, or unbinding a score, reloads the course and rebuilds both
 * panes on the UI thread. The bus registration made in onCreate is undone in onDestroy.
 */
package com.mirelin.pianostudy.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mirelin.common.models.CourseModel;
import com.mirelin.common.models.CourseRequirementModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.viewmodels.MusicScoreModelView;
import com.mirelin.common.viewmodels.SimpleCourseModelView;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.fragments.MyCousreDemandFragment;
import com.mirelin.pianostudy.fragments.MyMusicScoreListFragment;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未开始的课程：课前准备乐谱和课程要求
 */
public class UpComingActivity extends AppCompatActivity {
    private CourseModel mCourseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming);
        EdgeToEdgeUtil.setupEdgeToEdge(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.upcoming_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry a courseModel extra with an instrument, since both are
        // dereferenced right away.
        mCourseModel = (CourseModel) getIntent().getSerializableExtra("courseModel");
        showPane(R.id.music_score_container, new MyMusicScoreListFragment(), mCourseModel.getMusicScores());
        showPane(R.id.demand_container, new MyCousreDemandFragment(), mCourseModel.getRequirement());
        EventBus.getDefault().register(this);
    }

    private void showPane(int containerId, Fragment pane, Serializable models) {
        Bundle args = new Bundle();
        args.putInt("courseId", mCourseModel.getId());
        args.putInt("instrumentId", mCourseModel.getInstrument().getId());
        args.putSerializable("models", models);
        pane.setArguments(args);
        // commitAllowingStateLoss lets a replace posted from reloadCourse go through even after
        // state was saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(containerId, pane).commitAllowingStateLoss();
    }

    // 从 H5 页面（编辑要求、上传曲谱）回到前台时重新读取课程
    @Override
    protected void onRestart() {
        super.onRestart();
        // The reload is a blocking service call, so it runs on a new thread rather than the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadCourse();
            }
        }).start();
    }

    // 重新读取课程并刷新乐谱和课程要求两个面板（在后台线程调用）
    private void reloadCourse() {
        final SimpleCourseModelView courseModelView = CourseService.getCourseDetail(mCourseModel.getId());
        // Only status "0" counts as success; on any other status the current panes stay as they
        // are.
        if ("0".equals(courseModelView.getStatus())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replacing the model and panes here keeps fragment work on the main thread;
                    // the new fragments receive the fresh scores and requirements.
                    mCourseModel = (CourseModel) courseModelView.getData();
                    showPane(R.id.music_score_container, new MyMusicScoreListFragment(), mCourseModel.getMusicScores());
                    showPane(R.id.demand_container, new MyCousreDemandFragment(), mCourseModel.getRequirement());
                }
            });
        }
    }

    // 乐谱、课程要求的修改提交到服务端（在后台线程执行）
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(MessageBusModel messageBusModel) {
        // ThreadMode.BACKGROUND delivers off the UI thread, so the blocking service calls here do
        // not stall the screen.
        int courseId = mCourseModel.getId();
        // Ids 2013 save scores, 2014 save requirements and 2016 save score order; any other id is
        // ignored.
        switch (messageBusModel.getMessageId()) {
            case 2012: // 解绑乐谱后刷新乐谱列表
                CourseService.unBindMusicScore(courseId, (MusicScoreModel) messageBusModel.getModel());
                reloadCourse();
                break;
            case 2013:
                CourseService.saveCourseMusicScore(((MusicScoreModelView) messageBusModel.getModel()).getData(), courseId);
                break;
            case 2014:
                CourseService.saveCourseRequire((CourseRequirementModel) messageBusModel.getModel());
                break;
            case 2016:
                CourseService.saveCourseMusicScoreSort(((MusicScoreModelView) messageBusModel.getModel()).getData(), courseId);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button finishes, yet true is returned for every item, so no item falls
        // through to default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
