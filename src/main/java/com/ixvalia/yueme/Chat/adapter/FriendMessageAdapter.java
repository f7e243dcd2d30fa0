/*
 * Shows the message centre's conversations, one row each with name, avatar, last message summary,
 * time and unread badge. For NormalConversation rows, the name and avatar come from a profile map
 * keyed by the other party's id when that entry has them, else from the Conversation itself.
 * setFriends_profile swaps the map and rebinds all rows. Clicks and long clicks go to listeners
 * the caller sets, together with the row's adapter position at the moment of the click.
 */
package com.ixvalia.yueme.Chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Chat.model.Conversation;
import com.ixvalia.yueme.Chat.model.NormalConversation;
import com.ixvalia.yueme.Chat.utils.TimeUtil;
import com.ixvalia.yueme.R;
import com.tencent.TIMUserProfile;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心会话列表：好友申请、系统消息和单聊会话
 */
public class FriendMessageAdapter extends RecyclerView.Adapter<FriendMessageAdapter.ViewHolder> {

    private Context mContext;
    private List<Conversation> list;
    private LayoutInflater mInflater;
    //单聊对方的资料，key为对方id
    private Map<String, TIMUserProfile> friends_profile = new HashMap<>();

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public FriendMessageAdapter(Context context, List<Conversation> list) {
        this.mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the map rather than merging into it. A null map is allowed because binding checks
     * for it; every row then uses the conversation's own name and avatar.
     */
    public void setFriends_profile(Map<String, TIMUserProfile> friends_profile) {
        this.friends_profile = friends_profile;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_friend_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Conversation conversation = list.get(position);
        TIMUserProfile profile = null;
        // Other conversation kinds keep profile null, so they use their own name and avatar.
        if (conversation instanceof NormalConversation && friends_profile != null) {
            profile = friends_profile.get(conversation.getIdentify());
        }

        //名称和头像：单聊优先用对方资料
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            // A profile with an empty nickname falls back to the conversation name.
            holder.tv_name.setText(profile.getNickName());
        } else {
            holder.tv_name.setText(conversation.getName());
        }
        if (profile != null && !TextUtils.isEmpty(profile.getFaceUrl())) {
            // The conversation's drawable avatar serves as the placeholder while the face URL
            // loads and as the fallback if loading fails.
            Picasso.with(mContext).load(profile.getFaceUrl())
                    .placeholder(conversation.getAvatar())
                    .error(conversation.getAvatar())
                    .into(holder.iv_avatar);
        } else {
            // This path also goes through Picasso, so a face URL request still pending from the
            // ImageView's earlier row is replaced rather than landing later.
            Picasso.with(mContext).load(conversation.getAvatar()).into(holder.iv_avatar);
        }

        holder.tv_last_message.setText(conversation.getLastMessageSummary());
        // getLastMessageTime is in seconds by the Conversation contract, and TimeUtil turns it
        // into the row text.
        holder.tv_time.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));

        //未读数
        long unread = conversation.getUnreadNum();
        if (unread > 0) {
            holder.tv_unread.setVisibility(View.VISIBLE);
            // The badge is capped: 150 shows "99+", while 99 shows "99". Zero or a negative count
            // hides the badge.
            holder.tv_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.tv_unread.setVisibility(View.GONE);
        }

        // A new listener is set on each bind. It reads getAdapterPosition at click time, so rows
        // moved since binding report their current index, and clicks at NO_POSITION are dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returns true even when no listener is set, which marks the long press as
                // handled.
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        TextView tv_name, tv_last_message, tv_time, tv_unread;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_last_message = (TextView) itemView.findViewById(R.id.tv_last_message);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_unread = (TextView) itemView.findViewById(R.id.tv_unread);
        }
    }
}
