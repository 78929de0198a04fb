/*
 * Shows a search field in the action bar and lists the games that match the typed text. Each text
 * change stores the text in mQuery and, when it is not empty, runs Game.search through
 * BaseModel.executeSqlInBackground. Results come back through addGames, clearResults and
 * showNotFoundMessage. These post their work to the UI thread and drop it if its query no longer
 * equals mQuery. Empty text clears the list and restores the prompt message. Collapsing the search
 * action finishes the activity, and a scroll state change hides the keyboard.
 */
package br.com.torbefen;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.torbefen.adapter.SearchAdapter;
import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.model.BaseModel;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.GameListItemClickListener;
import br.com.torbefen.ui.Orientation;
import br.com.torbefen.utils.Truncate;

import java.util.List;

public class SearchActivity extends ListActivity {

	private SearchAdapter mAdapter;
	private SearchView mSearchView;
	private ListView mList;
	/**
	 * The query text now in the field. Results of an older search are not shown.
	 */
	private String mQuery = "";

	/**
	 * Locks the screen to portrait again and resizes the search field to the new display width
	 * before handing the change to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Orientation.lockPortrait(this);
		changeInputSize();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. This progress indicator is
		// switched on by the query listener and off by the result callbacks.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_search);

		Orientation.lockPortrait(this);

		mList = (ListView) findViewById(android.R.id.list);
		// A single adapter is bound for the life of the activity. Each search only clears and
		// refills it.
		mAdapter = new SearchAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(new ListScrollListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Flurry.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Flurry.endSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
		// Opens the field as soon as the menu is built. Collapsing it finishes the activity (see
		// ActionExpandListener).
		searchMenuItem.expandActionView();
		mSearchView = (SearchView) searchMenuItem.getActionView();
		// Looks up the platform's internal search plate id by name so its background can be
		// replaced with the app's selector.
		int searchPlateId = mSearchView.getResources().getIdentifier("android:id/search_plate", null, null);
		mSearchView.findViewById(searchPlateId).setBackgroundResource(R.drawable.text_view_search_selector);
		// mSearchView is set only from here on, so this is the first call of changeInputSize that
		// has an effect.
		changeInputSize();
		mSearchView.setOnQueryTextListener(new QueryTextListener());
		searchMenuItem.setOnActionExpandListener(new ActionExpandListener());
		return true;
	}

	/**
	 * Sets the search view's width to the full display width in pixels and attaches the searchable
	 * configuration of this activity. It does nothing while the menu has not yet created
	 * mSearchView.
	 */
	private void changeInputSize() {

		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		DisplayMetrics dimension = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dimension);

		if (mSearchView != null) {
			mSearchView.getLayoutParams().width = dimension.widthPixels;
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}

	}

	/**
	 * Called from the background search. The query check runs when the posted runnable runs. For
	 * example, results for "ma" that arrive after the user has typed "mar" are dropped, and the
	 * spinner stays on for the newer search.
	 */
	public void addGames(final List<Game> games, final String query) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (!query.equals(mQuery)) return;
				mAdapter.addItems(games);
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	/**
	 * Clears only if the query is still current, so a late clear from an old search cannot wipe
	 * newer results.
	 */
	public void clearResults(final String query) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (query.equals(mQuery)) mAdapter.clearAll();
			}
		});
	}

	/**
	 * Builds the message from the empty-result string, the "for" label and the query in quotes,
	 * cut by Truncate.exec(query, 7).
	 */
	public void showNotFoundMessage(final TextView message, final String query) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (!query.equals(mQuery)) return;
				setProgressBarIndeterminateVisibility(false);
				message.setText(getResources().getString(R.string.search_message_emtpy) + " "
						+ getResources().getString(R.string.for_label) + " '" + Truncate.exec(query, 7) + "'");
			}
		});
	}

	/**
	 * Do the search
	 * 
	 * @param query
	 *            target
	 */
	private void searchGames(final String query, final TextView message) {
		// The click listener is replaced on every search so it carries the current query along
		// with the shared adapter.
		mList.setOnItemClickListener(new GameListItemClickListener(this, mAdapter, true, query));
		BaseModel.executeSqlInBackground(new Runnable() {
			public void run() { 
				// The clear and the add are posted to the UI thread in this order, so old rows are
				// gone before new ones arrive. When nothing is found, only the message changes.
				// Both are skipped once the query text has changed.
				clearResults(query);
				// Runs on the background runner, after clearResults has already been posted to the
				// UI thread.
				List<Game> games = Game.search(query);
				if (games.isEmpty()) {
					showNotFoundMessage(message, query);
				} else {
					addGames(games, query);
				}
			}
		});
	}

	private class QueryTextListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves submit handling to the SearchView's default behavior.
			// Searching is driven only by text changes.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String query) {
			// Set before the search starts, so callbacks from any older search fail their query
			// check from this point on.
			mQuery = query;
			setProgressBarIndeterminateVisibility(true);
			TextView message = (TextView) findViewById(R.id.message_empty);
			if (query.length() > 0) {
				searchGames(query, message);
			} else {
				// Empty text runs no search. It clears the list at once and puts back the prompt
				// instead of a not-found message.
				mAdapter.clearAll();
				message.setText(getResources().getString(R.string.search_message_label));
				setProgressBarIndeterminateVisibility(false);
			}

			return true;
		}
	}

	private class ActionExpandListener implements MenuItem.OnActionExpandListener {

		@Override
		public boolean onMenuItemActionExpand(MenuItem menuItem) {
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem menuItem) {
			// Collapsing the expanded search field closes the whole screen.
			finish();
			return true;
		}
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change of scroll state, including returning to idle, hides the soft keyboard of
			// the search field.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		}
	}

}
