package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.yueme.Live.model.SortModel;
import com.ixvalia.yueme.R;

import java.util.List;

/**
 * City list of SelectCityActivity. A section title is shown above the first hot city
 * ("热门城市"), above the first city of each letter (the letter, "#" for cities without one) and
 * above the "其他城市" row. The "其他城市" row holds an input for a city that is not listed; its
 * confirm button reports the trimmed input through OnItemClickListener, which may be empty.
 * Tapping an ordinary row is handled by the ListView's own item click listener.
 */
public class SortAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_CITY = 0;
    private static final int VIEW_TYPE_OTHER = 1;

    public List<SortModel> list;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the shown list, e.g. with a filtered one.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType() == 3 ? VIEW_TYPE_OTHER : VIEW_TYPE_CITY;
    }

    /**
     * The "其他城市" row is not a plain choice; its input and button take the clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return list.get(position).getType() != 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortModel model = list.get(position);
        if (getItemViewType(position) == VIEW_TYPE_OTHER) {
            final OtherHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sort_other_city, parent, false);
                holder = new OtherHolder();
                holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
                holder.et_other_city = (EditText) convertView.findViewById(R.id.et_other_city);
                holder.tv_other_confirm = (TextView) convertView.findViewById(R.id.tv_other_confirm);
                convertView.setTag(holder);
            } else {
                holder = (OtherHolder) convertView.getTag();
            }
            holder.tv_catalog.setText(model.getName());
            holder.tv_other_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.et_other_city.getText().toString().trim());
                    }
                }
            });
            return convertView;
        }

        CityHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sort_city, parent, false);
            holder = new CityHolder();
            holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }
        String catalog = getCatalog(position);
        if (catalog == null) {
            holder.tv_catalog.setVisibility(View.GONE);
        } else {
            holder.tv_catalog.setVisibility(View.VISIBLE);
            holder.tv_catalog.setText(catalog);
        }
        holder.tv_title.setText(model.getName());
        return convertView;
    }

    /**
     * The section title to show above this row, or null when the row continues the section of
     * the row before it.
     */
    private String getCatalog(int position) {
        SortModel model = list.get(position);
        SortModel previous = position > 0 ? list.get(position - 1) : null;
        switch (model.getType()) {
            case 0:
                return previous != null && previous.getType() == 0 ? null : "热门城市";
            case 2:
                String letter = TextUtils.isEmpty(model.getSortLetters()) ? "#" : model.getSortLetters();
                if (previous != null && previous.getType() == 2) {
                    String previousLetter = TextUtils.isEmpty(previous.getSortLetters()) ? "#" : previous.getSortLetters();
                    if (letter.equals(previousLetter)) {
                        return null;
                    }
                }
                return letter;
            default:
                return null;
        }
    }

    /**
     * The first row of the given type (0 hot, 1 all, 2 city, 3 other), or -1 when there is none.
     */
    public int getPositionForType(int type) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first row whose sort letters start with the given character (case-insensitive), or -1
     * when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (!TextUtils.isEmpty(sortStr) && Character.toUpperCase(sortStr.charAt(0)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    private static class CityHolder {
        TextView tv_catalog;
        TextView tv_title;
    }

    private static class OtherHolder {
        TextView tv_catalog;
        EditText et_other_city;
        TextView tv_other_confirm;
    }

    public interface OnItemClickListener {
        void onItemClick(String value);
    }
}
