/*
 * Backs the search results list with Game rows, each showing a round thumbnail, the name and a
 * progress bar until the thumbnail loads. addItems appends a whole batch and clearAll empties the
 * list. Both refresh the view. getView recycles views, keeping their holder in the view's tag.
 */
package br.com.torbefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torbefen.R;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.CircleTransformation;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results adapter. Items are only appended, and they are removed only by clearAll.
 */
public class SearchAdapter extends BaseGameAdapter {

    private ArrayList<Game> mData = new ArrayList<>();
    private Context mContext;
    /**
     * Reassigned on every getView call, so it only holds the row being bound at that moment.
     */
    private ViewHolder mHolder;

    public static class ViewHolder {
        ImageView gameThumb;
        TextView gameName;
        View progressBar;
    }

    public SearchAdapter(Context context) {
        mContext = context;
    }

    public void addItems(List<Game> items) {
        // Appends to what is already there, so callers clear first to show a fresh result set.
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Game getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        mHolder = new ViewHolder();

        View convertView;

        // The new holder is filled only when inflating. A recycled view's tag holder replaces it
        // instead.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_results_item, null);

            mHolder.gameThumb = (ImageView) convertView.findViewById(R.id.game_thumb);
            mHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);
            mHolder.progressBar = convertView.findViewById(R.id.progress_bar);

            convertView.setTag(mHolder);

        } else {
            convertView = view;
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Shown again on every bind, since a recycled row may have hidden it after an earlier
        // load.
        mHolder.progressBar.setVisibility(View.VISIBLE);
        mHolder.gameName.setText(mData.get(position).getName());

        // Callbacks must update this row's holder, not whichever row was bound last
        final ViewHolder holder = mHolder;
        // The thumbnail is cropped to a circle. Its callback hides the progress bar on success and
        // keeps it visible on error.
        Picasso.with(mContext).load(String.valueOf(mData.get(position).getThumb().url())).transform(new CircleTransformation())
                .into(mHolder.gameThumb, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        });

        return convertView;
    }

}
