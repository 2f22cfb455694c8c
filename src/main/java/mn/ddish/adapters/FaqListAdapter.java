/*
 * Feeds a list view from NewsItem entries used as FAQ rows, showing each entry's title as the
 * question and its description as the answer. Rows are recycled through a ViewHolder kept in the
 * view tag, and both texts are set on every bind, so no text carries over from a reused row.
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
import mn.ddish.items.NewsItem;

/**
 * Lists FAQ entries: the question (the item's title) over its answer (the description).
 */
public class FaqListAdapter extends BaseAdapter {
    private List<NewsItem> _faqs;
    private Context _c;

    private LayoutInflater mInflater;

    public FaqListAdapter(List<NewsItem> faqs, Context context) {
        _faqs = faqs;
        _c = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return _faqs.size();
    }

    public Object getItem(int position) {
        return _faqs.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a newly inflated row needs its two text views looked up and cached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_faq, null);
            holder = new ViewHolder();

            holder.tvQuestion = (TextView)convertView.findViewById(R.id.tv_question);
            holder.tvAnswer = (TextView)convertView.findViewById(R.id.tv_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tvQuestion.setText(_faqs.get(position).get_title());
        holder.tvAnswer.setText(_faqs.get(position).get_description());
        return convertView;
    }

    /**
     * Holds the question and answer views of one row.
     */
    class ViewHolder {
        TextView tvQuestion;
        TextView tvAnswer;
    }
}
