/*
 * Syncs local category and game tables with a remote REST API and reports the outcome.
 * doInBackground only fires the async categories request. Its callback saves categories on a new
 * thread, then requests games, and the games callback saves them on another thread and posts the
 * final status with both change flags. The flags live on this task instance, so the games step
 * carries the categories result forward. A failed request or save ends the chain early with its
 * own status string.
 */
package br.com.torbefen.api;

import android.os.AsyncTask;

import br.com.torbefen.Constants;
import br.com.torbefen.Settings;
import br.com.torbefen.events.SyncCompletedEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Runs one sync: categories first, then games, ending with a sticky SyncCompletedEvent on the
 * default EventBus.
 */
public class Api extends AsyncTask<Void, Void, Void> {
    ApiRoutes client;
    RestAdapter restAdapter;
    /**
     * Set only when a step actually saved changes; nothing resets them.
     */
    boolean categoriesListChanged;
    boolean gamesListChanged;

    @Override
    protected Void doInBackground(Void... voids) {
        // Retrofit runs this request asynchronously, so doInBackground returns before the sync
        // finishes.
        getClientInstance().categories(Constants.PLATFORM, categoriesCallback());

        return null;
    }

    public ApiRoutes getClientInstance() {
        // The client is built once per task, and response dates are parsed with
        // Constants.DEFAULT_DATE_FORMAT.
        if (client == null) {
            Gson gson = new GsonBuilder()
                    .setDateFormat(Constants.DEFAULT_DATE_FORMAT)
                    .create();

            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Settings.API_HOST)
                    .setConverter(new GsonConverter(gson))
                    .build();

            client = restAdapter.create(ApiRoutes.class);
        }
        return client;
    }

    Callback<Games> gamesCallback() {
        return new Callback<Games>() {
            @Override
            public void success(final Games games, Response response) {
                // Database work is moved to its own thread because Retrofit delivers callbacks on
                // the Android main thread.
                new Thread() {
                    @Override
                    public void run() {
                        String status;
                        if (games.sync()) {
                            status = "syncCompleted";
                            if (games.hasChanges) gamesListChanged = true;
                        }
                        else {
                            status = "syncGamesFailed";
                        }

                        EventBus.getDefault().postSticky(new SyncCompletedEvent(status, categoriesListChanged, gamesListChanged));
                    }
                }.start();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().postSticky(new SyncCompletedEvent("syncGamesRequestFailed"));
            }
        };
    }

    Callback<Categories> categoriesCallback() {
        return new Callback<Categories>() {
            @Override
            public void success(final Categories categories, Response response) {
                new Thread() {
                    @Override
                    public void run() {
                        if (categories.sync()) {
                            if (categories.hasChanges) categoriesListChanged = true;
                            // Games are requested only after categories are stored, since Games
                            // links each game to stored categories by remote id.
                            getClientInstance().games(Constants.PLATFORM, Constants.OS, gamesCallback());
                        } else {
                            EventBus.getDefault().postSticky(new SyncCompletedEvent("syncCategoriesFailed"));
                        }
                    }
                }.start();
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().postSticky(new SyncCompletedEvent("syncCategoriesRequestFailed"));
            }
        };
    }
}
