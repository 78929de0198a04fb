/*
 * Counts plays of a game locally and reports them later to the stored URL. play records the time
 * and adds one to count. gamePlaysToSync finds rows with plays still to report, and sync sends one
 * request per pending play. Each successful response takes one off count and saves, so plays whose
 * request fails remain for the next sync.
 */
package br.com.torbefen.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Date;
import java.util.List;

@Table(name = "game_plays")
public class GamePlay extends BaseModel {
    @Column(name = "url")
    private String url;

    @Column(name = "last_play")
    private Date lastPlay;

    /**
     * Holds the number of plays not yet reported. It stays null until the first play.
     */
    @Column(name = "count")
    private Integer count;

    public GamePlay(String url) {
        this.url = url;
    }

    public GamePlay() {}

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getLastPlay() {
        return lastPlay;
    }

    public void play() {
        this.lastPlay = new Date();

        // A new row starts with count null, so the first play sets it to 1.
        if (count == null) count = 0;

        count++;
        save();
    }

    public static List<GamePlay> gamePlaysToSync() {
        return new Select().from(GamePlay.class).where("count > ?", 0).execute();
    }

    public void sync(Context context) {
        AQuery aq = new AQuery(context);

        // The pending count is read once here. The requests started below are asynchronous and
        // lower count as they succeed.
        int views = this.count;

        // A count of 3 starts three requests to the same URL. If all three return 200, count ends
        // at 0.
        for(int i = 1; i <= views; i++) {
            aq.ajax(url, String.class, syncCallback());
        }
    }

    public AjaxCallback<String> syncCallback() {
        return new AjaxCallback<String>() {
            @Override
            public void callback(String url, String html, AjaxStatus status) {
                // Only a 200 response lowers count, so plays whose request failed stay pending for
                // the next sync.
                if(status.getCode() == 200) {
                    count -= 1;
                    save();
                }
            }
        };
    }
}
