/*
 * Binds each chat Message to one row layout that holds both a left and a right bubble, and shows
 * only one of them. The own user's messages go on the right, with the avatar from MySelfInfo and a
 * sending or failed state. The other party's messages go on the left, with head_url as the avatar.
 * A row also shows a time header when the message has one, and a hint line when the message
 * carries a description. The list passed in is used directly, not copied, so later changes to it
 * appear once the adapter is notified.
 */
package com.ixvalia.yueme.Chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvalia.yueme.Chat.model.Message;
import com.ixvalia.yueme.Chat.utils.TimeUtil;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.R;
import com.tencent.TIMMessageStatus;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

/**
 * 聊天界面消息列表：对方的消息在左边，自己的消息在右边
 * 发送失败的消息前显示感叹号，对方不是好友时消息下方显示未送达提示
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private Context mContext;
    private List<Message> list;
    private LayoutInflater mInflater;
    //对方头像
    private String head_url;

    public ChatAdapter(Context context, List<Message> list, String head_url) {
        this.mContext = context;
        this.list = list;
        this.head_url = head_url;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the new avatar URL. Rows already bound keep the old image until they are bound
     * again, for example after a notify call.
     */
    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = list.get(position);

        //时间
        if (message.getHasTime()) {
            holder.tv_chat_time.setVisibility(View.VISIBLE);
            holder.tv_chat_time.setText(TimeUtil.getChatTimeStr(message.getMessage().timestamp()));
        } else {
            // Each branch sets visibility both ways because holders are recycled: a holder that
            // showed a time for an earlier message would otherwise keep showing it.
            holder.tv_chat_time.setVisibility(View.GONE);
        }

        // Every row has both sides inflated, and exactly one side is made visible for each
        // message.
        if (message.isSelf()) {
            holder.ll_chat_left.setVisibility(View.GONE);
            holder.ll_chat_right.setVisibility(View.VISIBLE);
            holder.tv_right_content.setText(message.showMessage(mContext));
            // The own avatar is read from the MySelfInfo singleton at bind time, not from
            // head_url.
            loadHead(MySelfInfo.getInstance().getHead_url(), holder.iv_right_avatar);
            //发送状态
            boolean fail = message.getStatus() == TIMMessageStatus.SendFail.ordinal() || message.isSendFail();
            // A message counts as failed if its stored status equals SendFail's ordinal or
            // isSendFail() is true.
            holder.tv_send_fail.setVisibility(fail ? View.VISIBLE : View.GONE);
            // The spinner needs both not failed and a live status of Sending on the wrapped
            // TIMMessage, so the fail marker and the spinner never show together.
            holder.pb_sending.setVisibility(!fail && message.getMessage().status() == TIMMessageStatus.Sending
                    ? View.VISIBLE : View.GONE);
        } else {
            holder.ll_chat_right.setVisibility(View.GONE);
            holder.ll_chat_left.setVisibility(View.VISIBLE);
            holder.tv_left_content.setText(message.showMessage(mContext));
            // Every left row uses the same head_url, the other party's avatar.
            loadHead(head_url, holder.iv_left_avatar);
        }

        //对方不是好友的提示
        if (TextUtils.isEmpty(message.getDesc())) {
            // TextUtils.isEmpty treats null as empty too, so the hint shows only for a non-empty
            // description.
            holder.tv_chat_hint.setVisibility(View.GONE);
        } else {
            holder.tv_chat_hint.setVisibility(View.VISIBLE);
            holder.tv_chat_hint.setText(message.getDesc());
        }
    }

    /**
     * A null or empty URL loads the bundled default icon directly. Otherwise that icon is the
     * placeholder and the error image, so a recycled row's old picture is replaced right away.
     */
    private void loadHead(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(imageView);
        } else {
            Picasso.with(mContext).load(url)
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon)
                    .into(imageView);
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chat_time, tv_left_content, tv_right_content, tv_send_fail, tv_chat_hint;
        LinearLayout ll_chat_left, ll_chat_right;
        ImageView iv_left_avatar, iv_right_avatar;
        ProgressBar pb_sending;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_chat_time = (TextView) itemView.findViewById(R.id.tv_chat_time);
            ll_chat_left = (LinearLayout) itemView.findViewById(R.id.ll_chat_left);
            iv_left_avatar = (ImageView) itemView.findViewById(R.id.iv_left_avatar);
            tv_left_content = (TextView) itemView.findViewById(R.id.tv_left_content);
            ll_chat_right = (LinearLayout) itemView.findViewById(R.id.ll_chat_right);
            pb_sending = (ProgressBar) itemView.findViewById(R.id.pb_sending);
            tv_send_fail = (TextView) itemView.findViewById(R.id.tv_send_fail);
            tv_right_content = (TextView) itemView.findViewById(R.id.tv_right_content);
            iv_right_avatar = (ImageView) itemView.findViewById(R.id.iv_right_avatar);
            tv_chat_hint = (TextView) itemView.findViewById(R.id.tv_chat_hint);
        }
    }
}
