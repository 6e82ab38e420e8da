/*
 * Shows a slide-show intro screen. onCreate builds a pager above a thin separator and a bottom
 * bar, wires up the buttons and page changes, and then calls the subclass's init to fill mSlides
 * before the adapter is attached to the pager. The adapter, the dot row and the Next/Done label
 * all come from mSlides and the pager's current item. The setters below use views built in
 * onCreate, so they need it to have run.
 */
package com.fennolor.apps.xficonnect.widget.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An introduction made of slides (fragments) in a pager, with Skip on the left, the position dots
 * in the middle and Next (Done on the last slide) on the right. The subclass adds its slides in
 * init and hears of Skip, Next, Done and each change of slide.
 */
public abstract class AppIntro extends AppCompatActivity {

    /**
     * Protected so the subclass can read or move the current slide; it is null until onCreate
     * runs.
     */
    protected ViewPager pager;

    /**
     * The list order is the slide order. The adapter reads this list live, so a new slide appears
     * after notifyDataSetChanged.
     */
    private final List<Fragment> mSlides = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private View mSeparator;
    private Button mSkipButton;
    private Button mNextButton;
    private TextView mIndicator;

    /**
     * Called from onCreate after the views and the adapter exist, but before the adapter is set on
     * the pager; slides are added here.
     */
    public abstract void init(Bundle savedInstanceState);

    public abstract void onSkipPressed();

    public abstract void onDonePressed();

    /**
     * Runs on each page selection, after updateBar has redrawn the dots and the Next/Done label.
     */
    public abstract void onSlideChanged();

    public abstract void onNextPressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        // FragmentPagerAdapter places each slide fragment into its container by the container's
        // id, so the pager must have one.
        pager.setId(View.generateViewId());
        // A height of 0 with weight 1 gives the pager whatever height the separator and the bar
        // leave.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mSeparator = new View(this);
        mSeparator.setBackgroundColor(Color.LTGRAY);
        // The separator is about one dp thick but never less than one pixel: density 0.75 gives
        // (int) 0, which is raised to 1, and density 2.75 gives 2.
        root.addView(mSeparator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mSkipButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        mSkipButton.setText("Skip");
        mSkipButton.setOnClickListener(v -> onSkipPressed());
        mIndicator = new TextView(this);
        mIndicator.setGravity(Gravity.CENTER);
        mNextButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        mNextButton.setOnClickListener(v -> {
            // On the last slide, or when there are no slides (size 0 gives -1, and item 0 is at
            // least that), Next acts as Done.
            if (pager.getCurrentItem() >= mSlides.size() - 1) {
                onDonePressed();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                onNextPressed();
            }
        });
        bar.addView(mSkipButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bar.addView(mIndicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mNextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The bar is 56 dp tall in pixels, e.g. 112 at density 2.
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * density)));
        setContentView(root);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position);
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        };
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
                onSlideChanged();
            }
        });

        // init runs before setAdapter so that the pager's first layout already sees the slides. An
        // addSlide call inside init finds mAdapter and mIndicator already set, so it refreshes
        // them.
        init(savedInstanceState);
        pager.setAdapter(mAdapter);
        updateBar();
    }

    /**
     * Before onCreate the slide is only stored; after it, the adapter and the bar are refreshed
     * too.
     */
    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mIndicator != null) {
            updateBar();
        }
    }

    /**
     * Needs onCreate to have built mSeparator.
     */
    public void showSeparator(boolean show) {
        mSeparator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setColorSkipButton(int color) {
        mSkipButton.setTextColor(color);
    }

    /** Slides move with a depth effect: the outgoing slide fades and shrinks behind the next. */
    public void setDepthAnimation() {
        // position is the page's offset from the current page, in page widths. A page halfway to
        // the right (0.5) gets alpha 0.5 and scale 0.875, and a shift of -0.5 widths cancels its
        // slide so it stays in place. Pages at or left of the centre move normally, and pages a
        // full width or more away get alpha 0.
        pager.setPageTransformer(true, (page, position) -> {
            if (position <= 0f || position >= 1f) {
                page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
                page.setTranslationX(0f);
                page.setScaleX(1f);
                page.setScaleY(1f);
            } else {
                page.setAlpha(1f - position);
                page.setTranslationX(page.getWidth() * -position);
                float scale = 0.75f + 0.25f * (1f - position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    /**
     * Writes a filled dot for the current item and a hollow dot for every other slide, so 3 slides
     * at item 1 show hollow, filled, hollow.
     */
    private void updateBar() {
        int current = pager.getCurrentItem();
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mSlides.size(); i++) {
            dots.append(i == current ? '\u25CF' : '\u25CB');
        }
        mIndicator.setText(dots);
        // With no slides, size - 1 is -1, so the label reads Done.
        mNextButton.setText(current >= mSlides.size() - 1 ? "Done" : "Next");
    }
}
