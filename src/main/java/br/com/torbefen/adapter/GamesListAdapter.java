/*
 * Binds Game items to game_item views. Each view shows the thumbnail on both faces of a flipper,
 * the name, a tag for favorited games and dimming when the device is offline. getView stores the
 * position in mPosition. listItemFormat, resetListFormat, setImage and gameStatus then read that
 * field, so they only make sense inside a getView call. mSelectable maps list positions to a flag
 * that turns a cell to its back face. addSelectableItem replaces the map and removeItems empties
 * it.
 */
package br.com.torbefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.torbefen.R;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.RoundedTransformation;
import br.com.torbefen.utils.ConnectivityStatus;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handle all games lists views.
 *
 */
public class GamesListAdapter extends BaseGameAdapter {

    /**
     * Backing list. Its order is the display order.
     */
    private ArrayList<Game> mData = new ArrayList<Game>();
    /**
     * Keys are list positions, not games. Removing items shifts positions, which is why
     * removeItems clears the whole map.
     */
    private HashMap<Integer, Boolean> mSelectable = new HashMap<>();
    private Context mContext;

    /*
     * Sets if convertView should be reused or not on list item
     * Used to avoid overwritten anything
     */
    private boolean mReusableView;

    /*
     * Position of the item on the list
     */
    private int mPosition;

    /**
     * When reusableView is false, getView inflates a fresh view on every call and never reads a
     * recycled view's tag.
     */
    public GamesListAdapter(Context context, boolean reusableView) {
        this.mContext = context;
        this.mReusableView = reusableView;
    }

    /**
     * Add an item on list and update it.
     *
     * @param game
     */
    public void addItem(Game game) {
        mData.add(game);
        // Notifies the list for each single add.
        notifyDataSetChanged();
    }

    /**
     * Add selectable item on list.
     *
     * @param selectable
     */
    public void addSelectableItem(HashMap<Integer, Boolean> selectable) {
        // Replaces the whole selection rather than merging it into the old one.
        mSelectable.clear();
        mSelectable.putAll(selectable);
    }

    /**
     * Remove items from list.
     *
     * @param gamesToDelete
     */
    public void removeItems(ArrayList<Game> gamesToDelete) {
        mSelectable.clear();
        // removeAll drops every element that equals, by Game.equals, one in gamesToDelete.
        mData.removeAll(gamesToDelete);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Game getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View gridView, ViewGroup viewGroup) {
        // Must be set before any helper below runs, since they all index mData with it.
        mPosition = position;
        ViewHolder holder;

        if (gridView == null || !mReusableView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then a holder is cached in the tag for later reuse.
            gridView = inflater.inflate(R.layout.game_item, null);
            holder = new ViewHolder(gridView);
            gridView.setTag(holder);
        } else {
            holder = (ViewHolder) gridView.getTag();
        }

        listItemFormat(holder);

        return gridView;
    }

    /**
     * Handle list styling.
     *
     * @param holder
     */
    private void listItemFormat(ViewHolder holder) {
        // The reset runs first because a reused view still shows the previous row's tag, dimming,
        // flip and progress state.
        resetListFormat(holder);
        // Both flipper faces load the same thumbnail URL.
        setImage(holder, holder.gameThumbBack);
        setImage(holder, holder.gameThumbFront);
        holder.gameNameCaption.setText(mData.get(mPosition).getName());

        // The tag was hidden by the reset, so only favorited games show it.
        if (mData.get(mPosition).isFavorited()) {
            holder.downloadedGameTag.setVisibility(View.VISIBLE);
        }

        // Dimming applies only while offline. When online, the reset leaves everything at full
        // alpha.
        if (!ConnectivityStatus.isConnected(mContext)) {
            gameStatus(holder);
        }
    }

    /**
     * Reset list to default format.
     *
     * @param holder
     */
    private void resetListFormat(ViewHolder holder) {
        // Restores defaults, since a reused view still shows the previous row's tag, dimming and
        // progress state.
        holder.downloadedGameTag.setVisibility(View.INVISIBLE);
        holder.progress.setVisibility(View.VISIBLE);
        holder.gameThumbFront.setAlpha(1f);
        holder.downloadedGameTag.setAlpha(1f);
        holder.gameNameCaption.setAlpha(1f);

        // The flipper shows its back only when this position is mapped to true.
        holder.gameThumbFlipper.setDisplayedChild(!mSelectable.isEmpty() &&
                (mSelectable.get(mPosition) != null && mSelectable.get(mPosition)) ? 1 : 0);
    }

    /**
     * Set Game images on each iten of the list.
     *
     * @param holder
     * @param image
     */
    public void setImage(final ViewHolder holder, ImageView image) {
        // The holder is captured so the callback updates the views of the row that started the
        // load. A failed load shows the error drawable and keeps the progress view visible.
        Picasso.with(mContext).load(String.valueOf(mData.get(mPosition).getThumb().url()))
                .placeholder(R.color.light_gray).error(R.drawable.error_thumb)
                .transform(new RoundedTransformation()).into(image, new Callback() {
            @Override
            public void onSuccess() {
                holder.progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.progress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void gameStatus(ViewHolder holder) {
        // Offline, a game whose source is not downloaded shows its front thumb, tag and caption at
        // 0.3 alpha. A downloaded one stays at 1.
        float alpha = 0.3f;

        if (mData.get(mPosition).getSrc().isDownloaded()) {
            alpha = 1;
        }

        holder.gameThumbFront.setAlpha(alpha);
        holder.downloadedGameTag.setAlpha(alpha);
        holder.gameNameCaption.setAlpha(alpha);
    }

    /**
     * Looks up the child views once per inflate so reused views skip findViewById.
     */
    private static class ViewHolder {
        ViewFlipper gameThumbFlipper;
        TextView gameNameCaption;
        ImageView gameThumbFront;
        ImageView gameThumbBack;
        RelativeLayout downloadedGameTag;
        View progress;
        RelativeLayout layout;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.gameItem);
            downloadedGameTag = (RelativeLayout) view.findViewById(R.id.downloadedGameTag);
            gameThumbFlipper = (ViewFlipper) view.findViewById(R.id.gameThumbFlipper);
            gameThumbFront = (ImageView) view.findViewById(R.id.gameThumbFront);
            gameThumbBack = (ImageView) view.findViewById(R.id.gameThumbBack);
            gameNameCaption = (TextView) view.findViewById(R.id.gameNameCaption);
            progress = view.findViewById(R.id.progress_bar);
        }
    }

}
