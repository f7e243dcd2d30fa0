/*
 * Shows gifts for a GiftDialog, each cell with an image, a price or count, and a corner mark. The
 * dialog's selectGiftId decides which cell gets the selected mark. A tap passes the dialog's
 * current page, the position and the gift to dialog.refreshGiftList, where selection changes are
 * handled. Category 0 gifts show a price with a diamond icon; other categories show a quantity
 * label and a count.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Live.model.GiftInfo;
import com.ixvalia.yueme.Live.view.customdialogs.GiftDialog;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private Context mContext;
    private List<GiftInfo> gifts;
    private LayoutInflater mInflater;
    private GiftDialog dialog;
    private static final String TAG = GiftAdapter.class.getSimpleName();

    public GiftAdapter(Context context, List<GiftInfo> gifts, GiftDialog dialog) {
        this.mContext = context;
        this.gifts = gifts;
        this.dialog = dialog;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell gifts apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gift, null);
            vh.iv_gift = (ImageView) convertView.findViewById(R.id.iv_gift);
            vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            vh.cornerMark = (ImageView) convertView.findViewById(R.id.cornerMark);
            vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        final GiftInfo info = gifts.get(position);

        if(!TextUtils.isEmpty(info.getUrl()))
            Picasso.with(mContext).load(info.getUrl()).into(vh.iv_gift);

        // Both branches set tv_count's text and compound drawable, so a recycled cell never keeps
        // the other category's icon or number.
        if (info.getCategory() == 0) {
            vh.tv_money.setText(""+info.getPrice());

            /**
             * 将之前的数量显示置空
             */
            vh.tv_count.setText("");
            Drawable diamond = mContext.getResources().getDrawable(R.mipmap.diamond);
            // setCompoundDrawables draws nothing sensible without bounds; the minimum width and
            // height give the icon its natural size.
            diamond.setBounds(0, 0, diamond.getMinimumWidth(), diamond.getMinimumHeight());
            vh.tv_count.setCompoundDrawables(diamond, null, null, null);
        }else {
            vh.tv_money.setText("数量:");
            vh.tv_count.setText(""+info.getNumber());
            vh.tv_count.setCompoundDrawables(null, null, null, null);
        }

        // The selected gift shows the select mark even if it is serial. Other gifts get the
        // connect mark only when is_serial equals Constants.is_serial, and are hidden otherwise.
        if (info.getId() != dialog.selectGiftId) {
            if (info.getIs_serial().equals(Constants.is_serial)) {
                vh.cornerMark.setVisibility(View.VISIBLE);
                vh.cornerMark.setImageResource(R.mipmap.connect);
            }else
                vh.cornerMark.setVisibility(View.GONE);
        } else {
            vh.cornerMark.setVisibility(View.VISIBLE);
            vh.cornerMark.setImageResource(R.mipmap.gift_select);
        }

        // A new listener on each bind captures this row's position and info, so a recycled view
        // always reports the gift it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JWLog.e(TAG, "click position = " + position);
                dialog.refreshGiftList(dialog.getCurPage(),position,info);
            }
        });


        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_gift;
        ImageView cornerMark;
        TextView tv_money;
        TextView tv_count;
    }
}
