/*
 * Runs a customer service chat screen: it loads the newest page of messages from the server, loads
 * older pages on pull-to-refresh, polls for newer ones every five seconds while resumed, and posts
 * what the user types. Every result lands in mbList, the one list the adapter shows. That list
 * mixes server messages, local sends flagged offline, and time marker rows inserted wherever
 * neighbours are more than DELTA_TIME_IN_SECONDS apart. getLastPosition finds the newest server
 * id, which polls and sends start from and dropShown trims against. A send first adds a local
 * entry, which the server's reply replaces or which is moved to the end as failed, with a resend
 * hook.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.customerserviceprovider.beans.MessageBean;
import com.sydelix.lcm.customerserviceprovider.net.Const;
import com.sydelix.lcm.customerserviceprovider.net.VolleyManager;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is silenced because of the constructor that takes an argument. The system
 * recreates fragments through the no-argument constructor, which leaves domain unset unless the
 * arguments carry it.
 */
@SuppressLint("ValidFragment")
public class LcmCustomManualFragment extends LcmCustomeFragment
{
    private static LcmCustomManualFragment instance;
    private final String TAG = "LcmCustomManualFragment";
    /**
     * Status for an entry that is being sent; processSendError sets 2 for a failed one.
     */
    private final int SENDING_STATUS = 1;
    /**
     * The inflated root, kept across onCreateView calls so that a recreated view reuses the same
     * layout tree.
     */
    private volatile View self;
    private ListView lv;
    private TextView sendTv;
    private EditText contentEditText;
    private ChatListViewAdapter chatListViewAdapter;
    /**
     * The adapter is handed this very list by dataChange. It outlives the view, so a recreated
     * view shows it again without fetching.
     */
    private List<MessageBean> mbList = new ArrayList<MessageBean>();

    private SwipeRefreshLayout swipeLayout;
    /**
     * Made in onResume, then cancelled and cleared in onPause, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer timer; // 5s
    /**
     * In milliseconds. It is both the first delay and the period, so the first poll comes five
     * seconds after onResume.
     */
    private final long FETCH_PERIOD = 5 * 1000;
    /**
     * Sent as the offset of every fetchBefore page; fetchAfter sends Integer.MAX_VALUE instead.
     */
    private final int FETCH_NUMBER = -10;
    /**
     * 600. A larger timestamp gap between neighbouring messages gets a time marker row; for
     * example, 1000 then 1700 gives 700, so a marker is added.
     */
    private final long DELTA_TIME_IN_SECONDS = 10 * 60;
    /**
     * Prefixed to the Const path in every request URL.
     */
    private String domain;


    /**
     * Stores domain only in the field, not in the arguments, so onViewCreated keeps this value
     * only when no arguments are set.
     */
    @SuppressLint("ValidFragment")
    public LcmCustomManualFragment(String domain)
    {
        this.domain = domain;

    }

