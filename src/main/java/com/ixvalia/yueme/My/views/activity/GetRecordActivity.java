/*
 * Lists the user's past withdrawals page by page in a pull-to-refresh list, with a placeholder
 * image when there are none. The inner MyAdapter reads the activity's datas field directly, so
 * getData can replace that list on refresh or append to it on load-more and then just notify.
 * doRefresh and doAdd move the shared page counter and check it against the totalPage from the
 * last good response. notifyHide finishes the matching spinner when a gesture started the load.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.adapters.NoDatasAdapter;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.My.model.ExtractDetail;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordActivity extends BaseActivty {

    private ListView lv_content;
    private PullToRefreshLayout ptrl;

    /**
     * Created in initData before the adapter is attached, because getCount reads it right away.
     */
    private List<ExtractDetail> datas;

    private MyAdapter adapter;
    private LayoutInflater mInflater;
    /**
     * Built on first need and reused for every later placeholder row.
     */
    private NoDatasAdapter noDatasAdapter;

    private int page = 1;
    /**
     * Zero until a response sets it, so a doAdd before the first success ends at the last-page
     * toast.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("领取记录");
    }

    @Override
    protected void initData() {
        datas = new ArrayList<>();
        mInflater = LayoutInflater.from(this);
        adapter = new MyAdapter();
        lv_content.setAdapter(adapter);
        doRefresh(null);
    }

    /**
     * Shows one placeholder row when datas is empty and one row per withdrawal otherwise.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty list still reports one row so the placeholder has a slot; 0 records give a
            // count of 1, and 5 records give 5.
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
            // The type depends on the list size, not the position: every row is type 0 when there
            // is data, and the single row is type 1 when there is none.
            return datas.size() == 0 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types stop ListView from passing a placeholder view to a record row or the other
            // way round, so the ViewHolder cast in case 0 holds.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    ExtractDetail detail = datas.get(position);
                    ViewHolder holder;
                    // Inflates a view and tags it with a holder once, then reuses the holder's
                    // lookups when the view is recycled.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_extract_detail, null);
                        holder = new ViewHolder();
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
                        holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.tv_time.setText(detail.getCdate());
                    holder.tv_account.setText(detail.getAlipay());
                    // Joining with "" turns the amount into a String, so setText always receives
                    // text whatever numeric type the amount has.
                    holder.tv_price.setText("" + detail.getMoney());
                    break;
                case 1:
                    if (noDatasAdapter == null) {
                        noDatasAdapter = new NoDatasAdapter(GetRecordActivity.this);
                        // The placeholder image is set once, when the placeholder is created.
                        noDatasAdapter.setTitle_resId(R.mipmap.meiyoulingqujilu);
                    }
                    convertView = noDatasAdapter.getView(convertView);
                    break;
            }
            return convertView;
        }
        private class ViewHolder {
            TextView tv_time;
            TextView tv_account;
            TextView tv_price;
        }
    }

    private void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // An array response counts as no records: a refresh empties the list so the
                // placeholder appears, and a load-more only finishes its spinner.
                if (result instanceof JSONArray) {
                    notifyHide(isRefresh, pullToRefreshLayout);
                    //清空列表的标记
                    if (isRefresh) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    JSONObject res = (JSONObject)result;
                    try {
                        JSONArray arr = res.getJSONArray("data");
                        // The org.json array is turned back into a string and parsed by fastjson
                        // into ExtractDetail objects.
                        List<ExtractDetail> list = com.alibaba.fastjson.JSONArray.parseArray(arr.toString(), ExtractDetail.class);
                        if (isRefresh) {
                            // Works because MyAdapter reads the field, not a copy; a refresh drops
                            // earlier pages.
                            datas = list;
                        } else {
                            datas.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        notifyHide(isRefresh, pullToRefreshLayout);
                        // Taken from pages.totalPage in the same response; doAdd compares page
                        // against it.
                        totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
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
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_EXTRACT_DETAIL + "&page=" + page, null);
    }

    private void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        // Starts again from page 1, and the result replaces the whole list.
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    private void doAdd(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        // page advances before the check: with totalPage 2 and page 2 it becomes 3, no request is
        // sent and only the last-page toast shows.
        page++;
        if (page > totalPage) {
            notifyHide(false, pullToRefreshLayout);
            showToast("已到最底页");
        } else {
            getData(false, pullToRefreshLayout);
        }
    }

    @Override
    protected void setListener() {
        setBackListener(null);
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
        lv_content.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_thick_divider_height));
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_listview);
    }

    /**
     * A null layout, as on the first load from initData, means there is no gesture to finish, so
     * nothing is done.
     */
    private void notifyHide(boolean isRefresh, @Nullable PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            if (isRefresh) {
                pullToRefreshLayout.refreshFinish(0);
            } else {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }
    }
}
