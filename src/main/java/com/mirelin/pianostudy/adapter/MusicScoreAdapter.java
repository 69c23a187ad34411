/*
 * Lists music scores as rows that show each score's name and library text. Tapping a row opens a
 * detail page whose URL is built from the adapter's course id and the score's id and type. The
 * menu button opens the music_manage popup, and choosing an item posts the row's model on the
 * default EventBus. The course id is read only when a row is tapped, so setCourseId must run
 * before the user taps a row.
 */
package com.mirelin.pianostudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.utils.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicScoreAdapter extends RecyclerView.Adapter<MusicScoreAdapter.MusicScoreHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setDataList stores the caller's list reference
     * itself, not a copy.
     */
    private List<MusicScoreModel> mDataList = new ArrayList<>();

    /**
     * Stays 0 until setCourseId is called; whatever value is set last before a tap goes into the
     * detail URL.
     */
    private int courseId;

    private Context mContext;

    public MusicScoreAdapter(Context context){
        mContext=context;
    }

    @Override
    public MusicScoreAdapter.MusicScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_music_item, parent, false);
        return new MusicScoreAdapter.MusicScoreHolder(v);
    }

    @Override
    public void onBindViewHolder(final MusicScoreAdapter.MusicScoreHolder holder, int position) {
        final MusicScoreModel model = mDataList.get(position);
        // A null entry still counts in getItemCount but gets no text and no listeners.
        if (model != null) {
            holder.tvTitle.setText(model.getName());
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContainerUtil.open(mContext, WebUrls.getMusicScoreDetailUrl(getCourseId(), model.getId(), model.getMusicScoreType()));
                }
            });

            holder.tvDesc.setText(model.getLibrary());

            holder.ibMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu button is passed as the anchor, so the popup opens beside the
                    // button that was tapped.
                    buildMenu(holder.ibMenu,model);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setDataList(List<MusicScoreModel> mDataList) {
        this.mDataList = mDataList;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * The clicked item is never inspected, so every entry of music_manage posts the same message,
     * code 2012, carrying this row's model.
     */
    private void buildMenu(View v, final MusicScoreModel model) {
        PopupMenu menu = new PopupMenu(mContext, v);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.music_manage, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MessageBusModel busModel=new MessageBusModel(2012);
                busModel.setModel(model);
                EventBus.getDefault().post(busModel);
                // Returning false tells PopupMenu the click was not consumed here.
                return false;
            }
        });

        menu.show();
    }

    class MusicScoreHolder extends RecyclerView.ViewHolder {
        private TextView tvDesc;
        private TextView tvTitle;
        private ImageView ibMenu;
        private View layoutItem;

        public MusicScoreHolder(@NonNull View itemView) {
            super(itemView);
            tvDesc = itemView.findViewById(R.id.music_desc);
            tvTitle = itemView.findViewById(R.id.music_title);
            ibMenu=itemView.findViewById(R.id.btn_music_menu);
            layoutItem=itemView.findViewById(R.id.item_container);
        }
    }

}
