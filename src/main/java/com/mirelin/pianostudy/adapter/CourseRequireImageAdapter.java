/*
 * Shows an array of image URLs as a RecyclerView list. Each row loads its URL into a
 * centre-cropped ImageView through Glide, and tapping the image opens PhotoViewActivity with the
 * same URL. setDataList only swaps the array, so the caller must notify the adapter afterwards for
 * the list to redraw.
 */
package com.mirelin.pianostudy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.activities.PhotoViewActivity;

/**
 * 课程要求图片列表，点击查看大图
 */
public class CourseRequireImageAdapter extends RecyclerView.Adapter<CourseRequireImageAdapter.ImageHolder> {

    /**
     * Starts empty so getItemCount is 0 before any data arrives. setDataList must not be given
     * null, since getItemCount reads the array's length.
     */
    private String[] mDataList = new String[0];

    private Context mContext;

    public CourseRequireImageAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_course_require_image, parent, false);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        final String imgUrl = mDataList[position];
        Glide.with(mContext).load(imgUrl).centerCrop().into(holder.ivImage);
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                // The URL travels under the extra key "imgUrl", so the receiving activity has to
                // read it by that exact name.
                intent.putExtra("imgUrl", imgUrl);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.length;
    }

    public void setDataList(String[] mDataList) {
        this.mDataList = mDataList;
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
