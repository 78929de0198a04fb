/*
 * Stores the rating choice for a game and, per choice, the URL used to report it. The rate and
 * synced columns track whether the chosen rate still has to be sent. ratesToSync selects rates not
 * yet sent, and syncRate sends a request to the chosen URL and marks the row synced on a 200
 * response.
 */
package br.com.torbefen.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.List;

@Table(name = "ratings")
public class Rating extends BaseModel {
    /**
     * These four fields hold request URLs for each rating option, and getUrl returns one of them.
     */
    @Column(name = "good")
    private String good;

    @Column(name = "average")
    private String average;

    @Column(name = "bad")
    private String bad;

    @Column(name = "awesome")
    private String awesome;

    @Column(name = "rate")
    private String rate;

    /**
     * Null or false means the chosen rate has not been reported yet. Both states are selected by
     * ratesToSync.
     */
    @Column(name = "synced")
    private Boolean synced;

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public String getAwesome() {
        return awesome;
    }

    public void setAwesome(String awesome) {
        this.awesome = awesome;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getBad() {
        return bad;
    }

    public void setBad(String bad) {
        this.bad = bad;
    }

    public String getUrl() {
        // rate must be set before this is called. For example, rate "good" returns the good URL,
        // and any value other than the four names returns null.
        return rate.equals("awesome") ? awesome :
                rate.equals("good") ? good :
                        rate.equals("average") ? average :
                                rate.equals("bad") ? bad :
                                        null;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public static List<Rating> ratesToSync() {
        return new Select()
            .from(Rating.class)
            .where("rate IS NOT NULL")
            .and("(synced IS NULL OR synced = ?)", false)
            .execute();
    }

    public static void syncRate(Context context, final Rating rating) {
        AQuery aq = new AQuery(context);
        // The request is asynchronous, so the method returns before the row is updated.
        aq.ajax(rating.getUrl(), String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String html, AjaxStatus status) {
                // Only a 200 response marks the row synced. After any other response the row stays
                // in ratesToSync and is sent again on the next call.
                if(status.getCode() == 200) {
                    rating.synced = true;
                    rating.save();
                }
            }
        });
    }
}
