/*
 * Shows three onboarding slides in a ViewPager with a page indicator and a button that leads to
 * LoginActivity. onCreate lays the content out behind a transparent status bar. initView then
 * builds GetStaredAdapter over the three slide layouts, and setViewPager attaches the listener,
 * adapter and indicator. The button's label follows the scroll position, and a tap on it opens
 * LoginActivity and finishes this activity, whatever the page.
 */
package com.raldatix.comman.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.comman.adapter.GetStaredAdapter;
import com.raldatix.helper.BaseActivity;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;

public class GetStartedActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView skipButton;
    private GetStaredAdapter getStaredAdapter;
    private ViewPager viewPager;
    private ExtensiblePageIndicator extensiblePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        context = GetStartedActivity.this;
        // These flags let the layout draw under the status bar. The transparent colour is set only
        // from Lollipop on, the level where Window.setStatusBarColor exists.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initView();
        setClicks();
    }

    private void setClicks() {
        skipButton.setOnClickListener(this);
    }

    private void initView() {
        skipButton = (TextView) findViewById(R.id.skip_button);

        extensiblePageIndicator = (ExtensiblePageIndicator) findViewById(R.id.flexibleIndicator_get_started);
        viewPager = (ViewPager) findViewById(R.id.view_pager_get_started);

        // Slides appear in array order, so index 2 is the last slide.
        getStaredAdapter = new GetStaredAdapter(GetStartedActivity.this,
                new int[]{R.layout.get_started_slide1, R.layout.get_started_slide2, R.layout.get_started_slide3});

        setViewPager();
    }

    private void setViewPager() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page. Moving from slide 1 to 2
                // keeps it at 1 until slide 2 settles, and then the label becomes Get Started.
                // Dragging back drops it to 1 at once, so the label returns to Skip.
                if (position == 2) {
                    skipButton.setText("Get Started");
                } else {
                    skipButton.setText("Skip");
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("RaldaTix", "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("RaldaTix", "onPageScrollStateChanged: " + state);
            }
        });

        viewPager.setAdapter(getStaredAdapter);
        extensiblePageIndicator.initViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Skip and Get Started do the same thing here. finish removes onboarding from the back
            // stack, so pressing back on the login screen does not return to it.
            case R.id.skip_button:
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
