/*
 * Supplies the bottom-tab data. Three parallel arrays, indexed by tab position, hold the
 * unselected icon, the selected icon and the title. getFragments returns the home, schedule and me
 * fragments in that same order, so position i in every array refers to the same tab.
 */
package com.mirelin.pianostudy.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.fragments.HomeFragment;
import com.mirelin.pianostudy.fragments.MeFragment;
import com.mirelin.pianostudy.fragments.ScheduleFragment;

/**
 * 用来生成 {@link Fragment}
 * 数据来源为 fragments 文件夹下定义的对应 fragment
 */

public class DataGenerator {
    public static final int[] mTabRes = new int[]{R.mipmap.tab_icon_home_off,
                    R.mipmap.tab_icon_book_off, R.mipmap.tab_icon_me_off};

    public static final int[] mTabResPressed = new int[]{R.mipmap.tab_icon_home,
                    R.mipmap.tab_icon_book_on, R.mipmap.tab_icon_me_on};

    public static final String[] mTabTitle = new String[]{"首页", "约课", "我的"};

    //生成各个tab对应的Fragment
    public static Fragment[] getFragments(){
        // Builds new fragment instances on every call, so a second call returns objects different
        // from the first.
        Fragment fragments [] = new Fragment[3];
        fragments[0] = new HomeFragment();
        fragments[1] = new ScheduleFragment();
        fragments[2] = new MeFragment();
        return fragments;
    }

    /**
     * position must be 0 to 2, or ArrayIndexOutOfBoundsException is thrown. Inflating with a null
     * parent ignores the layout root's layout_ attributes.
     */
    public static View getTabView(Context context, int position){
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_tab ,null);

        ImageView tab_content_image = (ImageView) view.findViewById(R.id.tab_content_image);
        tab_content_image.setImageResource(mTabRes[position]);  //刚开始进入创建，所有的tab都没选中，都是灰色的
        TextView tab_content_text = (TextView) view.findViewById(R.id.tab_content_text);
        tab_content_text.setText(mTabTitle[position]);
        return view;

    }
}
