/*
 * Builds and drives the app's side navigation menu: it fills a list adapter with fixed menu
 * buttons followed by game categories, shows it through a scale-in animation wrapper, and, when
 * the layout holds a DrawerLayout, sizes the drawer and hooks an action bar toggle to it. Item
 * clicks log analytics, then after a short delay ask MainActivity to display the chosen position
 * and update the title and the checked row.
 */
package br.com.torbefen.ui;

import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.torbefen.MainActivity;
import br.com.torbefen.R;
import br.com.torbefen.adapter.NavDrawerListAdapter;
import br.com.torbefen.analytics.Analytics;
import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.analytics.Ga;
import br.com.torbefen.model.GameCategory;
import br.com.torbefen.model.NavDrawerItem;

import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavDrawer {
	private MainActivity mContext;
	private NavDrawerListAdapter mAdapter;
	private ArrayList<String> mNavMenuTitles = new ArrayList<String>();
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	/**
	 * Set when the layout has no DrawerLayout; the menu list then stays in place, no toggle is
	 * created and clicks do not try to close a drawer.
	 */
	private boolean mIsDrawerLocked = false;
	/**
	 * Shared across clicks so that a pending delayed display can be dropped when a new item is
	 * clicked.
	 */
	private final Handler mDrawerHandler = new Handler();
	
	public NavDrawer(MainActivity context){
		mContext = context;
		
		mTitle = mContext.getTitle();
		mDrawerTitle = mContext.getResources().getString(R.string.title_menu_label);
		mDrawerLayout = (DrawerLayout) mContext.findViewById(R.id.drawer_layout);
		mDrawerList = (ListView)mContext.findViewById(android.R.id.list);
		mAdapter = new NavDrawerListAdapter(mContext);

		// The adapter must be filled before it is wrapped and set on the list below.
		init();

		if(mDrawerLayout == null){
			mIsDrawerLocked = true;
		} else {
			// Only reached with a DrawerLayout, since drawerChangePosition casts the list's layout
			// params to DrawerLayout.LayoutParams.
			drawerChangePosition();
		}
		
		ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(mAdapter);
		scaleInAnimationAdapter.setAbsListView(mContext.getListView());
		
		mDrawerList.setAdapter(scaleInAnimationAdapter);
		
		if(!mIsDrawerLocked){
			// Without a DrawerLayout the toggle stays null, so getDrawerToggle returns null in
			// that case.
			drawerToggle();
		}

		// Setting event listener for the drawer
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
	}
	
	/**
	 * Rebuilds the menu from resources, clearing the title list and the adapter first so repeated
	 * calls do not duplicate rows. One button row per title goes in first, then one row per
	 * category from GameCategory.withGames(), so positions below the title count are buttons. A
	 * missing icon entry yields -1 as its resource id, and both TypedArrays are recycled once
	 * read.
	 */
	public void init(){
		mNavMenuTitles.clear();
		mNavMenuTitles.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.nav_drawer_items)));
		TypedArray navMenuLeftIcons = mContext.getResources().obtainTypedArray(R.array.nav_drawer_left_icons);
		TypedArray navMenuLeftIconsSelected = mContext.getResources().obtainTypedArray(R.array.nav_drawer_left_icons_selected);
		mAdapter.clearList();
		for(int i = 0; i < mNavMenuTitles.size(); i++){
			mAdapter.addButtonItem(new NavDrawerItem(mNavMenuTitles.get(i), navMenuLeftIcons.getResourceId(i, -1),navMenuLeftIconsSelected.getResourceId(i, -1)));
		}
		List<GameCategory> categories = GameCategory.withGames();
		for(GameCategory category : categories)
			mAdapter.addCategoryItem(new NavDrawerItem(null, null, null, category));
		navMenuLeftIcons.recycle();
		navMenuLeftIconsSelected.recycle();
	}
	
	private void drawerToggle(){
		if (mContext.getActionBar() != null){
			mContext.getActionBar().setDisplayHomeAsUpEnabled(true);
			mContext.getActionBar().setHomeButtonEnabled(true);
		}
		
		mDrawerToggle = new ActionBarDrawerToggle(
				mContext,                  //host Activity
				mDrawerLayout,         //DrawerLayout object
                R.drawable.ic_drawer,  //nav drawer image to replace 'Up' caret
                R.string.app_name,  //"open drawer"
                R.string.app_name) { //"close drawer"

			// Called when a drawer has settled in a completely closed state.
            public void onDrawerClosed(View view) {
                mContext.getActionBar().setTitle(mTitle);
				mContext.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		    }

            // Called when a drawer has settled in a completely open state.
            public void onDrawerOpened(View drawerView) {
            	mContext.getActionBar().setTitle(mDrawerTitle);
            	mContext.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	public void drawerChangePosition(){
		// Integer arithmetic gives 70% of the screen width, e.g. 1080 px wide yields 756 px.
		int width = mContext.getResources().getDisplayMetrics().widthPixels * 70 / 100;
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
		params.width = width;
		mDrawerList.setLayoutParams(params);
	}
	
	/**
     * Slide menu item click listener
     * */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Removes previously posted callbacks
			mDrawerHandler.removeCallbacksAndMessages(null);

			// The first two entries become the Google Analytics action and label, so menuLocation
			// must return at least two.
			List<String> menuLocation = Analytics.menuLocation(position, mNavMenuTitles, mAdapter);
			Flurry.trackMenuEvent(menuLocation);
			Ga.trackEvent(mContext, "Click", menuLocation.get(0), menuLocation.get(1));
           
            // Sets a little delay for displaying the item
            mDrawerHandler.postDelayed(new Runnable() {
        		@Override
    			public void run() {
                	// Display it the item selected
                    mContext.displayView(position);
                    changeTitleSelection(position);
    			}
    		}, 250);
            
            // The drawer starts closing at once while the selected view waits 250 ms; since
            // earlier posts are removed on each click, only the last click in that window is
            // displayed.
            if(!mIsDrawerLocked)
            	mDrawerLayout.closeDrawer(mDrawerList); 
        }
    }
    
    /**
     * @return Retorna a toggle do slide menu
     * O slide menu é o que se abre pressionando o ícone da esquerda na action_bar
     */
	public ActionBarDrawerToggle getDrawerToggle(){
		return mDrawerToggle;
	}
	
	public CharSequence getTitle(){
		return mTitle;
	}
	
	public void setTitle(CharSequence title){
		mTitle = title;
	}
	
	public GameCategory getCategoryNavItem(int location){
		return mAdapter.getItem(location).getGameCategory();
	}
	
	/**
	 * Positions below the title count take their title from that list; higher ones take the
	 * category name at that row, e.g. with four titles, position 5 shows the second category. The
	 * row is then checked and scrolled to.
	 */
	public void changeTitleSelection(int position){
		if (position < mNavMenuTitles.size())
			mContext.setTitle(mNavMenuTitles.get(position));
		else{
			String categoryName = mAdapter.getItem(position).getGameCategory().getName();
			mContext.setTitle(categoryName);
		}
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
	}
}
