/*
 * Feeds a list view from a list of CDRItem records, showing date, time, amount, name, channel name
 * and product name per row, all tinted one colour chosen by the record's upload flag. The list is
 * kept by reference, so the adapter reads whatever the caller's list holds when it is asked. Rows
 * are reused through a ViewHolder stored in each view's tag, so the view lookups run only when a
 * row is first inflated.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.CDRItem;

/**
 * Lists records with every text field of the item. Upload and download rows differ only in text
 * colour.
 */
public class CDRListAdapter extends BaseAdapter {
    private List<CDRItem> _cdrs;
    private Context _c;

    private LayoutInflater mInflater;

    public CDRListAdapter(List<CDRItem> cdrs, Context context) {
        _cdrs = cdrs;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _cdrs.size();
    }

    public Object getItem(int position) {
        return _cdrs.get(position);
    }

    /**
     * The id is the position, so ids change whenever the list's order or size changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is offered for reuse; a new one is inflated and its six
        // text views are cached in a holder set as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cdr, null);
            holder = new ViewHolder();

            holder.tvDate = (TextView)convertView.findViewById(R.id.tv_cdr_date);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_cdr_time);
            holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_cdr_amount);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_cdr_name);
            holder.tvChannelName = (TextView)convertView.findViewById(R.id.tv_cdr_channel_name);
            holder.tvProductName = (TextView)convertView.findViewById(R.id.tv_cdr_product_name);
            convertView.setTag(holder);
        } else {
            // A reused row still carries the holder it was given when it was inflated.
            holder = (ViewHolder)convertView.getTag();
        }
        // All six texts are overwritten on every bind, so a recycled row keeps no text from the
        // record it showed before.
        CDRItem cdr = _cdrs.get(position);
        holder.tvDate.setText(cdr.get_regDate());
        holder.tvTime.setText(cdr.get_regTime());
        holder.tvAmount.setText(cdr.get_amount());
        holder.tvName.setText(cdr.get_name());
        holder.tvChannelName.setText(cdr.get_channelName());
        holder.tvProductName.setText(cdr.get_productName());

        // Set on every row, because a recycled row may last have shown the other direction.
        int color = ContextCompat.getColor(_c, cdr.isUpload() ? R.color.cdr_upload : R.color.cdr_download);
        holder.tvDate.setTextColor(color);
        holder.tvTime.setTextColor(color);
        holder.tvAmount.setTextColor(color);
        holder.tvName.setTextColor(color);
        holder.tvChannelName.setTextColor(color);
        holder.tvProductName.setTextColor(color);
        return convertView;
    }

    /**
     * Caches the six text views of one row so that getView need not find them again.
     */
    class ViewHolder {
        TextView tvDate;
        TextView tvTime;
        TextView tvAmount;
        TextView tvName;
        TextView tvChannelName;
        TextView tvProductName;
    }
}
