/*
 * Feeds a grid from MovieContentItem entries, each cell only an ImageView into which Picasso loads
 * the item's image address. Cells are recycled: a ViewHolder made when a cell is inflated is kept
 * in its tag, and every bind starts a new load, so a reused cell switches to its new picture.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.MovieContentItem;

/**
 * A grid of the contents' pictures; serves both the video and the photo tab.
 */
public class VideoGridAdapter extends BaseAdapter {
    private List<MovieContentItem> _contents;
    private Context _c;

    private LayoutInflater mInflater;

    public VideoGridAdapter(List<MovieContentItem> contents, Context context) {
        _contents = contents;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _contents.size();
    }

    public Object getItem(int position) {
        return _contents.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Only a newly inflated cell needs its image view looked up.
            convertView = mInflater.inflate(R.layout.item_video, null);
            holder = new ViewHolder();

            holder.ivImage = (ImageView)convertView.findViewById(R.id.iv_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Picasso.with(_c).load(_contents.get(position).get_image()).into(holder.ivImage);
        return convertView;
    }

    /**
     * Holds the single image view of one cell.
     */
    class ViewHolder {
        ImageView ivImage;
    }
}
