/*
 * Feeds a list view from HelpItem entries, showing only each entry's title in a single text view.
 * The holder with that view is built once per inflated row and kept in its tag, and each bind sets
 * the title afresh.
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
import mn.ddish.items.HelpItem;

public class HelpListAdapter extends BaseAdapter {
    private List<HelpItem> _helps;
    private Context _c;

    private LayoutInflater mInflater;

    public HelpListAdapter(List<HelpItem> helps, Context context) {
        _helps = helps;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _helps.size();
    }

    public Object getItem(int position) {
        return _helps.get(position);
    }

    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The title view is looked up only for newly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_help, null);
            holder = new ViewHolder();

            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_help_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tvTitle.setText(_helps.get(position).get_title());
        return convertView;
    }

    /**
     * Holds the single title view of one row.
     */
    class ViewHolder {
        TextView tvTitle;
    }
}
