/*
 * Feeds a list view from MyInfoItem pairs, each row a label text view over a value text view
 * filled from the item's getters. Rows reuse a ViewHolder stored in the view's tag, and both texts
 * are set on every bind, so a recycled row shows only its new item.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.MyInfoItem;

/**
 * Lists account details, each as a label over its value.
 */
public class MyInfoListAdapter extends BaseAdapter {
    private List<MyInfoItem> _infos;
    private Context _c;

    private LayoutInflater mInflater;

    public MyInfoListAdapter(List<MyInfoItem> infos, Context context) {
        _infos = infos;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _infos.size();
    }

    public Object getItem(int position) {
        return _infos.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a newly inflated row needs its label and value views looked up and cached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_info, null);
            holder = new ViewHolder();

            holder.tvLabel = (TextView)convertView.findViewById(R.id.tv_info_label);
            holder.tvValue = (TextView)convertView.findViewById(R.id.tv_info_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tvLabel.setText(_infos.get(position).get_label());
        holder.tvValue.setText(_infos.get(position).get_value());
        return convertView;
    }

    /**
     * Holds the label and value views of one row.
     */
    class ViewHolder {
        TextView tvLabel;
        TextView tvValue;
    }
}
