/*
 * Shows the list of packages, where one list mixes group header rows with full package rows. A
 * package whose id is 0 is drawn as a header that shows only its name in the group layout. Any
 * other package shows its name, channel description, price, price note and an active marker. Both
 * kinds of row share one item layout, and each bind turns one part visible and hides the other.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.PackageItem;

public class PackageListAdapter extends BaseAdapter {
    /**
     * Held by reference, so setProducts refills the very list passed to the constructor.
     */
    private List<PackageItem> _packages;
    private Context _c;

    private LayoutInflater mInflater;

    public PackageListAdapter(List<PackageItem> packages, Context context) {
        _packages = packages;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _packages.size();
    }

    public Object getItem(int position) {
        return _packages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_package, null);
            holder = new ViewHolder();

            holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tvNameGroup = (TextView)convertView.findViewById(R.id.tv_name_group);
            holder.tvActive = (TextView)convertView.findViewById(R.id.tv_active);
            holder.tvDescription = (TextView)convertView.findViewById(R.id.tv_description);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tvPriceDescription = (TextView)convertView.findViewById(R.id.tv_price_description);
            holder.llBg = (LinearLayout)convertView.findViewById(R.id.ll_bg);
            holder.llBgGroup = (LinearLayout)convertView.findViewById(R.id.ll_bg_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        try {
            // An id of 0 marks a group header, not a real package.
            if (_packages.get(position).get_id() == 0) {
                // Both parts are always set because a recycled view may last have shown the other
                // kind of row.
                holder.llBg.setVisibility(View.GONE);
                holder.llBgGroup.setVisibility(View.VISIBLE);
                holder.tvNameGroup.setText(_packages.get(position).get_name());
            } else {

                holder.llBgGroup.setVisibility(View.GONE);
                holder.llBg.setVisibility(View.VISIBLE);
                holder.tvName.setText(_packages.get(position).get_name());
                holder.tvDescription.setText(_packages.get(position).get_channelDescription());
                holder.tvPrice.setText(_packages.get(position).get_price());
                holder.tvPriceDescription.setText(_packages.get(position).get_priceDescription());
                // GONE rather than INVISIBLE, so inactive packages leave no space for the marker.
                if (_packages.get(position).is_Active()) {
                    holder.tvActive.setVisibility(View.VISIBLE);
                } else {
                    holder.tvActive.setVisibility(View.GONE);
                }
            }
        }catch(Exception e){}
        return convertView;
    }

    /**
     * Clears and refills the shared list, then notifies the list so it redraws all rows.
     */
    public void setProducts(List<PackageItem> items) {
        _packages.clear();
        _packages.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Caches the looked-up views in the row's tag so a recycled row skips the findViewById calls.
     */
    class ViewHolder {
        LinearLayout llBg;
        LinearLayout llBgGroup;
        TextView tvName;
        TextView tvNameGroup;
        TextView tvActive;
        TextView tvDescription;
        TextView tvPrice;
        TextView tvPriceDescription;

    }
}
