/*
 * Lists a course's music scores and lets the user reorder them by dragging, open a web page to add
 * scores, or import the last scores used for the same instrument. initView reads the course id,
 * the instrument id and an optional MusicScoreModel array from the arguments. It passes the array
 * to initData, which builds the adapter and a fresh drag helper over list views of that array. A
 * completed drag rotates the list, refreshes the adapter and posts the new order on EventBus. The
 * import calls CourseService on a ThreadPoolManager worker, posts the import result and fetches
 * the course detail again, then redraws the list and shows a toast on the UI thread.
 */
package com.mirelin.pianostudy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.MusicScoreModelView;
import com.mirelin.common.viewmodels.SimpleCourseModelView;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.adapter.MusicScoreAdapter;
import com.mirelin.pianostudy.utils.ContainerUtil;
import com.mirelin.pianostudy.utils.TouchHelper;
import com.cc.web.container.util.loadDialogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyMusicScoreListFragment extends BaseFragment {

    // 乐谱列表
    private RecyclerView listView;

    // 适配器
    private MusicScoreAdapter adapter;

    /**
     * Visible only when initData gets a null or empty array, and the list is hidden then.
     */
    private View mEmptyView;

    private Button btnUpload, btnImport;

    private Activity mActivity;

    /**
     * Read from the arguments; it is used for the upload page URL, the adapter, the import call
     * and the course detail refetch.
     */
    private int mCourseId;

    private Dialog loadingDialog;

    /**
     * Kept so that the previous helper can be detached before a new one is built on each initData.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Read from the arguments; it names the instrument whose last music scores are imported.
     */
    private int mInstrumentId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only once, but initView still runs on every call, rebinding listeners and data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_music_score, container, false);
        }

        initView();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        listView = mRootView.findViewById(R.id.list_view_music);
        btnUpload = mRootView.findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContainerUtil.open(mActivity, WebUrls.getMusicLibraryUrl(mCourseId));
            }
        });
        btnImport = mRootView.findViewById(R.id.btn_import);
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doImportLastMusicScore(mInstrumentId);
            }
        });
        mEmptyView = mRootView.findViewById(R.id.empty_view);

        // Arguments must be set; missing int keys read as 0, and a missing "models" entry shows
        // the empty view.
        Bundle args = getArguments();
        mCourseId = args.getInt("courseId");
        mInstrumentId = args.getInt("instrumentId");
        if (args.getSerializable("models") != null) {
            initData((MusicScoreModel[]) args.getSerializable("models"));
        } else {
            initData(null);
        }
    }

    private void createTouchEvent(final List<MusicScoreModel> models) {
        // 刷新列表时先解绑旧的拖拽监听，避免旧列表继续响应拖拽
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        mItemTouchHelper = new ItemTouchHelper(new TouchHelper(mActivity, models, adapter, new TouchHelper.RequestDouble<Integer, Integer>() {
            @Override
            public void result(Integer from, Integer to) {
                // A from index of -1 is ignored, so nothing is reordered or posted.
                if (from == -1) {
                    return;
                }
                // Rotating the closed range between the two positions moves one item and shifts
                // the others by one. For example, A,B,C,D,E with from 1 and to 3 rotates B,C,D by
                // -1 to C,D,B, giving A,C,D,B,E; from 3 to 1 rotates by 1 to D,B,C, giving
                // A,D,B,C,E. The list is a view of the array from initData, so the array is
                // reordered too.
                Collections.rotate(models.subList(Math.min(from, to), Math.max(from, to) + 1), from < to ? -1 : 1);
                adapter.notifyDataSetChanged();
                // The whole new order is copied into an array and posted on the default EventBus
                // under code 2016.
                MusicScoreModelView musicScoreModelView = new MusicScoreModelView();
                musicScoreModelView.setData(models.toArray(new MusicScoreModel[0]));
                MessageBusModel<MusicScoreModelView> messageBusModel = new MessageBusModel<>(2016);
                messageBusModel.setModel(musicScoreModelView);
                EventBus.getDefault().post(messageBusModel);
            }
        }));
        // Because the old helper was detached first, attaching here leaves exactly one drag
        // handler on the list.
        mItemTouchHelper.attachToRecyclerView(listView);
    }

    private void initData(MusicScoreModel[] models) {
        super.initData();

        // Null and zero-length arrays both fall through to the empty view.
        if (models != null && models.length > 0) {
            // 处理列表视图
            listView.setLayoutManager(new LinearLayoutManager(mActivity));
            adapter = new MusicScoreAdapter(mActivity);
            adapter.setCourseId(mCourseId);
            // The adapter and the drag helper each get their own Arrays.asList wrapper, but both
            // wrappers are backed by the same models array.
            adapter.setDataList(Arrays.asList(models));
            listView.setAdapter(adapter);
            createTouchEvent(Arrays.asList(models));
            listView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void doImportLastMusicScore(int instrumentId) {
        loadingDialog = loadDialogUtils.createLoadingDialog(mActivity, "正在导入...");

        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {

            @Override
            public void run() {
                final MusicScoreModelView model = CourseService.importLastMusicScore(instrumentId, mCourseId);
                // Only a non-null response whose status is "0" counts as success; any other
                // response, including null, goes to the failure branch.
                if (model != null && model.getStatus() != null && TextUtils.equals(model.getStatus(), "0")) {
                    // The import result is posted on EventBus under code 2013 from the worker
                    // thread, before the list is refreshed.
                    MessageBusModel<MusicScoreModelView> messageBusModel = new MessageBusModel<>(2013);
                    messageBusModel.setModel(model);
                    EventBus.getDefault().post(messageBusModel);
                    try {
                        // The worker waits one second before refetching the course; an interrupt
                        // is only logged and the fetch still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final SimpleCourseModelView courseModelView = CourseService.getCourseDetail(mCourseId);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is redrawn from the refetched course's scores, not from the
                            // import response, and only when that fetch reports status "0";
                            // otherwise the old list stays.
                            if (courseModelView != null && TextUtils.equals(courseModelView.getStatus(), "0")) {
                                initData(courseModelView.getData().getMusicScores());
                            }
                            int resId;

                            // The toast reports success when the import response carries a
                            // non-empty score array, whether or not the refetch succeeded.
                            if (model != null && (model.getData() != null && model.getData().length != 0)) {
                                resId = R.string.import_last_music_success;
                            } else {
                                resId = R.string.import_last_music_empty;
                            }

                            loadDialogUtils.closeDialog(loadingDialog);

                            Toast toast = Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadDialogUtils.closeDialog(loadingDialog);
                            // With no server message, the dialog closes and no toast is shown.
                            if (model != null && model.getMessage() != null) {
                                Toast.makeText(mActivity, model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

}
