/*
 * Lists either the users the current user follows or the user's fans, chosen by the "requestCode"
 * intent extra, in a pull-to-refresh ListView with paging. syncStatus picks the title, the request
 * action and the empty-list image. doRefresh and doAdd set the page and call getData, which sends
 * a GET and then either replaces or extends datas before notifying MyAdapter. When datas is empty
 * the adapter shows a single placeholder row with the chosen image. Tapping a user opens
 * UserInfoActivity for a result, and coming back from it reloads page 1.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.adapters.NoDatasAdapter;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 关注和粉丝
 */
public class AttentionAndFansActivity extends BaseActivty {

    public static final String TAG = AttentionAndFansActivity.class.getSimpleName();

    /**
     * Stays -1 until syncStatus reads the extra; 0 means following and 1 means fans, and the same
     * value is passed on to UserInfoActivity.
     */
    private int requestCode = -1;
    private String action;
    /**
     * Current page number, starting at 1; totalPage comes from the last successful response and
     * limits load-more.
     */
    private int page = 1;
    private int totalPage = 1;
    private int resId;   // 无数据图片
    private List<UserInfo> datas;
    private ListView lv_content;
    private PullToRefreshLayout ptrl;
    private LayoutInflater mInflater;
    private MyAdapter adapter;
    private NoDatasAdapter noDatasAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // syncStatus has to come first, because getData builds its URL from action.
        syncStatus();
        mInflater = LayoutInflater.from(AttentionAndFansActivity.this);
        datas = new ArrayList<>();
        adapter = new MyAdapter();
        // lv_content is found in initView, so that method has to have run before this one.
        lv_content.setAdapter(adapter);
        // The first load passes no layout, so notifyHide has no indicator to close.
        doRefresh(null);
    }

    /**
     * 同步界面状态
     */
    private void syncStatus(){
        // A missing extra defaults to 0, so the screen then shows the follow list.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        if(requestCode == 0){   // 关注
            settext("关注");
            action = HttpConstants.USER_ATTENTION;
            resId = R.mipmap.meiyouguanzhu;
        }else if(requestCode == 1){   // 粉丝
            settext("粉丝");
            action = HttpConstants.USER_FANS;
            resId = R.mipmap.meiyoufensi;
        }
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When datas is empty the only row is the placeholder, so a tap on it is ignored.
                if (!datas.isEmpty()) {
                    Intent intent = new Intent(AttentionAndFansActivity.this, UserInfoActivity.class);
                    intent.putExtra("user", datas.get(position));
                    if (requestCode == 0) {
                        intent.putExtra("requestCode", 0);
                    } else if (requestCode == 1) {
                        intent.putExtra("requestCode", 1);
                    }
                    // Request code 1 is the value onActivityResult checks before reloading the
                    // list.
                    startActivityForResult(intent, 1);
                }
            }
        });
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                doRefresh(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                doAdd(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void initView() {
        lv_content = (ListView) findViewById(R.id.lv_content);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_listview);
    }


    /**
     * 获取数据
     * @param isRefresh
     * @param pullToRefreshLayout
     */
    private void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout){
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A bare JSONArray result is handled as no data: on refresh the list is cleared,
                // so getCount returns 1 and the placeholder appears; on load-more the list is left
                // as it is.
                if(result instanceof JSONArray){
                    notifyHide(isRefresh, pullToRefreshLayout);
                    // 如果是刷新且没有数据，则显示无数据界面
                    if(isRefresh){
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    JSONObject res = (JSONObject) result;

                    try {
                        JSONArray arr = res.getJSONArray("data");
                        // fastjson maps each element of the "data" array to a UserInfo.
                        List<UserInfo> list = com.alibaba.fastjson.JSONArray.parseArray(arr.toString(), UserInfo.class);

                        if(isRefresh){
                            // Replacing the field is enough, since MyAdapter reads datas on every
                            // call instead of keeping its own reference.
                            datas = list;
                        }else{
                            datas.addAll(list);
                        }

                        adapter.notifyDataSetChanged();
                        notifyHide(isRefresh, pullToRefreshLayout);

                        // Read from pages.totalPage, which the response gives as a string; for
                        // example "3" makes doAdd stop after page 3.
                        totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyHide(isRefresh, pullToRefreshLayout);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (!isRefresh) page--;
                notifyHide(isRefresh, pullToRefreshLayout);
                showToast(error);
            }
        }.start(HttpConstants.NORMALGET, action + "&page="+ page, null);
    }

    /**
     * 隐藏刷新或加载
     * @param isRefresh
     * @param pullToRefreshLayout
     */
    private void notifyHide(boolean isRefresh, @Nullable PullToRefreshLayout pullToRefreshLayout){
        // A null layout means the load was not started by a pull, so there is nothing to finish;
        // otherwise the indicator matching the request type, refresh or load-more, is closed.
        if(pullToRefreshLayout != null)
            if(isRefresh)
                pullToRefreshLayout.refreshFinish(0);
            else
                pullToRefreshLayout.loadmoreFinish(0);
    }

    /**
     * 下拉刷新/重新联网加载
     * @param pullToRefreshLayout
     */
    private void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout){
        // Reset to 1 so that the replace branch in getData receives the first page.
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    /**
     * 加载更多
     * @param pullToRefreshLayout
     */
    private void doAdd(PullToRefreshLayout pullToRefreshLayout)
    {
        // The page is advanced before the check: with totalPage 3 and page 3 it becomes 4, a toast
        // says the last page was reached, and no request is sent.
        page++;
        if(page > totalPage){
            showToast("已到最底页");
            notifyHide(false, pullToRefreshLayout);
        }else{  // 尝试加载下一页数据
            getData(false, pullToRefreshLayout);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from UserInfoActivity reloads page 1, whatever the resultCode.
        if(requestCode == 1){   // 刷新
            doRefresh(null);
        }
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An empty list still reports one row, which getItemViewType marks as type 1, the
            // placeholder.
            return datas.size() == 0 ? 1 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether datas is empty, so all rows share one type at a
            // time: 0 for users, 1 for the single placeholder.
            return datas.size() == 0 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep a recycled user row from being handed to the placeholder branch, and
            // the reverse.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch(getItemViewType(position)){
                case 0:
                    UserInfo info = datas.get(position);
                    ViewHolder holder;
                    // User rows reuse convertView and keep their child views in a ViewHolder
                    // stored as the view's tag.
                    if(convertView == null){
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.item_attention_fans, null);
                        holder.civ_headIcon = (CircleImageView) convertView.findViewById(R.id.civ_headIcon);
                        holder.iv_auth = (ImageView) convertView.findViewById(R.id.iv_auth);
                        holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        convertView.setTag(holder);
                    }else{
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // An empty head_url loads the default icon directly, so a recycled row never
                    // keeps the previous user's picture.
                    if(!TextUtils.isEmpty(info.getHead_url())){
                        Picasso.with(AttentionAndFansActivity.this).load(info.getHead_url())
                                .placeholder(R.mipmap.circleimageview_default_icon)
                                .error(R.mipmap.circleimageview_default_icon)
                                .into(holder.civ_headIcon);
                    }else{
                        Picasso.with(AttentionAndFansActivity.this).load(R.mipmap.circleimageview_default_icon).into(holder.civ_headIcon);
                    }

                    // The badge shows only when is_authenticate is 2.
                    if(info.getIs_authenticate() == 2){     // 申请成功
                        holder.iv_auth.setVisibility(View.VISIBLE);
                    }else{
                        holder.iv_auth.setVisibility(View.GONE);
                    }

                    // Sex 0 hides the icon; 1 shows the man image and 2 shows the woman image.
                    if(info.getSex() == 0){    // 保密
                        holder.iv_sex.setVisibility(View.GONE);
                    }else if(info.getSex() == 1){
                        holder.iv_sex.setVisibility(View.VISIBLE);
                        holder.iv_sex.setImageResource(R.mipmap.man);
                    }else if(info.getSex() == 2){
                        holder.iv_sex.setVisibility(View.VISIBLE);
                        holder.iv_sex.setImageResource(R.mipmap.woman);
                    }

                    holder.tv_name.setText(info.getNickname());
                    break;
                case 1:
                    // The placeholder is inflated anew on each call, showing the image chosen by
                    // syncStatus with the jump image hidden.
                    convertView = mInflater.inflate(R.layout.fragment_not_datas, null);
                    ImageView iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
                    ImageView iv_jump = (ImageView) convertView.findViewById(R.id.iv_jump);
                    iv_title.setImageResource(resId);
                    iv_jump.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }

        private class ViewHolder{
            CircleImageView civ_headIcon;
            ImageView iv_auth;
            ImageView iv_sex;
            TextView tv_name;
        }
    }





}
