/*
 * Feeds the navigation drawer list with button rows and category rows. A row's type depends only
 * on whether its index is in mCategoriesSet, which addCategoryItem fills with the index at which
 * it appended the item. getView stores the position, the view and the parent in fields. It then
 * calls listItemInflate, which sets mConvertView to a newly inflated layout for the type, and
 * listItemFormat, which fills it. Buttons show a selected or a normal icon depending on the list's
 * checked position. Categories show their thumbnail in a circle and their name.
 */
package br.com.torbefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torbefen.MainActivity;
import br.com.torbefen.R;
import br.com.torbefen.model.NavDrawerItem;
import br.com.torbefen.ui.CircleTransformation;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Handle the navigation drawer list view.
 *
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    /**
     * Kept as MainActivity, and used both for the inflater service and as the image loader's
     * context.
     */
    private MainActivity mContext;
    private ArrayList<NavDrawerItem> mData = new ArrayList<NavDrawerItem>();
    /**
     * Holds the list indexes that are category items. Each index is fixed when the item is added
     * and dropped when the list is cleaned.
     */
    private TreeSet<Integer> mCategoriesSet = new TreeSet<Integer>();

    private static final int TYPE_BUTTON_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_CATEGORY_ITEM = 2;

    private LayoutInflater mInflater;

    /**
     * These three fields carry state from getView into the two helpers. They are valid only during
     * a getView call.
     */
    private View mConvertView;
    private int mPosition;
    private ListView mParent;


    public NavDrawerListAdapter(MainActivity context) {
        this.mContext = context;
    }

    /**
     * Add a button item on the list.
     *
     * @param menuItem
     */
    public void addButtonItem(final NavDrawerItem menuItem) {
        mData.add(menuItem);
        notifyDataSetChanged();
    }

    /**
     * Add a category item on the list.
     *
     * @param menuItem
     */
    public void addCategoryItem(final NavDrawerItem menuItem) {
        mData.add(menuItem);
        // The index is the list size after the add minus one. For example, a category added as the
        // third item gets index 2.
        mCategoriesSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Clean the list.
     */
    public void clearList() {
        mData.clear();
        // Cleared together with the data, so old indexes cannot mark newly added items as
        // categories.
        mCategoriesSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Control item types
     */
    @Override
    public int getItemViewType(int position) {
        // For example, after adding a button, a category and a button, the set is {1}. Position 1
        // gives the category type and positions 0 and 2 give the button type.
        return mCategoriesSet.contains(position) ? TYPE_CATEGORY_ITEM : TYPE_BUTTON_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        mPosition = position;
        mConvertView = convertView;
        // The cast requires the adapter to be attached to a ListView, because the checked position
        // is read from it.
        mParent = (ListView) parent;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Overwrites mConvertView with a newly inflated view for this row's type, so the recycled
        // view passed in is not reused.
        listItemInflate();

        // A new holder is built from the freshly inflated view on every call. It is not stored in
        // a tag.
        ViewHolder holder = new ViewHolder();

        holder.imgLeftIcon = (ImageView) mConvertView.findViewById(R.id.left_icon);
        holder.textTitle = (TextView) mConvertView.findViewById(R.id.title);

        listItemFormat(holder);

        return mConvertView;
    }

    /**
     * Handle list items type.
     *
     */
    private void listItemInflate() {

        int type = getItemViewType(mPosition);

        switch (type) {
            case TYPE_BUTTON_ITEM:
                mConvertView = mInflater.inflate(R.layout.drawer_list, null);
                break;
            case TYPE_SEPARATOR:
                mConvertView = mInflater.inflate(R.layout.drawer_label, null);
                mConvertView.setOnClickListener(null);
                mConvertView.setEnabled(false);
                break;
            case TYPE_CATEGORY_ITEM:
                mConvertView = mInflater.inflate(R.layout.drawer_category_list, null);
                break;
        }
    }

    /**
     * Format list.
     *
     * @param holder
     */
    private void listItemFormat(ViewHolder holder) {

        int type = getItemViewType(mPosition);

        switch (type) {
            case TYPE_BUTTON_ITEM:
                // The row whose position matches the list's checked item shows the selected icon
                // variant.
                if (mParent.getCheckedItemPosition() == mPosition) {
                    holder.imgLeftIcon.setImageResource(mData.get(mPosition).getLeftIconSelected());
                } else {
                    holder.imgLeftIcon.setImageResource(mData.get(mPosition).getLeftIcon());
                }

                holder.textTitle.setText(mData.get(mPosition).getTitle());

                break;
            case TYPE_SEPARATOR:
                holder.textTitle.setText(R.string.categories_label);
                break;
            case TYPE_CATEGORY_ITEM:
                // Loads the category thumbnail, cropped to a circle, into the left icon.
                Picasso.with(mContext).load(String.valueOf(mData.get(mPosition).getGameCategory().getThumb().url()))
                        .transform(new CircleTransformation()).into(holder.imgLeftIcon);
                holder.textTitle.setText(mData.get(mPosition).getGameCategory().getName());
                break;
        }
    }

    static class ViewHolder {
        ImageView imgLeftIcon;
        TextView textTitle;
    }

}
