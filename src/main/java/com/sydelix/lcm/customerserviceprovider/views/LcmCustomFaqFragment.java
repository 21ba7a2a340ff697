/*
 * Shows FAQ entries grouped by category. Once the view exists, it requests a map from domain plus
 * the FAQ path through FaqBusiness. It then adds one tag per key to the tag group, selects the
 * first key in the map's iteration order and fills the list with that key's question and answer
 * rows. Tapping a tag refills the list through renderingView. The root view is inflated once and
 * kept in self, so the same tree is returned each time. faqInfoList stays null until the first
 * successful answer; a rotation rebuilds the tags from it at the new screen width.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.net.Const;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

@SuppressLint("ValidFragment")
public class LcmCustomFaqFragment extends LcmCustomeFragment{
    private EditText contentEditText;
    private ListView lv;
    private Activity mActivity;
    private TextView sendTv;
    private SwipeRefreshLayout swipeLayout;
    private Timer timer;
    /**
     * Root view inflated by the first onCreateView and returned again by later calls, so the tag
     * group and list keep their content across view recreation.
     */
    private volatile View self = null;
    private final String TAG = "LcmCustomFaqFragment";
    private final int SENDING_STATUS = 1;
    private final long FETCH_PERIOD = 5000;
    private final int FETCH_NUMBER = -10;
    private final long DELTA_TIME_IN_SECONDS = 600;
    private DisplayMetrics displayMetrics;
    private String domain;
    private TagGroup mTagGroup;
    private ListView listView;
    /**
     * Answer of the FAQ request. Each key is a tag label, and its list holds rows whose "question"
     * and "answer" entries renderingView binds to one list item. It is null until the request
     * succeeds.
     */
    HashMap<String, List<HashMap<String, String>>> faqInfoList = null;

    @SuppressLint("ValidFragment")
    public LcmCustomFaqFragment(String domain){
        super();
        this.domain = domain;
    }

    /**
     * The system makes the fragment again with this one when the activity is recreated; the domain
     * then comes from the arguments.
     */
    public LcmCustomFaqFragment(){
        super();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CSLog.d(TAG, "onConfigurationChanged");
        // Before any answer has arrived there are no tags to rebuild, so a configuration change
        // does nothing.
        if(faqInfoList != null){
            mTagGroup.removeAllViews();
            Set<String> keys = faqInfoList.keySet();
            int i = 0;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTagGroup.getLayoutParams();
            // Metrics are read again because the width changes on rotation. Margins are 31/320 of
            // the width, so 1080 px gives 33480 / 320 = 104 px on each side after integer
            // division.
            displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
            params.leftMargin = params.rightMargin = displayMetrics.widthPixels * 31 / 320;
            mTagGroup.setLayoutParams(params);

            for(String key:keys){
                mTagGroup.appendTag(key);

                // All tags were removed first, so the tag just appended sits at index i.
                TagGroup.TagView tagView = mTagGroup.getTagAt(i);
                // Minimum tag width is 57/320 of the screen width, e.g. 192 px at 1080 px.
                tagView.setMinWidth(displayMetrics.widthPixels * 57 / 320);
                // Only the first key is selected and shown, so a rotation resets the selection to
                // it.
                if(i==0){
                    tagView.setSelected(true);
                    tagView.setChecked(true);
                    renderingView(key);
                }
                i++;
            }
            // Spacing between tags is 10/320 of the width, e.g. 33 px at 1080 px.
            mTagGroup.setHorizontalSpacing(displayMetrics.widthPixels * 10 / 320);
            mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    CSLog.d(TAG, "tag0:" + tag);
                    renderingView(tag);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (self == null) {
            self = inflater.inflate(Res.getLayout(getCurrentActivity(), "lcm_custom_faq"), null);
        }

        // The cached root can still be attached to the container of the previous view. Android
        // refuses to add a view that already has a parent, so it is detached first.
        if(self.getParent() != null){
            ((ViewGroup)self.getParent()).removeView(self);
        }

        return self;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments survive recreation through the no-argument constructor, so they take priority
        // over the domain passed to the other constructor.
        if(getArguments() != null){
            domain = getArguments().getString("domain");
        }

        mTagGroup = (TagGroup) getView().findViewById(Res.getId(getContext(), "lcm_faq_tagGroup"));
        listView = (ListView) getView().findViewById(Res.getId(getContext(), "faq_lv_content"));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTagGroup.getLayoutParams();
        displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
        params.leftMargin = params.rightMargin = displayMetrics.widthPixels * 31 / 320;
        mTagGroup.setLayoutParams(params);

        // The request URL is domain followed by Const.API_CS_FAQ. The success callback below is
        // the only place that fills faqInfoList.
        FaqBusiness.getInstance().updateData(getCurrentActivity(), domain + Const.API_CS_FAQ, new FaqBusiness.OnResponseListener() {
            @Override
            public void onFail(VolleyError error) {
                // A failure only logs; faqInfoList and the tags already shown keep their earlier
                // content.
                CSLog.e(TAG, String.valueOf(error));
            }

            @Override
            public void onSuccess(HashMap<String, List<HashMap<String, String>>> data) {
                // Stored before the loop because renderingView, called for the first key, reads
                // this field.
                faqInfoList = data;
                // A recreated view reuses the cached root, whose tag group still holds the tags of
                // an earlier answer; they are removed first, as in onConfigurationChanged.
                mTagGroup.removeAllViews();
                Set<String> keys = faqInfoList.keySet();
                int i = 0;
                for(String key:keys){
                    mTagGroup.appendTag(key);

                    TagGroup.TagView tagView = mTagGroup.getTagAt(i);
                    tagView.setMinWidth(displayMetrics.widthPixels * 57 / 320);
                    if(i==0){
                        tagView.setSelected(true);
                        tagView.setChecked(true);
                        renderingView(key);
                    }
                    i++;
                }
                mTagGroup.setHorizontalSpacing(displayMetrics.widthPixels * 10 / 320);
                mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {
                        CSLog.d(TAG, "tag0:" + tag);
                        renderingView(tag);
                    }
                });
            }

        });
    }

    /**
     * Replaces the list adapter with one built from the rows of key. Each row's "question" and
     * "answer" values map to the faq_question and faq_answer views of the item layout. It logs and
     * returns when no answer has arrived yet.
     */
    protected void renderingView(String key){
        if(faqInfoList == null){
            CSLog.e(TAG, "faqInfoList is null");
            return;
        }
        List<HashMap<String, String>> list = faqInfoList.get(key);
        // getContext() is null once the fragment is detached, which an answer can arrive after;
        // the activity kept by getCurrentActivity still resolves the layout and ids.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getCurrentActivity(), list, Res.getLayout(getCurrentActivity(), "lcm_custom_faq_item"),
                new String[]{"question", "answer"}, new int[]{Res.getId(getCurrentActivity(), "faq_question"), Res.getId(getCurrentActivity(), "faq_answer")});
        listView.setAdapter(simpleAdapter);
    }
}
