/*
 * Binds a ranked contribution list into four row layouts. The first entry gets a large card that
 * can also show a total score. The second and third entries share one medal layout whose numeral,
 * crown, ribbon and badge images change by position. Later entries show a "NO.n" label, and an
 * empty list yields a single placeholder row. getItemViewType picks the layout from the position
 * and whether the list is empty. getItemCount reports one row when the list is empty, so the
 * placeholder can appear. Callers fill the public myList and total_score directly.
 */
package com.ixvalia.yueme.Global.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.RosterallInfo;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContributionDialogRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Rows in rank order, where index 0 is first place. It starts empty and, being public, is
     * filled or replaced by callers.
     */
    public List<RosterallInfo.DataBean> myList;
    /**
     * Shown only on the first row, and only when showTotalScore is true. Set it before the list is bound.
     */
    public int total_score = 0;
    /**
     * Set once in the constructor and not changed afterwards.
     */
    boolean showTotalScore;
    public ContributionDialogRecyclerviewAdapter(Context mContext, boolean showTotalScore) {
        this.mContext = mContext;
        myList = new ArrayList<RosterallInfo.DataBean>();
        this.showTotalScore = showTotalScore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType outside 0 to 4, and getItemViewType below only yields
        // values in that range.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_contribution_recyclerview_1, parent, false);
                holder = new ViewHolder1(view);
                break;
            // Second and third place share one layout, and binding tells them apart by position.
            case 1:
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_contribution_recyclerview_2, parent, false);
                holder = new ViewHolder2(view);
                break;
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_contribution_recyclerview_3, parent, false);
                holder = new ViewHolder3(view);
                break;
            // Placeholder layout used only when myList is empty.
            case 4:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_contribution_notdata_recyclerview_4, parent, false);
                holder = new ViewHolder4(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            // First-place row: avatar, name, gendered background, score and, if enabled, the total
            // score.
            case 0:
                ViewHolder1 holder1 = (ViewHolder1) holder;
                // An empty or null head_url loads the default icon directly. Otherwise the URL
                // loads with the default icon as both placeholder and error image.
                if (TextUtils.isEmpty(myList.get(position).getHead_url())) {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder1.civ_conthead_1);
                }else{
                    Picasso.with(mContext).load(myList.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder1.civ_conthead_1);
                }
                // An empty nickname is replaced by a fixed prompt text.
                if (TextUtils.isEmpty(myList.get(position).getNickname())) {
                    holder1.tv_mane_1.setText("帮我取个名字吧");
                }else{
                    holder1.tv_mane_1.setText(myList.get(position).getNickname());
                }
                // Sex "1" selects the male background; anything else selects the female one.
                if (myList.get(position).getSex().equals("1")) {
                    Picasso.with(mContext).load(R.mipmap.man_backgroun).into(holder1.iv_backgroud);
                }else {
                    Picasso.with(mContext).load(R.mipmap.woman_backgroun).into(holder1.iv_backgroud);
                }
                // Appending "" turns the score into a string. This makes the call
                // setText(CharSequence) rather than setText(int), which would treat the number as
                // a string resource id.
                holder1.tv_mz_1.setText(myList.get(position).getScore()+"");
                // Visibility is only ever set to VISIBLE here, so when showTotalScore is false
                // tv_zmz keeps the visibility its layout declares.
                if (this.showTotalScore) {
                    holder1.tv_zmz.setVisibility(View.VISIBLE);
                    holder1.tv_zmz.setText(total_score + "魅值");
                }
                break;
            case 1:
            case 2:
                ViewHolder2 holder2 = (ViewHolder2) holder;
                // Position 1 loads the "2" image set and hides civ_conthead_3. Position 2 loads
                // the "3" set and shows civ_conthead_2. These positions have different view types,
                // so each holder only ever binds one of them.
                if (position == 1) {
                    Picasso.with(mContext).load(R.mipmap.two).into(holder2.iv_number);
                    Picasso.with(mContext).load(R.mipmap.crown_2).into(holder2.iv_crown);
                    Picasso.with(mContext).load(R.mipmap.riband_2).into(holder2.iv_riband);
                    Picasso.with(mContext).load(R.mipmap.no_2).into(holder2.iv_no);
                    holder2.civ_conthead_3.setVisibility(View.GONE);
                }else if (position == 2) {
                    Picasso.with(mContext).load(R.mipmap.three).into(holder2.iv_number);
                    Picasso.with(mContext).load(R.mipmap.crown_3).into(holder2.iv_crown);
                    Picasso.with(mContext).load(R.mipmap.riband_3).into(holder2.iv_riband);
                    Picasso.with(mContext).load(R.mipmap.no_3).into(holder2.iv_no);
                    holder2.civ_conthead_2.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(myList.get(position).getHead_url())) {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder2.civ_conthead_2);
                }else{
                    Picasso.with(mContext).load(myList.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder2.civ_conthead_2);
                }
                if (TextUtils.isEmpty(myList.get(position).getNickname())) {
                    holder2.tv_mane_2.setText("帮我取个名字吧");
                }else{
                    holder2.tv_mane_2.setText(myList.get(position).getNickname());
                }
                if (myList.get(position).getSex().equals("1")) {
                    Picasso.with(mContext).load(R.mipmap.man_backgroun).into(holder2.iv_backgroud_2);
                }else {
                    Picasso.with(mContext).load(R.mipmap.woman_backgroun).into(holder2.iv_backgroud_2);
                }
                holder2.tv_mz_2.setText(myList.get(position).getScore()+"");
                break;
            case 3:
                ViewHolder3 holder3 = (ViewHolder3) holder;
                // The rank label is one more than the index; for example, position 3 shows "NO.4".
                holder3.number.setText("NO."+ (position+1));
                if (TextUtils.isEmpty(myList.get(position).getHead_url())) {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder3.civ_conthead_3);
                }else{
                    Picasso.with(mContext).load(myList.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder3.civ_conthead_3);
                }
                if (TextUtils.isEmpty(myList.get(position).getNickname())) {
                    holder3.tv_mane_3.setText("帮我取个名字吧");
                }else{
                    holder3.tv_mane_3.setText(myList.get(position).getNickname());
                }
                if( myList.get(position).getSex().equals("1") ){
                    Picasso.with(mContext).load(R.mipmap.man_backgroun).into(holder3.iv_backgroud_3);
                }else {
                    Picasso.with(mContext).load(R.mipmap.woman_backgroun).into(holder3.iv_backgroud_3);
                }
                holder3.tv_mz_3.setText(myList.get(position).getScore()+"");
                break;
            // The placeholder never reads myList, so binding position 0 of an empty list works.
            case 4:
                ViewHolder4 holder4 = (ViewHolder4) holder;
                holder4.tv_notdata.setText("还没有人给你送礼物，快去直播吧~");
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is only a starting value, and every branch below overwrites it.
        int type = -1;
        // Emptiness is checked before position, so with no data the single row at position 0 gets
        // type 4. With five entries the types are 0, 1, 2, 3, 3.
        if (myList.size() == 0) {
            type = 4;
        }else{
            if (position == 0) {
                type = 0;
            }else if (position == 1) {
                type = 1;
            }else if (position == 2) {
                type = 2;
            }else{
                type = 3;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the type-4 placeholder is shown; otherwise there is
        // one row per entry.
        return myList.size() == 0 ? 1 : myList.size();
    }

    /**
     * Caches the first-place row's views so each bind avoids repeated findViewById calls.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_1;
        TextView tv_mane_1,tv_mz_1,tv_zmz;
        ImageView iv_backgroud;
        public ViewHolder1(View itemView) {
            super(itemView);
            civ_conthead_1 = (CircleImageView) itemView.findViewById(R.id.civ_conthead_1);
            tv_mane_1 = (TextView) itemView.findViewById(R.id.tv_mane_1);
            tv_mz_1 = (TextView) itemView.findViewById(R.id.tv_mz_1);
            tv_zmz = (TextView) itemView.findViewById(R.id.tv_zmz);
            iv_backgroud = (ImageView) itemView.findViewById(R.id.iv_backgroud);
        }
    }

    /**
     * Holds both civ_conthead_2 and civ_conthead_3 from the shared second/third layout. Only
     * civ_conthead_2 receives the avatar, while civ_conthead_3 is shown or hidden by position.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_2, civ_conthead_3;
        ImageView iv_number, iv_backgroud_2, iv_crown, iv_riband, iv_no;
        TextView tv_mane_2, tv_mz_2;
        public ViewHolder2(View itemView) {
            super(itemView);
            civ_conthead_2 = (CircleImageView) itemView.findViewById(R.id.civ_conthead_2);
            civ_conthead_3 = (CircleImageView) itemView.findViewById(R.id.civ_conthead_3);
            iv_number = (ImageView) itemView.findViewById(R.id.iv_number);
            tv_mane_2 = (TextView) itemView.findViewById(R.id.tv_mane_2);
            tv_mz_2 = (TextView) itemView.findViewById(R.id.tv_mz_2);
            iv_backgroud_2 = (ImageView) itemView.findViewById(R.id.iv_backgroud_2);
            iv_crown = (ImageView) itemView.findViewById(R.id.iv_crown);
            iv_riband = (ImageView) itemView.findViewById(R.id.iv_riband);
            iv_no = (ImageView) itemView.findViewById(R.id.iv_no);
        }
    }

    /**
     * Views for rows from index 3 onward, including the rank label.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_3;
        TextView number,tv_mane_3,tv_mz_3;
        ImageView iv_backgroud_3;
        public ViewHolder3(View itemView) {
            super(itemView);
            civ_conthead_3 = (CircleImageView) itemView.findViewById(R.id.civ_conthead_3);
            number = (TextView) itemView.findViewById(R.id.number);
            tv_mane_3 = (TextView) itemView.findViewById(R.id.tv_mane_3);
            tv_mz_3 = (TextView) itemView.findViewById(R.id.tv_mz_3);
            iv_backgroud_3 = (ImageView) itemView.findViewById(R.id.iv_backgroud_3);
        }
    }

    /**
     * Holds only the message text of the empty-list placeholder.
     */
    public class ViewHolder4 extends RecyclerView.ViewHolder {
        TextView tv_notdata;
        public ViewHolder4(View itemView) {
            super(itemView);
            tv_notdata = (TextView) itemView.findViewById(R.id.tv_notdata);
        }
    }
}
