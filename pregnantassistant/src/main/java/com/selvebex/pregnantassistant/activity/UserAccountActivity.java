/*
 * Shows the logged-in WeChat user name and a logout button that fades in after a column of
 * indicator images has filled in. Once the indicator container is laid out,
 * startIndicatorAnimation works out how many square images fit and animates an integer count up to
 * that number. The update listener adds images until the container holds that many, and the end
 * listener then reveals the logout button. Logging out empties the stored token and user name in
 * UiConfig and closes the screen.
 */
package com.selvebex.pregnantassistant.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.views.TitleView;
import com.selvebex.pregnantassistant.views.UserBadge;
import com.umeng.analytics.MobclickAgent;

public class UserAccountActivity extends Activity {
    private TitleView mTitleView;
    private TextView mNickName;
    private View mLogoutButton;
    private LinearLayout mIndicatorContainer;
    private UserBadge mUserBadge;
    
    private static final int FADE_ANIMATION_DURATION = 300;
    
    /**
     * Adds as many ImageViews as the animated value is ahead of the current child count, so if a
     * frame jumps from 3 to 5, two images are added at once and none twice. Each image is a square
     * whose side equals the container width, fading in over 200 ms.
     */
    ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int count = (Integer)animation.getAnimatedValue();
            
            count = count - mIndicatorContainer.getChildCount();
            
            while(count > 0) {
                ImageView imageView = new ImageView(UserAccountActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.account_logout_indicator);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mIndicatorContainer.getWidth(), mIndicatorContainer.getWidth());
                imageView.setLayoutParams(lp);
                mIndicatorContainer.addView(imageView);
                
                Animator updatePic = ObjectAnimator.ofFloat(imageView, "alpha", 0f,1f);
                updatePic.setDuration(200);
                updatePic.start();
                
                count --;
            }
        }
    };
    
    /**
     * Only the end event is used: the logout button, hidden since onCreate, becomes visible and
     * fades in over FADE_ANIMATION_DURATION ms once the count has reached its final value.
     */
    Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            mLogoutButton.setVisibility(View.VISIBLE);
            Animator updatePic = ObjectAnimator.ofFloat(mLogoutButton, "alpha", 0f,1f);
            updatePic.setDuration(FADE_ANIMATION_DURATION);
            updatePic.start();
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            
        }
    };
    
    private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * Either value being empty makes SettingsActivity treat the user as logged out; both are
     * cleared here before the screen closes.
     */
    private View.OnClickListener mOnLogoutButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            UiConfig.setYmtcWxToken("");
            UiConfig.setWechartLoginUserName("");
            finish();
        }
    };
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account_activity);
        
        mTitleView = (TitleView) findViewById(R.id.info_title);
        mTitleView.updateUI(getResources().getColor(R.color.title_light_text_color), getResources().getColor(R.color.activity_bg_color));
        mTitleView.setDeviderVisibility(View.GONE);
        mTitleView.setTitle(getResources().getString(R.string.settings_account_tv));
        mTitleView.updateLeftButton(R.drawable.setting_back_btn, mOnTitleBackButtonClick);
        
        mNickName = (TextView) findViewById(R.id.nick_name);
        mNickName.setText(UiConfig.getWechartLoginUserName());
        mLogoutButton = findViewById(R.id.logout_btn);
        // INVISIBLE keeps the button's space in the layout while it waits for the animation end to
        // show it.
        mLogoutButton.setVisibility(View.INVISIBLE);
        mLogoutButton.setOnClickListener(mOnLogoutButtonClick);
        
        mIndicatorContainer = (LinearLayout) findViewById(R.id.logout_indicator_container);
        // The container's width and height are 0 until layout, so the animation waits for the
        // first global layout pass; the listener removes itself so that later layouts do not
        // restart it.
        mIndicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                UserAccountActivity.this.mLogoutButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                startIndicatorAnimation();
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void startIndicatorAnimation() {
        // Integer division gives how many squares fit: a container 500 px tall and 48 px wide
        // gives 10, with the leftover 20 px left empty.
        int listHeight = mIndicatorContainer.getHeight();
        int itemHeight = mIndicatorContainer.getWidth();
        int rowHeight = listHeight / itemHeight;
        
        // The count runs from 0 to that number over 700 ms and drives the update listener above.
        ValueAnimator anim = ValueAnimator.ofInt(0, rowHeight);
        anim.setDuration(700);
        anim.addUpdateListener(mAnimatorUpdateListener);
        anim.addListener(mAnimatorListener);
        anim.start();
    }
}
