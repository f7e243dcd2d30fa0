/*
 * Shows a RecyclerView list of live rooms below one header row. The header shows banner covers
 * from bannerList, and each banner opens BannerDetailActivity when clicked. The header also shows
 * a no-data image when myList is empty. Every later row binds the LiveInfo at myList index
 * position - 1. Tapping a row stores that index in curIndex, checks RECORD_AUDIO, and posts a
 * JOIN_LIVE request for the room. On success it fills the CurLiveInfo and MySelfInfo singletons
 * and starts LiveActivity, as host for the user's own room or as viewer for anyone else's. If the
 * server says the host has left, the room is removed from the list.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.PermissionUtil;
import com.ixvalia.yueme.Global.views.BannerDetailActivity;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.FlashView;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.Banner;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.model.LiveInfo;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file LivePullabeRecyclerViewAdapter.java
 * @brief 直播列表适配器：首项为轮播条，其余为直播间
 */

public class LivePullabeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = LivePullabeRecyclerViewAdapter.class.getSimpleName();

    /**
     * View type of adapter position 0, the banner header; every other position is DATA.
     */
    private static final int TITLE =  0;
    private static final int DATA = 1;

    private Context mContext;
    /**
     * Banner cover URLs handed to the FlashView. Each header bind clears it and refills it from
     * bannerList, so entries never pile up across binds.
     */
    public List<String> list = new ArrayList<>();
    /**
     * Rooms shown after the header, in order: the row at adapter position p reads myList.get(p -
     * 1). Callers fill it directly; the adapter itself only removes from it.
     */
    public List<LiveInfo> myList;
    private List<Banner> bannerList = new ArrayList<>();
    private Properties properties;
    /**
     * Index into myList of the room last tapped. The item click sets it, and notifyServerJoinLive
     * reads it. It is -1 until the first tap.
     */
    private int curIndex = -1;

    public LivePullabeRecyclerViewAdapter(Context context) {
        this.mContext = context;
        myList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty myList still gives a count of 1: the header
        // alone, with its no-data image.
        return myList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TITLE;
        } else {
            return DATA;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TITLE:
                // Inflated with a null root, so layout_ attributes on the header layout's root are
                // not applied.
                View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_live_pullablerecyclerview_1, null);
                holder = new ViewHolder1(view1);
                break;
            case DATA:
                View view2 = LayoutInflater.from(mContext).inflate(R.layout.item_live_pullablereyclerview_2, parent, false);
                holder = new ViewHolder2(view2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TITLE:
                ViewHolder1 mHolder = (ViewHolder1) holder;
                //填充数据
                //轮播条加载数据
                list.clear();
                // With no banners, the FlashView still receives the freshly cleared empty list,
                // and no page click listener is set in this branch.
                if (bannerList.size() == 0) {
                    mHolder.item_live_Viewpager.setImageUris(list);
                } else {
                    for (int i = 0; i < bannerList.size(); i++) {
                        list.add(bannerList.get(i).getCover());
                    }
                    mHolder.item_live_Viewpager.setImageUris(list);
                    // The page index given to the listener is used directly as a bannerList index.
                    // This works because covers were added to list in bannerList order.
                    mHolder.item_live_Viewpager.setOnPageClickListener(new FlashView.FlashViewListener() {
                        @Override
                        public void onClick(int position, View v) {
                            Intent intent = new Intent(mContext, BannerDetailActivity.class);
                            intent.putExtra("banner", bannerList.get(position));
                            mContext.startActivity(intent);
                        }
                    });
                }
                // The no-data image sits in the header because, with an empty myList, the header
                // is the only row.
                if (myList.size() == 0) {
                    ((ViewHolder1) holder).LinearLayout_not_datas.setVisibility(View.VISIBLE);
                    ((ViewHolder1) holder).not_datas_tupian.setVisibility(View.VISIBLE);
                    ((ViewHolder1) holder).not_datas_tupian.setImageResource(R.mipmap.meiyouzhubo);
                } else {
                    ((ViewHolder1) holder).LinearLayout_not_datas.setVisibility(View.GONE);
                    ((ViewHolder1) holder).not_datas_tupian.setVisibility(View.GONE);
                }
                break;
            case DATA:
                // Shifts past the header: adapter position 1 maps to myList index 0, position 5 to
                // index 4.
                final LiveInfo info = myList.get(position - 1);
                // A room with no name falls back to the host's nickname followed by a fixed
                // suffix.
                if (TextUtils.isEmpty(myList.get(position - 1).getPlay_name())) {
                    ((ViewHolder2) holder).headline.setText(myList.get(position - 1).getNickname() + "的直播间");
                } else {
                    ((ViewHolder2) holder).headline.setText(myList.get(position - 1).getPlay_name());
                }
                ((ViewHolder2) holder).item_name.setText(myList.get(position - 1).getNickname());
                ((ViewHolder2) holder).place.setText(myList.get(position - 1).getAddress());
                ((ViewHolder2) holder).number.setText(myList.get(position - 1).getNumber() + "人围观");
                //设置控件的宽高
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // The cover is made square at the display width, e.g. 1080 x 1080 on a screen 1080
                // pixels wide.
                int width = wm.getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                ((ViewHolder2) holder).item_image.setLayoutParams(params);

                // The large cover and the round avatar both load the same head URL. With no URL,
                // both show local default images; with a URL, those defaults serve as placeholder
                // and error image.
                if (TextUtils.isEmpty(info.getHead_url())) {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(((ViewHolder2) holder).item_image);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(((ViewHolder2) holder).item_headicon);

                } else {
                    Picasso.with(mContext).load(info.getHead_url()).placeholder(R.mipmap.large_default_icon).error(R.mipmap.large_default_icon).into(((ViewHolder2) holder).item_image);
                    Picasso.with(mContext).load(info.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(((ViewHolder2) holder).item_headicon);
                }

                ((ViewHolder2) holder).relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the myList index for notifyServerJoinLive, which runs only if the
                        // permission check passes.
                        curIndex = position - 1;
                        startEnterLiveActivity();
                    }
                });
                break;
        }
    }


    /**
     * When RECORD_AUDIO is not already granted, the call ends here without contacting the server.
     */
    public void startEnterLiveActivity() {
        if (checkPermission())
            jumpToLiveActivity();
    }

    private boolean checkPermission() {
        List<String> datas = new ArrayList<>();
        datas.add("android.permission.RECORD_AUDIO");
        // mContext is cast to HomeActivity, so this adapter must be built with that activity as
        // its context. Any other context throws ClassCastException here.
        return PermissionUtil.checkPermissionsIsGrantedWithoutShowRationale((HomeActivity) mContext, datas, Constants.REQUEST_AUDIO_PERMISSIONS);
    }

    /**
     * Runs only after the join request succeeds. If the AV context is missing, it broadcasts a
     * retry unless creation is already under way, and this call opens no room.
     */
    private void jumpToLiveAcitivity(final LiveInfo info) {
        if (QavsdkControl.getInstance().getAVContext() == null) {
            if (QavsdkControl.getInstance().isStartingAvContext()) {
                //正在创建AVContext，不重复发起
            } else {
                if (mContext != null) {
                    mContext.sendBroadcast(new Intent(Constants.ACTION_RETRY_START_AVCONTEXT));
                }
            }
        } else {
            //自己是主播
            if (info.getUser_id() == MySelfInfo.getInstance().getUser_id()) {
                MySelfInfo.getInstance().setId_status(Constants.host);
                CurLiveInfo.getInstance().setPlay_id(info.getPlay_id());
                CurLiveInfo.getInstance().setHost_id(MySelfInfo.getInstance().getUser_id());
                CurLiveInfo.getInstance().setNickname(MySelfInfo.getInstance().getNickname());
                // Member count is the listed viewer number plus one for the user now joining, e.g.
                // 12 listed becomes 13.
                CurLiveInfo.getInstance().setMember(info.getNumber() + 1);
                CurLiveInfo.getInstance().setHead_url(MySelfInfo.getInstance().getHead_url());
                CurLiveInfo.getInstance().setMeizhi(MySelfInfo.getInstance().getScore());
                Intent intent = new Intent(mContext, LiveActivity.class);
                intent.putExtra("requestCode", Constants.recoverLive);
                mContext.startActivity(intent);
            }
            //自己是观众
            else {
                // Viewer path: host details, follow and lease flags and score all come from the
                // tapped room's LiveInfo.
                CurLiveInfo.getInstance().setHost_id(info.getUser_id());
                CurLiveInfo.getInstance().setPlay_id(info.getPlay_id());
                CurLiveInfo.getInstance().setMember(info.getNumber() + 1);
                CurLiveInfo.getInstance().setNickname(info.getNickname());
                CurLiveInfo.getInstance().setHead_url(info.getHead_url());
                CurLiveInfo.getInstance().setIs_follow(info.getIs_follow());
                CurLiveInfo.getInstance().setIs_lease(info.getIs_lease());
                CurLiveInfo.getInstance().setMeizhi(info.getScore());
                MySelfInfo.getInstance().setId_status(1);
                Intent intent = new Intent(mContext, LiveActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Navigation waits for the server's answer to the join request.
     */
    public void jumpToLiveActivity() {
        notifyServerJoinLive();
    }

    public void notifyServerJoinLive() {
        // curIndex must already be set by a row tap; at its initial -1 this get throws
        // IndexOutOfBoundsException.
        final LiveInfo info = myList.get(curIndex);
        JSONObject json = new JSONObject();
        // If building the JSON fails, the stack trace is printed and the request is still sent,
        // without play_id.
        try {
            json.put("play_id", info.getPlay_id());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // info is captured here, so both callbacks act on the room that was tapped even if
        // curIndex changes before the reply.
        new HttpAsyncTask() {

            @Override
            public void onSuccess(Object response) {
                jumpToLiveAcitivity(info);
            }

            @Override
            public void onFail(String error) {
                // Every failure shows the server's error text as a toast; only the exact message
                // below also changes the list.
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                //找不到直播了，直接刷新列表
                if ("主播已经离开了".equals(error)) {
                    // Only this exact server message removes the room, the one this request
                    // was for, wherever it is now (later taps move curIndex). Its adapter
                    // position is index + 1 because of the header, e.g. index 2 is position 3.
                    int index = myList.indexOf(info);
                    if (index >= 0) {
                        myList.remove(index);
                        notifyItemRemoved(index + 1);
                        // Rebinds from the removed position to the end, so the rows below get
                        // click handlers built with their new, shifted positions.
                        notifyItemRangeChanged(index + 1, myList.size() + 1);
                    }
                }
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.JOIN_LIVE, json);
    }

    /**
     * Holder for a room row; a click on relativeLayout starts the permission and join flow.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        LinearLayout relativeLayout;
        ImageView item_image;
        TextView headline;
        CircleImageView item_headicon;
        TextView item_name;
        TextView place;
        TextView number;

        public ViewHolder2(View itemView) {
            super(itemView);
            relativeLayout=(LinearLayout)itemView.findViewById(R.id.relativeLayout);
            item_image=(ImageView) itemView.findViewById(R.id.item_image);
            headline=(TextView)itemView.findViewById(R.id.headline);
            item_headicon=(CircleImageView)itemView.findViewById(R.id.item_headicon);
            item_name=(TextView)itemView.findViewById(R.id.item_name);
            place=(TextView)itemView.findViewById(R.id.place);
            number=(TextView)itemView.findViewById(R.id.number);
        }
    }

    /**
     * Holder for the header row: the banner carousel plus the no-data container and image.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder{
        FlashView item_live_Viewpager;
        LinearLayout ll_notDatas;
        LinearLayout LinearLayout_not_datas;
        ImageView not_datas_tupian;
        public ViewHolder1(View itemView) {
            super(itemView);
            item_live_Viewpager=(FlashView) itemView.findViewById(R.id.item_live_MyViewpager);
            ll_notDatas=(LinearLayout) itemView.findViewById(R.id.ll_notDatas);
            LinearLayout_not_datas=(LinearLayout) itemView.findViewById(R.id.LinearLayout_not_datas);
            not_datas_tupian=(ImageView) itemView.findViewById(R.id.not_datas_tupian);
        }
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    /**
     * Keeps the given reference without copying it and does not notify. The header reads it only
     * on its next bind, so new banners appear only after a notify call.
     */
    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }
}
