/*
 * Plays a fly-to-target effect. An ImageView inflated from a layout is placed at the start view's
 * window position inside a transparent full-window overlay added to the activity's decor view. The
 * image grows, flies to the end view's position while shrinking, and fades, while the end view
 * tilts and pulses. Positions come from getLocationInWindow, so the overlay margins and the
 * translations use the same window coordinates. The singleton keeps the current activity and
 * overlay in fields that playAnimation sets and the end listener clears.
 */
package com.mirelin.pianostudy.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirelin.pianostudy.R;

/**
 * 使用属性动画播放从起始View飞向目标View的动效
 */
public class AnimUtil {
    /**
     * Created on the first getInstance call. The check-then-create step has no locking, so it
     * relies on being called from a single thread.
     */
    private static AnimUtil animUtil;
    /**
     * 用来装载动画的容器
     */
    private ViewGroup mAnimMaskLayout;
    /**
     * 用来获取context
     */
    private Activity mActivity;

    //单例模式
    public static AnimUtil getInstance(){
        if (animUtil == null){
            animUtil = new AnimUtil();
        }
        return animUtil;
    }

    /**
     * 动效开始
     * @param activity  当前activity
     * @param startView  起始View
     * @param endView  终点动画View
     */
    public void playAnimation(Activity activity,View startView,View endView){
        mActivity = activity;
        // Inflated without a parent, so its layout params come from addViewToAnimLayout rather
        // than from the XML root.
        ImageView imageView = (ImageView) (mActivity.getLayoutInflater().inflate(R.layout.flower,null));    //要动画的view
        mAnimMaskLayout = createAnimLayout();   //动画容器
        // Captured locally so the end listener removes this call's overlay even if a later call
        // has already replaced mAnimMaskLayout.
        final ViewGroup animLayout = mAnimMaskLayout;
        mAnimMaskLayout.addView(imageView);
        int[] startLocation = new int[2];  //一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        startView.getLocationInWindow(startLocation);   //获取起始view的坐标
        int startX = startLocation[0]; //获取起始位置的横坐标
        int startY = startLocation[1]; //获取起始位置的纵坐标
        // Puts the image's top-left corner at the start view's window position using margins; the
        // translations below are offsets from that point.
        addViewToAnimLayout(imageView,startLocation);
        //获取终点坐标，即目标view在窗口中的位置
        int targetStartLocation[] = new int[2];
        endView.getLocationInWindow(targetStartLocation);
        int endX = targetStartLocation[0];
        int endY = targetStartLocation[1];
        //以下分别是动画的起点位移， x轴位移  y轴位移   弹跳动画 淡出动画
        ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(imageView, "translationX", 0f, -(startX - endX));
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(imageView, "translationY", 0f, endY - startY);
        // First phase: the scale bounces 2→6→4→6 over 1000 ms and ends at 6, so the shrink phase,
        // which starts at 6, continues without a jump.
        ObjectAnimator scaleAnimatorX0 = ObjectAnimator.ofFloat(imageView,"scaleX",2,6,4,6);
        ObjectAnimator scaleAnimatorY0 = ObjectAnimator.ofFloat(imageView,"scaleY",2,6,4,6);

        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(imageView,"scaleX",6,4,3,1);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(imageView,"scaleY",6,4,3,1);
        // Fires when the shrink phase ends, about 2000 ms after start, not when the whole set
        // ends. It also drops the activity reference held by the singleton.
        scaleAnimatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) animLayout.getParent()).removeView(animLayout);   //移除本次的动画容器
                mActivity = null;
                mAnimMaskLayout = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
        //目标View旋转和放大的动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(endView,"rotation",0f,-45f,-45f,0f);
        ObjectAnimator objectScaleX = ObjectAnimator.ofFloat(endView,"scaleX",1f,1.5f,1.5f,1f);
        ObjectAnimator objectScaleY = ObjectAnimator.ofFloat(endView,"scaleY",1f,1.5f,1.5f,1f);
        AnimatorSet animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies 800 ms to every child of this set, overriding their own
        // durations.
        animatorSet.setDuration(800L);
        animatorSet.play(objectScaleX).with(objectScaleY);//与x轴和y轴的放大是并行的
        animatorSet.play(objectAnimator);//旋转与放大同时进行
        //给动画器等设置参数
        animatorTranslateX.setInterpolator(new AccelerateInterpolator());  //从静止开始，逐渐加快
        animatorTranslateY.setInterpolator(new DecelerateInterpolator());   //逐渐减缓至停下
        animatorTranslateX.setDuration(1000L);
        animatorTranslateY.setDuration(1000L);

        scaleAnimatorX0.setDuration(1000);
        scaleAnimatorX0.setInterpolator(new AccelerateInterpolator());
        scaleAnimatorY0.setDuration(1000);
        scaleAnimatorY0.setInterpolator(new AccelerateInterpolator());

        scaleAnimatorX.setDuration(1000);
        scaleAnimatorY.setDuration(1000);

        //属性动画，整体布局
        AnimatorSet set = new AnimatorSet();
        AnimatorSet translateAnimatorSet = new AnimatorSet(); //TranslateX 和 TranslateY 的动画设置，两个一起做动画
        translateAnimatorSet.play(animatorTranslateX).with(animatorTranslateY);
        // Within this set, the translation and the shrink start together, and the fade and the
        // end-view pulse start only after the shrink ends. The fade keeps the default animator
        // duration because neither it nor this set sets one.
        translateAnimatorSet.play(scaleAnimatorX).with(scaleAnimatorY).before(alphaAnimator).before(animatorSet);

        //先执行放大动画，再执行位移、缩小和淡出动画
        set.play(translateAnimatorSet).after(scaleAnimatorY0).after(scaleAnimatorX0);
        set.start();
    }

    //创建一个父容器，存放所有子容器
    private ViewGroup createAnimLayout() {
        // Added straight to the decor view as its last child, so the overlay covers the whole
        // window and draws above the existing content.
        ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView(); //获取到decoView
        LinearLayout animLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);    //id不能为View.NO_ID
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }
    //把图片像素指定后，添加到容器里
    private void addViewToAnimLayout(final View view, int location[]) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins take effect because the parent is a LinearLayout; the view is already attached,
        // so setting new params triggers a relayout.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }
}
