/*
 * One row of the chat list, inflated from the chat_item layout, showing either a time separator or
 * a message bubble for a MessageBean. setData picks the mode from isTime. It aligns the bubble
 * right with the right avatar for the user's own messages (adminId 0), and left with the left
 * avatar otherwise. For sending and failed states it shows a progress bar or a resend icon. Every
 * view is found by name through Res, and the resend icons call whatever listener the currently
 * bound bean carries, so a row can be rebound to another bean.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.customerserviceprovider.beans.MessageBean;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.Calendar;
import java.util.Date;

public class ChatItem extends LinearLayout {
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView msgTextView;
    private TextView time;
    private View msgContainer;
    private ImageView leftResend;
    private ImageView rightResend;
    private ProgressBar leftPb;
    private ProgressBar rightPb;
    private View leftInfoContainer;
    private View rightInfoContainer;
    private View mainContent;
    private boolean isMe = false;
    private MessageBean messageBean;
    private Context mContext;

    public MessageBean getMessageBean() {
        return messageBean;
    }

    public ChatItem(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout must define every id looked up here: Res returns 0 for a missing one,
     * findViewById then gives null, and the listener setup below throws.
     */
    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(Res.getLayout(context, "chat_item"), this);
        leftImageView = (ImageView) findViewById(Res.getId(context, "left_arvatar"));
        rightImageView = (ImageView) findViewById(Res.getId(context, "right_arvatar"));
        msgTextView = (TextView) findViewById(Res.getId(context, "msg_textview"));

        leftPb = (ProgressBar) findViewById(Res.getId(context, "leftPb"));
        rightPb = (ProgressBar) findViewById(Res.getId(context, "rightPb"));
        msgContainer = findViewById(Res.getId(context, "msg_container"));
        leftResend = (ImageView) findViewById(Res.getId(context, "leftResend"));
        rightResend = (ImageView) findViewById(Res.getId(context, "rightResend"));
        leftInfoContainer = findViewById(Res.getId(context, "leftInfoContainer"));
        rightInfoContainer = findViewById(Res.getId(context, "rightInfoContainer"));
        mainContent = findViewById(Res.getId(context, "mainContent"));
        time = (TextView) findViewById(Res.getId(context, "time"));

        // The bean is read at click time, not captured, so after rebinding the click goes to the
        // new bean's listener; nothing happens when the bean has none.
        rightResend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageBean != null && messageBean.getOnResendClickedListener() != null)
                    messageBean.getOnResendClickedListener().onResendClicked();
            }
        });
        leftResend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageBean != null && messageBean.getOnResendClickedListener() != null)
                    messageBean.getOnResendClickedListener().onResendClicked();
            }
        });
    }

    /**
     * Expects a non-null bean. Each mode sets the visibility of its own views so a reused row does
     * not keep the previous layout, but status values outside 0 to 2 leave the info containers as
     * they were.
     */
    public void setData(MessageBean messageBean) {
        this.messageBean = messageBean;
        if (messageBean.isTime()) {
            mainContent.setVisibility(GONE);
            time.setVisibility(VISIBLE);
            // The Calendar is read first for today's month and day, then reused for the message
            // time.
            Calendar c = Calendar.getInstance();
            int localMonth = c.get(Calendar.MONTH) + 1;
            int localDay = c.get(Calendar.DATE);
            c.get(Calendar.HOUR_OF_DAY);
            c.get(Calendar.MINUTE);
            long t = messageBean.getTimeStamp();
            // timeStamp is in seconds, so for example 1700000000 becomes 1700000000000
            // milliseconds.
            c.setTime(new Date(t * 1000));
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Each part is zero-padded to two digits, so month 3, day 4 at 9:07 becomes "03/04
            // 09:07".
            String monthS = month >= 10 ? String.valueOf(month) : "0" + month;
            String dayS = day >= 10 ? String.valueOf(day) :  "0" + day;
            String hourS = hour >= 10 ? String.valueOf(hour) : "0" + hour;
            String minuteS = minute >= 10 ? String.valueOf(minute) :  "0" + minute;

            String timeStr = monthS + "/" + dayS + " " + hourS + ":" + minuteS;

            // Only month and day are compared, and yesterday is recognized only within the same
            // month. On the 5th, a message from today at 21:07 shows "21:07", one from the 4th
            // shows the yesterday string followed by "21:07", and one from the last day of the
            // previous month keeps the full date.
            if (localMonth == month) {
                if (localDay == day) {
                    timeStr = hourS + ":" + minuteS;
                } else {
                    if (localDay - day == 1) {
                        timeStr = Res.getString(mContext, "yesterday") + hourS + ":" + minuteS;
                    }
                }
            }
            time.setText(timeStr);
        } else {
            mainContent.setVisibility(VISIBLE);
            time.setVisibility(GONE);
            // msgContainer must sit in a RelativeLayout, or this cast fails.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgContainer.getLayoutParams();


            // Padding is saved before the background change because setBackgroundResource can
            // replace it with the drawable's own padding; it is restored after the branch.
            int bottom = msgTextView.getPaddingBottom();
            int top = msgTextView.getPaddingTop();
            int left = msgTextView.getPaddingLeft();
            int right = msgTextView.getPaddingRight();

            // isMe records the side chosen here for the status switch below.
            if (messageBean.getAdminId() == 0) {
                leftImageView.setVisibility(INVISIBLE);
                rightImageView.setVisibility(VISIBLE);
                msgTextView.setBackgroundResource(Res.getDrawable(mContext, "my_msg_bg"));
                // Both rules are set on every bind because a reused row may still carry the
                // opposite alignment. 0 removes the rule.
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                msgContainer.setLayoutParams(lp);
                isMe = true;
            } else {
                rightImageView.setVisibility(INVISIBLE);
                leftImageView.setVisibility(VISIBLE);
                msgTextView.setBackgroundResource(Res.getDrawable(mContext, "other_msg_bg"));
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                msgContainer.setLayoutParams(lp);
                isMe = false;
            }
            msgTextView.setPadding(left, top, right, bottom);
            // status: 0 sent, 1 sending, 2 failed
            switch (messageBean.getStatus()) {
                case 0:

                    leftInfoContainer.setVisibility(GONE);
                    rightInfoContainer.setVisibility(GONE);
                    break;
                case 1:

                    // For the user's own right-aligned bubble the indicator goes into the left
                    // info container, and for the other side into the right one. While sending,
                    // the resend icon is hidden but keeps its space.
                    if (isMe) {
                        leftInfoContainer.setVisibility(VISIBLE);
                        rightInfoContainer.setVisibility(GONE);

                        leftResend.setVisibility(INVISIBLE);
                        leftPb.setVisibility(VISIBLE);
                    } else {
                        leftInfoContainer.setVisibility(GONE);
                        rightInfoContainer.setVisibility(VISIBLE);
                        rightResend.setVisibility(INVISIBLE);
                        rightPb.setVisibility(VISIBLE);
                    }
                    break;
                case 2:

                    // Failed: the resend icon takes the progress bar's place in the same
                    // container.
                    if (isMe) {
                        leftInfoContainer.setVisibility(VISIBLE);
                        rightInfoContainer.setVisibility(GONE);

                        leftResend.setVisibility(VISIBLE);
                        leftPb.setVisibility(INVISIBLE);
                    } else {
                        leftInfoContainer.setVisibility(GONE);
                        rightInfoContainer.setVisibility(VISIBLE);
                        rightResend.setVisibility(VISIBLE);
                        rightPb.setVisibility(INVISIBLE);
                    }


                    break;
            }

            // content is null for a bean built without text, which the TextView shows as empty.
            msgTextView.setText(messageBean.getContent());
        }
    }
}
