/*
 * Feeds a list view from NewsItem entries with a picture and a title per row. The title is set
 * directly, while Picasso loads the picture asynchronously from the item's image address into the
 * row's ImageView; rows are recycled through a ViewHolder held in the view tag.
 */
package mn.ddish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mn.ddish.R;
import mn.ddish.items.NewsItem;

/**
 * Lists news: the picture and the title.
 */
public class NewsListAdapter extends BaseAdapter {
    private List<NewsItem> _news;
    private Context _c;

    private LayoutInflater mInflater;

    public NewsListAdapter(List<NewsItem> news, Context context) {
        _news = news;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _news.size();
    }

    public Object getItem(int position) {
        return _news.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Only a newly inflated row needs its image and title views looked up.
            convertView = mInflater.inflate(R.layout.item_news, null);
            holder = new ViewHolder();

            holder.ivImage = (ImageView)convertView.findViewById(R.id.iv_news);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_news_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tvTitle.setText(_news.get(position).get_title());
        // Picasso tracks requests by target view, so a load still pending for a recycled row's
        // ImageView is replaced by this one.
        Picasso.with(_c).load(_news.get(position).get_image()).into(holder.ivImage);
        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
    }
}
