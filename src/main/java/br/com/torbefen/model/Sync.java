/*
 * Records the time of the last sync with the API and decides from it whether a new sync is due.
 * setSynced updates the newest row or creates the first one, so the table normally holds a single
 * row. needToSync compares the elapsed time with API_SYNC_INTERVAL. sendRatings and sendViews push
 * pending ratings and plays through their models' asynchronous requests.
 */
package br.com.torbefen.model;

import android.content.Context;

import br.com.torbefen.Constants;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(name = "syncs")
public class Sync extends Model {
    @Column(name = "synced_at")
    private Date syncedAt;

    public Date getSyncedAt() {
        return syncedAt;
    }

    public void setSyncedAt(Date syncedAt) {
        this.syncedAt = syncedAt;
    }

    public static void setSynced(Date syncedAt) {
        Sync sync = lastSynced();
        // The first call creates the row. Later calls overwrite the newest row instead of adding
        // new ones.
        if(sync == null) {
            sync = new Sync();
            sync.setSyncedAt(syncedAt);
            sync.save();
        } else {
            sync.setSyncedAt(syncedAt);
            sync.save();
        }
    }

    public static Sync lastSynced() {
        // Orders by synced_at descending and takes one row, which is the latest recorded sync.
        return new Select().from(Sync.class).orderBy("synced_at DESC").executeSingle();
    }

    public static boolean needToSync() {
        boolean needToSync = true;
        Sync sync = lastSynced();

        // With no row yet, a sync is always due.
        if(sync != null) {
            Date syncedAt = sync.getSyncedAt();

            Date now = new Date();

            long diff = now.getTime() - syncedAt.getTime();
            // The cast truncates toward zero, so the elapsed time is compared in whole units and
            // partial units are dropped.
            int diffInHours = (int) (diff / Constants.MILLISECONDS_TO_HOURS);

            if(diffInHours < Constants.API_SYNC_INTERVAL) needToSync = false;
        }

        return needToSync;
    }

    public static boolean isFirstSync() {
        // True only when a sync is due and the games table has no rows.
        return (needToSync() && !new Select().from(Game.class).exists());
    }

    public static void sendRatings(Context context){
        List<Rating> ratings =  Rating.ratesToSync();

        if(ratings == null || ratings.isEmpty()) return;

        for (final Rating rating : ratings) {
            if (rating == null) continue;

            // Each request runs asynchronously, so the method returns before any rating is marked
            // synced.
            Rating.syncRate(context, rating);
        }
    }

    public static void sendViews(Context context){
        List<GamePlay> gamePlays =  GamePlay.gamePlaysToSync();

        if(gamePlays == null || gamePlays.isEmpty()) return;

        for (final GamePlay gamePlay : gamePlays) {
            if (gamePlay == null) continue;

            // Starts one request per pending play of this row. The count drops only as successful
            // responses arrive.
            gamePlay.sync(context);
        }
    }
}