    /**
     * The system makes the fragment again with this one when the activity is recreated; the domain
     * then comes from the arguments.
     */
    public LcmCustomManualFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated once; later calls, made after the old view was destroyed, hand back the same
        // tree.
        if (null == self)
        {
            self = inflater.inflate(Res.getLayout(getCurrentActivity(),
                "lcm_custom_manual"), null);
        }
        // A View can have only one parent, and adding one that still has a parent throws, so it is
        // detached from its old container first.
        if (null != self.getParent())
        {
            ((ViewGroup)self.getParent()).removeView(self);
        }
        return self;
    }

    /**
     * Stops polling when the Fragment is no longer in the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (null != timer)
        {
            timer.cancel();
            timer = null;
        }
        // The listener is told of the pause, with the host activity, only when both the provider
        // and its listener exist.
        if (CustomerServiceProvider.getInstance(getCurrentActivity()) != null && CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener() != null)
            CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener().onPause(getCurrentActivity());
    } // onPause()

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (null == timer)
        {
            // true runs the timer on a daemon thread.
            timer = new Timer(true);
        }
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the timer thread; getLastPosition reads mbList, which the UI thread
                // changes, so the poll is handed to the UI thread.
                lv.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // getLastPosition is read when the poll runs, so each poll asks for what
                        // came after the newest server id at that moment. With nothing loaded it
                        // sends Integer.MAX_VALUE.
                        fetchAfter(getLastPosition());
                    }
                });
            }
        }, FETCH_PERIOD, FETCH_PERIOD);
        if (CustomerServiceProvider.getInstance(getCurrentActivity()) != null && CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener() != null)
            CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener().onResume(getCurrentActivity());
    } // onResume

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Arguments, when set, override the constructor's domain; this is how a fragment recreated
        // through the no-argument constructor gets it back.
        if(null != getArguments())
        {
            domain = getArguments().getString("domain");
        }
        getCurrentActivity().setTitle(Res.getString(getCurrentActivity(),
            "customer_service"));
        lv = (ListView)getView().findViewById(
            Res.getId(getCurrentActivity(), "chatListview"));
        contentEditText = (EditText)getView().findViewById(
            Res.getId(getCurrentActivity(), "content"));
        // A new adapter is made for each created view; dataChange or the first fetch fills it from
        // mbList.
        chatListViewAdapter = new ChatListViewAdapter(getCurrentActivity());
        lv.setAdapter(chatListViewAdapter);

        swipeLayout = (SwipeRefreshLayout)getView().findViewById(
                Res.getId(getCurrentActivity(), "swipe_refresh"));
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (null != mbList && mbList.size() > 0)
                {
                    // The first entry is the oldest shown, and its id is the position that older
                    // pages are fetched before. With nothing shown there is no anchor, so the
                    // spinner is just stopped.
                    int position = mbList.get(0).getId();
                    fetchBefore(position);
                } else {
                    CSLog.e(TAG, "no position.");
                    swipeLayout.setRefreshing(false);
                }
            }
        });
        // Initial load uses the largest position with the negative FETCH_NUMBER offset.
        // Pull-to-refresh sends the same request shape with the oldest loaded id. A recreated view
        // keeps mbList, which holds the newest page already, so it is only shown again; polling
        // brings what came since.
        if (mbList.isEmpty())
        {
            // Long.MAX_VALUE as the position lies above every int id.
            fetchBefore(Long.MAX_VALUE);
        }
        else
        {
            dataChange(mbList);
        }
        sendTv = (TextView)getView().findViewById(
            Res.getId(getCurrentActivity(), "send"));

        sendTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String content = contentEditText.getText().toString();
                // trim() strips whitespace, including newlines, so blank input gets a toast, is
                // not sent, and stays in the field.
                if (TextUtils.isEmpty(content.trim()))
                {
                    Toast.makeText(
                        getCurrentActivity(),
                        Res.getString(getCurrentActivity(),
                            "cs_msg_error_empty_content"),
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(content))
                {
                    Toast.makeText(
                        getCurrentActivity(),
                        Res.getString(getCurrentActivity(),
                            "cs_msg_error_empty_content"),
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(content.replaceAll("\\n", "")))
                {
                    Toast.makeText(
                            getCurrentActivity(),
                            Res.getString(getCurrentActivity(),
                                    "cs_msg_error_empty_content"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The untrimmed text is sent, and the field is cleared at once, before any reply
                // comes.
                sendMsg(content);
                contentEditText.setText("");
            }
        });
    } // onViewCreated(View, Bundle)

    /**
     * Returns list with a time marker inserted before each entry that follows a regular message by
     * more than DELTA_TIME_IN_SECONDS. The last entry has no right neighbour, and a marker or
     * offline entry on the left of a pair is not compared. When nothing is inserted, the same list
     * object is returned; otherwise a new ArrayList is returned. A null input returns null.
     * Example: timestamps 100, 200, 1000, 1100 give 100, 200, marker 1000, 1000, 1100.
     */
    private List<MessageBean> addTimeToMessageList(List<MessageBean> list)
    {
        List<Map> mapList = new ArrayList<Map>();
        if (null != list)
        {
            int size = list.size();
            LinkedList<MessageBean> ll = new LinkedList<MessageBean>(list);
            // Gaps are collected first and inserted afterwards, so the indexes found during the
            // scan refer to the unchanged list.
            for (int i = 0; i < size; i++)
            {
                MessageBean mb_i = ll.get(i);
                if (mb_i.isTime() || mb_i.isOffline() || (i + 1 >= size))
                {
                    continue;
                }
                // A marker already in the next slot means this gap has one, so none is added for
                // this pair.
                if (ll.get(i + 1).isTime())
                {
                    i = i + 2;
                    continue;
                }
                long former = ll.get(i).getTimeStamp();
                long later = ll.get(i + 1).getTimeStamp();
                long delta = later - former;
                CSLog.d(TAG, "add a time. delta: " + delta);
                if (delta > DELTA_TIME_IN_SECONDS) // 10 min
                {

                    Map<String, Long> mapTmp = new HashMap<String, Long>();
                    // The index of the later message in the original list; the marker goes in
                    // front of it.
                    mapTmp.put("index", (long)(i + 1));
                    mapTmp.put("timeStamp", ll.get(i + 1).getTimeStamp());
                    mapList.add(mapTmp);
                }
            }
            if (mapList.size() > 0)
            {
                int offset = 0;
                for (int i = 0; i < mapList.size(); i++)
                {
                    Map<String, Long> mapGet = mapList.get(i);
                    // Each earlier insert shifts later slots by one, hence the offset. Example:
                    // recorded indexes 2 and 4 are inserted at 2 and 5.
                    ll.add((int)(mapGet.get("index") + offset),
                        new MessageBean(true, mapGet.get("timeStamp")));
                    offset++;
                }
                list = new ArrayList<MessageBean>(ll);
            }
        }
        return list;
    }

    /**
     * Called after each change to mbList. It also ends any pull-to-refresh spinner.
     */
    private void dataChange(List<MessageBean> list)
    {
        chatListViewAdapter.setDataList(list);
        chatListViewAdapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    /**
     * POSTs {"content": message} to /cs/ask with the newest server id. The returned chatList, less
     * what a crossing poll or send has shown already, is appended in place of the pending
     * tempMessage. A missing or empty chatList, one whose entries all fail to parse, or a network
     * error, marks tempMessage as failed.
     */
    private void doSendMessage(long position, String message, final MessageBean tempMessage)
    {
        // position is the newest server id when the send began. The text goes in the JSON body and
        // the position in the query string.
        String api = "?position=" + position;
        String url = domain + Const.API_CS_ASK + api;

        Map<String, String> map = new HashMap<String, String>();
        map.put("content", message);
        JSONObject jsonObject = new JSONObject(map);

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, url, jsonObject,
            new Response.Listener<JSONObject>()
            {
                @TargetApi(Build.VERSION_CODES.FROYO)
                @Override
                public void onResponse(JSONObject response)
                {
                    CSLog.d(TAG, response.toString());
                    JSONArray result = response.optJSONArray("chatList");
                    int length = null == result ? 0 : result.length();
                    if (null != result && length > 0)
                    {
                        List<MessageBean> _list = new ArrayList<MessageBean>();
                        for (int i = 0; i < length; i++)
                        {
                            // Entries that fail to parse or come back null are skipped, so _list
                            // can be shorter than length.
                            try
                            {
                                MessageBean mb = MessageBean.fromJSON(result.getJSONObject(i));
                                if (null != mb)
                                {
                                   _list.add(mb);
                                }
                            }
                            catch (JSONException e)
                            {
                                CSLog.e(TAG, "generate MessageBean error.", e);
                            }
                        }
                        if (_list.size() > 0)
                        {
                            // With mbList empty, the removal and the junction check are skipped
                            // and the page is just appended.
                            if (null != mbList && mbList.size() > 0)
                            {
                                //drop the pending local message; the server's chat list replaces it
                                mbList.remove(tempMessage);
                                // A poll or another send that crossed this one may have shown the
                                // first of these already.
                                dropShown(_list);
                                try {
                                    // The gap is measured from the last kept entry to the first
                                    // returned message, which the marker goes before.
                                    MessageBean mb1 = mbList.get(mbList.size() - 1);
                                    MessageBean mb2 = _list.get(0);
                                    long former = mb1.getTimeStamp();
                                    long later = mb2.getTimeStamp();
                                    long delta = later - former;
                                    CSLog.d(TAG, "add a time. delta: " + delta);
                                    // Example: a last kept entry at 1000 and a first returned
                                    // message at 1700 give 700, which is over 600, so a marker
                                    // stamped 1700 goes between them.
                                    if (delta > DELTA_TIME_IN_SECONDS) // 10 min
                                    {
                                        mbList.add(new MessageBean(true, mb2.getTimeStamp()));
                                    }
                                } catch (IndexOutOfBoundsException e){
                                    //When user at first time sent message, or every returned message shows already, this exception will cause.
                                    CSLog.w(TAG, "Exception caused by first message sent, do not display timestamp", e);
                                }
                            }


                            // Markers are also placed between the returned messages. _list may be
                            // empty here when dropShown removed everything, and then nothing is
                            // appended.
                            mbList.addAll(addTimeToMessageList(_list));
                            dataChange(mbList);
                            // Jumps straight to the last row, where polls scroll there smoothly.
                            lv.setSelection(chatListViewAdapter.getCount() - 1);
                        }
                        else
                        {
                            // Every returned entry failed to parse, so nothing can replace the
                            // placeholder.
                            processSendError(tempMessage);
                        }
                    }else {
                        Toast.makeText(getCurrentActivity(),
                                Res.getString(getCurrentActivity(),
                                        "cs_msg_error_send_error"),
                                Toast.LENGTH_LONG).show();

                        processSendError(tempMessage);
                    }

                }
            }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                CSLog.e(TAG, error.toString());

                // A network failure turns the placeholder into a failed entry at the end of the
                // list.
                processSendError(tempMessage);
            }
        });

        VolleyManager.getInstance(getCurrentActivity()).onRunHttp(request);
    }

    /**
     * Fetches everything after position (offset Integer.MAX_VALUE) and appends what is not shown
     * yet. An empty chatList only logs, and errors are only logged.
     */
    private void fetchAfter(long position)
    {
        String api = "?position=" + position + "&offset=" + Integer.MAX_VALUE;
        String url = domain + Const.API_CS_LIST + api;
        CSLog.d(TAG, "api: " + url);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.GET, url, new JSONObject(),
            new Response.Listener<JSONObject>()
            {
                @TargetApi(Build.VERSION_CODES.FROYO)
                @Override
                public void onResponse(JSONObject response)
                {
                    CSLog.d(TAG, response.toString());
                    JSONArray result = response.optJSONArray("chatList");
                    int length = null == result ? 0 : result.length();

                    if (null != result && length > 0)
                    {
                        List<MessageBean> _list = new ArrayList<MessageBean>();
                        for (int i = 0; i < length; i++)
                        {
                            try
                            {
                                MessageBean mb = MessageBean.fromJSON(result.getJSONObject(i));
                                if (null != mb)
                                {
                                    _list.add(mb);
                                }
                            }
                            catch (JSONException e)
                            {
                                CSLog.e(TAG, "generate MessageBean error.", e);
                            }
                        }
                        // A send or another poll that crossed this one may have shown the first of
                        // these already.
                        dropShown(_list);
                        // Nothing is left when every returned message was already shown, and
                        // mbList is then not touched.
                        if (_list.size() > 0)
                        {
                            if (null != mbList && mbList.size() > 0)
                            {
                                // The junction gap is taken to the oldest returned message, which
                                // the marker goes before, the same as after a send.
                                MessageBean mb1 = mbList.get(mbList.size() - 1);
                                MessageBean mb2 = _list.get(0);
                                long former = mb1.getTimeStamp();
                                long later = mb2.getTimeStamp();
                                long delta = later - former;
                                CSLog.d(TAG, "add a time. delta: " + delta);
                                if (delta > DELTA_TIME_IN_SECONDS) // 10 min
                                {
                                    mbList.add(new MessageBean(true, mb2.getTimeStamp()));
                                }
                            }
                            mbList.addAll(addTimeToMessageList(_list));
                            dataChange(mbList);
                            // Brings the newest row into view.
                            lv.smoothScrollToPosition(chatListViewAdapter.getCount() - 1);
                        }
                    }
                    else
                    {
                        CSLog.d(TAG, "no new message.");
                    }

                }
            }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                CSLog.e(TAG, error.toString());
            }
        });

        VolleyManager.getInstance(getCurrentActivity()).onRunHttp(request);
    }

    /**
     * Loads the page before position with offset FETCH_NUMBER and prepends it to mbList with time
     * markers, keeping the rows the user was looking at in place. It serves the first load with
     * Long.MAX_VALUE and pull-to-refresh with the oldest shown id. A missing or empty chatList, or
     * a network error, only stops the spinner.
     */
    private void fetchBefore(long position)
    {
        String api = "?position=" + position + "&offset=" + FETCH_NUMBER;
        String url = domain + Const.API_CS_LIST + api;
        CSLog.d(TAG, "api: " + url);

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.GET, url, new JSONObject(),
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    CSLog.d(TAG, response.toString());
                    JSONArray result = response.optJSONArray("chatList");
                    int length = null == result ? 0 : result.length();

                    if (null != result && length > 0)
                    {
                        List<MessageBean> _list = new ArrayList<MessageBean>();
                        // Walking backwards while inserting at the front keeps the array's order
                        // in _list.
                        for (int i = length - 1; i >= 0; i--)
                        {
                            try
                            {
                                MessageBean mb = MessageBean.fromJSON(result.getJSONObject(i));
                                if (null != mb)
                                {
                                    _list.add(0, mb);
                                }
                            }
                            catch (JSONException e)
                            {
                                CSLog.e(TAG, "generate MessageBean error.", e);
                            }
                        }
                        if (_list.size() > 0)
                        {
                            List<MessageBean> result_list = addTimeToMessageList(_list);
                            // Number of time markers added inside the page and at its junction.
                            int offset = result_list.size() - _list.size();
                            // A gap between the page's newest message and the current first entry
                            // gets a marker at the front of mbList, stamped with that first
                            // entry's time, before the page is prepended.
                            if (mbList.size() > 0 && mbList.get(0).getTimeStamp() - _list.get(_list.size() - 1).getTimeStamp() > DELTA_TIME_IN_SECONDS)
                            {
                                mbList.add(0, new MessageBean(true, mbList.get(0).getTimeStamp()));
                                offset++;
                            }
                            mbList.addAll(0, result_list);
                            dataChange(mbList);
                            // Example: first visible row 0 and a page of 10 with one inner and one
                            // junction marker give offset 2, so row 12, which was row 0, goes to
                            // the top.
                            int first_visit = lv.getFirstVisiblePosition();
                            // Keep the previously visible items in place after
                            // prepending the older page
                            lv.setSelectionFromTop(first_visit + _list.size() + offset, 0);
                        }
                    }
                    else
                    {
                        swipeLayout.setRefreshing(false);
                    }

                }
            }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                CSLog.e(TAG, error.toString());
                swipeLayout.setRefreshing(false);
            }
        });

        VolleyManager.getInstance(getCurrentActivity()).onRunHttp(request);
    }

    /**
     * Scans from the end past offline entries, such as local sends, and past time markers, then
     * returns the first server id found. Integer.MAX_VALUE comes back when the list is null, empty
     * or holds only such entries; dropShown reads that as nothing shown.
     */
    private int getLastPosition()
    {
        if (null == mbList)
        {
            return Integer.MAX_VALUE;
        }
        int size = mbList.size();
        if (size == 0)
        {
            return Integer.MAX_VALUE;
        }
        for (int i = size - 1; i >= 0; i--)
        {
            MessageBean mb = mbList.get(i);
            if (mb.isOffline() || mb.isTime())
            {
                continue;
            }
            return mb.getId();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Drops from the front of a returned page the messages that are shown already, so only those
     * after the newest shown id are added.
     */
    private void dropShown(List<MessageBean> list)
    {
        int last = getLastPosition();
        // Only a leading run is removed, stopping at the first newer id. Example: with last shown
        // id 42, ids 41, 42, 43, 44 leave 43, 44. Integer.MAX_VALUE keeps the page whole.
        while (last != Integer.MAX_VALUE && list.size() > 0 && list.get(0).getId() <= last)
        {
            list.remove(0);
        }
    }

    /**
     * Sends a failed entry again with its own content. The same bean stays the placeholder, so the
     * reply replaces it or processSendError marks it failed again.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void resendMsg(MessageBean mb){
        //remove the fail message bean at first, and add into list again.
        mbList.remove(mb);
        // The bean is moved to the end of the list, marked as sending, before being sent again.
        mb.setStatus(SENDING_STATUS);
        mbList.add(mb);
        dataChange(mbList);
        lv.smoothScrollToPosition(mbList.size());
        // The bean is still offline, so getLastPosition skips it and gives the newest server id.
        doSendMessage(getLastPosition(), mb.getContent(), mb);
    }

    /**
     * Shows the text at once as a local entry. It is flagged offline so getLastPosition skips it,
     * has status 1 for sending, and chat type 0. The bean is then passed to doSendMessage as the
     * placeholder to replace.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void sendMsg(String content){
        MessageBean mb = new MessageBean();
        mb.setChatType(0);
        mb.setIsOffline(true);
        mb.setContent(content);
        //set status is sending.
        mb.setStatus(SENDING_STATUS);
        mbList.add(mb);
        dataChange(mbList);
        lv.smoothScrollToPosition(mbList.size());
        doSendMessage(getLastPosition(), content, mb);
    }

    /**
     * The listener set here, once invoked, hands the same bean to resendMsg, so repeated failures
     * keep cycling through this method.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void processSendError(final MessageBean tempMessage)
    {
        //move the pending message to the end of the list, marked as failed (status == 2)
        mbList.remove(tempMessage);
        tempMessage.setStatus(2);
        tempMessage.setOnResendClickedListener(new MessageBean.OnResendClickedListener() {
            @Override
            public void onResendClicked() {
                resendMsg(tempMessage);
            }
        });
        mbList.add(tempMessage);
        dataChange(mbList);
        lv.smoothScrollToPosition(mbList.size());
    }

    //===================================================================================

    class ChatListViewAdapter extends BaseAdapter
    {
        private Context context;
        /**
         * Holds the fragment's mbList itself, so changes show after notifyDataSetChanged. Until
         * setDataList is called, getCount reports 0.
         */
        private List<MessageBean> dataList;

        public ChatListViewAdapter(Context context)
        {
            this.context = context;
        }

        public void setDataList(List<MessageBean> dataList)
        {
            this.dataList = dataList;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Rows are not clickable or selectable.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public int getCount()
        {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position)
        {

            // No item object is exposed; getView reads the list directly.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return dataList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2)
        {
            if (null == convertView)
            {
                // Every row is created here as a ChatItem, so a recycled convertView can always be
                // cast back.
                convertView = new ChatItem(context);
            }
            ((ChatItem)convertView).setData(dataList.get(position));
            return convertView;
        }

    }
}
