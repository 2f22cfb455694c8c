/*
 * Lists a movie's broadcast times in a list that can be collapsed to a single row. When collapsed
 * it reports one row showing the first time, with a down arrow; showOrHide toggles to the full
 * list with an up arrow and refreshes the view. The time icon and arrow appear only on the first
 * row, which works as the toggle header.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.TVGuideItem;

public class MovieTVGuideListAdapter extends BaseAdapter {
    private List<TVGuideItem> _packages;
    /**
     * False means collapsed: getCount reports 1 whatever the list size, for example 1 of 5 times,
     * and true reports all 5.
     */
    private boolean _show = false;


    private Context _c;
    private LayoutInflater mInflater;

    public MovieTVGuideListAdapter(List<TVGuideItem> packages, Context context) {
        _packages = packages;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _show?_packages.size():1;
    }

    public Object getItem(int position) {
        // While collapsed, the single row has no item and id 0.
        return _show?_packages.get(position):null;
    }

    public long getItemId(int position) {
        return _show?position:0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_movie_tv_guide, null);
            holder = new ViewHolder();

            holder.ivTime = (ImageView)convertView.findViewById(R.id.iv_time);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.ivArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tvTime.setText(_packages.get(position).get_time());

        if(position == 0){
            holder.ivTime.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.VISIBLE);
            if(_show){
                holder.ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_white_18px);
            }else {
                holder.ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_18px);
            }
        } else {
            // Recycled views can come from the first row, so the icon and arrow have to be hidden
            // again explicitly here.
            holder.ivTime.setVisibility(View.INVISIBLE);
            holder.ivArrow.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * The list the constructor received is cleared and refilled in place, so the caller's list
     * changes too.
     */
    public void setProducts(List<TVGuideItem> items) {
        _packages.clear();
        _packages.addAll(items);
        notifyDataSetChanged();
    }

    public void showOrHide(){
        _show = !_show;

        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivTime;
        ImageView ivArrow;
        TextView tvTime;

    }
}
