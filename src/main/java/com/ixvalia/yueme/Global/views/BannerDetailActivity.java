/*
 * Shows a banner's pictures as a vertical list. The Banner in the intent extra "banner" supplies
 * the title and a semicolon-separated picture string, and each piece becomes one RecyclerView row
 * whose image Picasso loads. initView must run before initData, because initData attaches the
 * adapter to the rv_content that initView looks up.
 */
package com.ixvalia.yueme.Global.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Live.model.Banner;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

public class BannerDetailActivity extends BaseActivty {

    private RecyclerView rv_content;
    private MyAdapter adapter;
    private LayoutInflater mInflater;
    private String[] pictureUrls;
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The cast assumes the extra is present and is a Banner; a missing extra leaves banner
        // null, and the next line throws.
        banner = (Banner) getIntent().getSerializableExtra("banner");
        settext(banner.getName());
        mInflater = LayoutInflater.from(this);
        // Example: "a.jpg;b.jpg" gives two rows. An empty picture string still splits into one
        // empty entry, which gives one row with no image loaded.
        pictureUrls = banner.getPicture().split(";");
        adapter = new MyAdapter();
        rv_content.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_content.setLayoutManager(manager);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_recyclerview);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=mInflater.inflate(R.layout.item_imageview,parent,false);
            ViewHolder holder=new ViewHolder(view);
            holder.iv_content= (ImageView) view.findViewById(R.id.iv_content);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            String url=pictureUrls[position];
            // Empty pieces, such as the middle of "a;;b", skip the Picasso call.
            if(!TextUtils.isEmpty(url)){
                Picasso.with(BannerDetailActivity.this).load(url).into(holder.iv_content);
            }
        }

        @Override
        public int getItemCount() {
            // The row count equals the number of split pieces, which is why pictureUrls is filled
            // before the adapter is created and attached.
            return pictureUrls.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView iv_content;
            public ViewHolder(View itemView) {
                super(itemView);

            }

        }
    }
}
