/*
 * Backs a live-room chat ListView with a list of ChatEntity messages and draws each message as one
 * line of text whose sender prefix is colored. The constructor registers the adapter as the list's
 * scroll listener, and onScrollStateChanged records whether the user is dragging.
 * notifyDataSetChanged reads that flag to decide whether to trim the list to its newest 50 entries
 * and jump to the last row. The list passed in is stored by reference, so trimming also removes
 * entries from the caller's list.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Live.model.ChatEntity;
import com.ixvalia.yueme.R;

import java.util.List;

public class ChatMsgListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private static String TAG = ChatMsgListAdapter.class.getSimpleName();
    static class ViewHolder {
        public TextView sendContext;
    }

    private Context context;
    private ListView mListView;
    private LayoutInflater inflater;
    private List<ChatEntity> listMessage = null;
    /**
     * Upper bound that clearFinishItem keeps on listMessage; with 53 entries, the three at index 0
     * are removed one by one.
     */
    private final static int MAXITEMCOUNT = 50;
    /**
     * Number of newest rows that redrawListViewHeight measures when sizing the list.
     */
    private final static int ITEMCOUNT = 7;
    /**
     * Set by onScrollStateChanged and read by notifyDataSetChanged to skip trimming and jumping
     * while the user drags.
     */
    private boolean mScrolling = false;

    public ChatMsgListAdapter(Context context, ListView listview, List<ChatEntity> msglist) {
        this.context = context;
        this.mListView = listview;
        this.inflater = LayoutInflater.from(context);
        this.listMessage = msglist;
        // This replaces any scroll listener already on the ListView; without it mScrolling would
        // stay false and every notify would trim and jump to the bottom.
        mListView.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        return this.listMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_chatmsg, null);
            holder.sendContext = (TextView) convertView.findViewById(R.id.sendcontext);
            // The holder is stored under a keyed tag, which leaves the view's plain tag free;
            // reads must use the same key.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        ChatEntity bean = this.listMessage.get(position);
        SpannableString sp = null;
        // Text, system message and system notify types join name and content with ": " and color
        // the name plus the colon, so the span ends at name length + 1; for sender "abc", "abc:
        // hi" is colored over indices 0 to 4. Enter, gift and follow types join with a space and
        // color only the name. The base text color set per type colors the rest of the line.
        switch (bean.getType()) {
            case Constants.SYSTEM_MESSAGE:
                sp = new SpannableString(bean.getSenderName() + ": " + bean.getContent());
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_sender))
                        , 0, bean.getSenderName().length() + 1
                        , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sendContext.setTextColor(context.getResources().getColor(R.color.live_msg_sender));
                break;
            case Constants.SYSTEM_NOTIFY:
                sp = new SpannableString(bean.getSenderName() + ": " + bean.getContent());
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_sender))
                        , 0, bean.getSenderName().length() + 1
                        , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sendContext.setTextColor(context.getResources().getColor(R.color.live_system_notify));
                break;
            case Constants.TEXT_TYPE:
                sp = new SpannableString(bean.getSenderName() + ": " + bean.getContent());
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_sender))
                        , 0, bean.getSenderName().length() + 1
                        , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sendContext.setTextColor(context.getResources().getColor(R.color.colorTextWhite));
                break;
            case Constants.MEMBER_ENTER:
                sp = new SpannableString(bean.getSenderName() + " " + bean.getContent());
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_sender))
                        , 0, bean.getSenderName().length()
                        , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sendContext.setTextColor(context.getResources().getColor(R.color.live_system_notify));
                break;
            case Constants.SEND_GIFT:
                sp = new SpannableString(bean.getSenderName() + " " + bean.getContent());
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_sender))
                        , 0, bean.getSenderName().length()
                        , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sendContext.setTextColor(context.getResources().getColor(R.color.live_gift_msg));
                break;
            case Constants.ATTENTION_HOST:
                sp = new SpannableString(bean.getSenderName() + " " + bean.getContent());
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_sender))
                        , 0, bean.getSenderName().length()
                        , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sendContext.setTextColor(context.getResources().getColor(R.color.live_msg_attention));
                break;
            default:
                break;
        }
        // Unknown types leave sp null and show an empty line, so a recycled view does not keep its
        // previous text.
        holder.sendContext.setText(sp == null ? "" : sp);

        return convertView;
    }

    private void clearFinishItem() {
        // This loops instead of removing once, so several messages added between notifies are all
        // trimmed down to MAXITEMCOUNT.
        while (listMessage.size() > MAXITEMCOUNT) {
            listMessage.remove(0);//remove oldest
        }

        JWLog.e(TAG, "list message size = " + listMessage.size());
    }

    /**
     * Sizes the ListView to the newest ITEMCOUNT rows. Walking back from the last entry, it builds
     * each row fresh through getView, measures it unconstrained, sums the heights and adds one
     * divider between each pair. Seven rows of 40px with a 2px divider give 7*40 + 6*2 = 292. An
     * empty list leaves the height unchanged.
     */
    private void redrawListViewHeight() {
        int totalHeight = 0;
        int visibleItems = 0;
        if (listMessage.size() > 0) {
            for (int i = listMessage.size() - 1; i >= 0; --i) {
                if (visibleItems < ITEMCOUNT) {
                    View listItem = getView(i, null, mListView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                    ++visibleItems;
                } else {
                    break;
                }
            }

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = totalHeight + (mListView.getDividerHeight() * (visibleItems - 1));
            mListView.setLayoutParams(params);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        Log.e(TAG, "notifyDataSetChanged->scroll: " + mScrolling);
        // While the user drags, the list is only refreshed, with no trimming and no jump, so rows
        // do not move under the finger.
        if (mScrolling) {
            super.notifyDataSetChanged();
        } else {
            clearFinishItem();
            super.notifyDataSetChanged();

            // The selection is posted so it runs after the ListView has taken in the new count;
            // getCount then reflects the trimmed list.
            mListView.post(new Runnable() {
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }
    }

    /**
     * Fling states fall to default and keep the flag as it was, so a fling that follows a drag
     * still counts as scrolling until the list goes idle.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mScrolling = false;
                break;
            // 滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mScrolling = true;
                break;
            default:
                break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
