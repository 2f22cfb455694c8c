/*
 * Feeds a list view from TVGuideItem showings: each row shows poster, time, title and price, with
 * the currency string added after the price. An old price appears only when the item's old-price
 * string is non-empty. Rows are recycled through a ViewHolder in the view tag, so any state that
 * differs per item, such as the old price's visibility, is set again on every bind.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.TVGuideItem;

/**
 * Lists a day's showings: poster, time, title, price and, when there is one, the old price struck
 * through.
 */
public class TVGuideListAdapter extends BaseAdapter {
    private List<TVGuideItem> _tvguides;
    private Context _c;

    private LayoutInflater mInflater;

    public TVGuideListAdapter(List<TVGuideItem> tvguides, Context context) {
        _tvguides = tvguides;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _tvguides.size();
    }

    public Object getItem(int position) {
        return _tvguides.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tv_guide, null);
            holder = new ViewHolder();

            holder.ivPoster = (ImageView)convertView.findViewById(R.id.iv_tv_guide_poster);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_tv_guide_time);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_tv_guide_title);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_tv_guide_price);
            holder.tvOldPrice = (TextView)convertView.findViewById(R.id.tv_tv_guide_old_price);
            // The strike-through flag is added once, at inflation, and stays on that view through
            // every reuse, so binds need not set it again.
            holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        TVGuideItem item = _tvguides.get(position);
        holder.tvTime.setText(item.get_time());
        holder.tvTitle.setText(item.get_title());
        // Example: a price of "2000" is shown as "2000", a space, then the currency string.
        holder.tvPrice.setText(item.get_price() + " " + _c.getString(R.string.currency));
        // The poster loads asynchronously through Picasso into this row's image view.
        Picasso.with(_c).load(item.get_poster()).into(holder.ivPoster);

        // Both branches set visibility, because rows are recycled.
        if (item.get_oldPrice().length() > 0) {
            holder.tvOldPrice.setVisibility(View.VISIBLE);
            holder.tvOldPrice.setText(item.get_oldPrice() + " " + _c.getString(R.string.currency));
        } else {
            holder.tvOldPrice.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the poster, time, title, price and old-price views of one row.
     */
    class ViewHolder {
        ImageView ivPoster;
        TextView tvTime;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvOldPrice;
    }
}
