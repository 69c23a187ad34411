/*
 * Shows a course's requirement text, its requirement options and its images, and lets the user
 * open a web page to edit them or import the last requirements set for the same instrument. The
 * course id, the instrument id and an optional serialized CourseRequirementModel arrive in the
 * fragment arguments. initView reads them and hands the model to initData(model), which either
 * fills the two RecyclerViews or shows the empty view. The import runs
 * CourseService.importLastRequire on a ThreadPoolManager worker. It then switches to the UI thread
 * to redraw through the same initData(model), show a toast, post the data on EventBus and close
 * the loading dialog.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.CourseRequirementModel;
import com.mirelin.common.models.CourseRequirementOptionModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.RequireModelView;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.adapter.CourseRequireAdapter;
import com.mirelin.pianostudy.adapter.CourseRequireImageAdapter;
import com.mirelin.pianostudy.utils.ContainerUtil;
import com.cc.web.container.util.loadDialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyCousreDemandFragment extends BaseFragment {

    // 课程要求列表
    private RecyclerView listView;

    // 图片列表
    private RecyclerView imageListView;

    // 适配器
    private CourseRequireAdapter adapter;

    // 图片列表适配器
    private CourseRequireImageAdapter imgAdapter;

    /**
     * Shown only when initData(model) gets null, and in that case both lists are hidden.
     */
    private View mEmptyView;

    private Button btnEdit, btnImport;

    /**
     * Set in onAttach by casting the context, so the host must be an Activity; it serves as the
     * context for adapters, toasts and the dialog, and for runOnUiThread.
     */
    private Activity mActivity;

    /**
     * Read from the arguments in initView; it goes into the settings page URL and is stamped onto
     * imported data before that data is posted.
     */
    private int mCourseId;
    /**
     * Created at the start of each import and closed on the UI thread in both the success and the
     * failure branch.
     */
    private Dialog loadingDialog;
    /**
     * Read from the arguments and passed to the import call as the instrument whose last
     * requirements are fetched.
     */
    private int mInstrumentId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated only once and reused when the view is recreated, but initView
        // still runs on each call, so listeners, arguments and lists are rebound every time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_demand, container, false);
        }

        initView();
        initData();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        listView = mRootView.findViewById(R.id.list_view_require);
        imageListView = mRootView.findViewById(R.id.list_view_images_require);
        btnEdit = mRootView.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContainerUtil.open(mActivity, WebUrls.getCourseSettingUrl(mCourseId));
            }
        });
        btnImport = mRootView.findViewById(R.id.btn_import);
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doImportLastRequire(mInstrumentId);
            }
        });
        mEmptyView = mRootView.findViewById(R.id.empty_view);

        // Arguments must have been set; getInt returns 0 for a missing "courseId" or
        // "instrumentId".
        Bundle args = getArguments();
        mCourseId = args.getInt("courseId");
        mInstrumentId = args.getInt("instrumentId");
        // With no "models" entry, initData(null) shows the empty view.
        if (args.getSerializable("models") != null) {
            initData((CourseRequirementModel) args.getSerializable("models"));
        } else {
            initData(null);
        }
    }

    protected void initData(CourseRequirementModel model) {
        super.initData();

        if (model != null) {
            // 创建课程要求的展示的列表
            List<CourseRequirementOptionModel> optionModels = new ArrayList<>();
            // The course's free-text content becomes a first row ahead of the requirement options,
            // so content plus two requirements gives the adapter three rows.
            CourseRequirementOptionModel optionModel = new CourseRequirementOptionModel();
            optionModel.setOption(model.getContent());
            optionModels.add(optionModel);
            optionModels.addAll(Arrays.asList(model.getRequirements()));

            // 处理列表视图
            listView.setLayoutManager(new LinearLayoutManager(mActivity));
            // A new adapter and layout manager are made on each call, so a reimport replaces the
            // list rather than appending to it.
            adapter = new CourseRequireAdapter(mActivity);
            adapter.setDataList(optionModels);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            // A null or zero-length image array hides the horizontal image strip instead of
            // leaving an older one visible.
            if (model.getImages() != null && model.getImages().length > 0) {
                imgAdapter = new CourseRequireImageAdapter(mActivity);
                imgAdapter.setDataList(model.getImages());
                imageListView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
                imageListView.setAdapter(imgAdapter);
                imageListView.setVisibility(View.VISIBLE);
            } else {
                imageListView.setVisibility(View.GONE);
            }
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            imageListView.setVisibility(View.GONE);
        }
    }

    private void doImportLastRequire(int instrumentId) {
        loadingDialog = loadDialogUtils.createLoadingDialog(mActivity, "正在导入...");
        // The pool is initialized before each submission, and the service call below runs on that
        // worker rather than on the UI thread.
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {

            @Override
            public void run() {
                final RequireModelView model = CourseService.importLastRequire(instrumentId);
                // Only a non-null response with status "0" counts as success; anything else takes
                // the failure branch.
                if (model != null && TextUtils.equals(model.getStatus(), "0")) {
                    // Views, toasts and the dialog are touched only from the UI thread, so the
                    // result is posted back through runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CourseRequirementModel data = model.getData();
                            initData(data);
                            int resId;

                            // The empty message is chosen only when there are no images and zero
                            // requirements, so content text alone still counts as empty. For
                            // example, null images and a requirements length of 0 give
                            // import_last_require_empty.
                            if ((data.getImages() == null || data.getImages().length == 0) && data.getRequirements().length == 0) {
                                resId = R.string.import_last_require_empty;
                            } else {
                                resId = R.string.import_last_require_success;
                            }

                            Toast toast = Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // The imported data, stamped with this course's id, is broadcast on
                            // the default EventBus under code 2014.
                            MessageBusModel<CourseRequirementModel> modelMessageBusModel = new MessageBusModel<>(2014);
                            data.setCourseId(mCourseId);
                            modelMessageBusModel.setModel(data);
                            EventBus.getDefault().post(modelMessageBusModel);

                            loadDialogUtils.closeDialog(loadingDialog);
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadDialogUtils.closeDialog(loadingDialog);
                            // The dialog is closed first, then the server message is shown if
                            // there is one, otherwise the fixed fallback text.
                            Toast.makeText(mActivity, model == null || TextUtils.isEmpty(model.getMessage()) ? "导入失败" : model.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
