/*
 * Hosts the FAQ and manual pages in a ViewPager built in code and added to the layout's frame,
 * with a tab strip driven by the same pager. onCreate sets the content view before initViews,
 * which looks up the frame and the tab strip in it. The domain extra of the starting Intent
 * reaches each fragment twice: through its constructor and through its arguments. The soft
 * keyboard is hidden whenever the pager's scroll state changes.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.LinkedList;
import java.util.List;

public class LcmCustomMainActivity extends FragmentActivity {
    private List<Fragment> fragments;

    private void initViews(){
        fragments = new LinkedList<>();
        String domain = getIntent().getStringExtra("domain");
        LcmCustomFaqFragment faqFragment = new LcmCustomFaqFragment(domain);
        LcmCustomManualFragment manualFragment = new LcmCustomManualFragment(domain);
        // The Intent extras, including "domain", become the fragments' arguments, so a fragment
        // rebuilt through its no-argument constructor can read the domain again.
        manualFragment.setArguments(getIntent().getExtras());
        faqFragment.setArguments(getIntent().getExtras());
        fragments.add(faqFragment);
        fragments.add(manualFragment);
        // Titles follow the order of the fragments list, FAQ first, so tab i names page i.
        String[] titles = new String[]{Res.getString(this, "lcm_custom_faq"), Res.getString(this, "lcm_custom_manual")};

        ViewPager vp = new ViewPager(this);
        // A view made in code has no id, so the pager takes the easy_vp id from the resources.
        vp.setId(Res.getId(this, "easy_vp"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((FrameLayout) findViewById(Res.getId(this, "view_pager_layout"))).addView(vp, params);

        SampleFragmentPagerAdapter pagerAdapter = new SampleFragmentPagerAdapter(getSupportFragmentManager(), titles, fragments);
        vp.setAdapter(pagerAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            // On each scroll state change the keyboard is hidden if an input method is active, so
            // a keyboard opened on one page does not stay over the next.
            @Override
            public void onPageScrollStateChanged(int state) {
                CSLog.i("viewPager", "onPageScrollStateChanged:"+state);
                InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null&&imm.isActive()){
                    CSLog.i("viewPager","=======" + getCurrentFocus());
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                }
            }
        });
        LcmTabLayout slidingTabLayout = (LcmTabLayout) findViewById(Res.getId(this, "custom_tl_tabs"));
        slidingTabLayout.setViewPager(vp);
        slidingTabLayout.setTextColorResource(Res.getDrawable(this, "custom_tabs_color"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.getLayout(this, "lcm_custom_main"));
        initViews();

    }

    /**
     * Public, void and taking a View, as an android:onClick handler named in a layout must be; it
     * closes this screen.
     */
    public void stopActivity(View view){
        finish();
    }
}
