/*
 * Shows a single image, taken from the URL in the "imgUrl" extra, in a zoomable PhotoView loaded
 * by Glide, with an action-bar up button that closes the screen.
 */
package com.mirelin.pianostudy.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;
import com.mirelin.pianostudy.utils.StatusBarUtil;

/**
 * 图片预览
 */
public class PhotoViewActivity extends AppCompatActivity {
    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        // Edge-to-edge setup is applied right after the content view is set.
        EdgeToEdgeUtil.setupEdgeToEdge(this);

        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        setTitle(R.string.image_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //使状态栏透明
        StatusBarUtil.setTransparentForWindow(this);

        photoView = (PhotoView) findViewById(R.id.photoView);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, nothing is loaded and the view stays empty. centerInside fits the whole
        // image within the view without cropping it.
        if (bundle != null) {
            String imgUrl = bundle.getString("imgUrl");
            Glide.with(this).load(imgUrl).centerInside().into(photoView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so this activity consumes all menu selections; only the up
        // button closes it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
