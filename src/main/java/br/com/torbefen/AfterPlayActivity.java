/*
 * After a game is played, this screen shows that game's details and lets the user rate it or
 * toggle it in their games. onCreate reads the game name from the intent, loads mGame, fills the
 * views and wires the favorite button and four rating icons to listeners that log analytics and
 * then update mGame. Each listener reads mGame's current state, so the views stay in step with it.
 * The Flurry session brackets onStart and onStop, the banner is destroyed in onDestroy, and stale
 * games are purged whenever the activity finishes.
 */
package br.com.torbefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.torbefen.analytics.Analytics;
import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.analytics.Ga;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.Ad;
import br.com.torbefen.ui.Orientation;
import br.com.torbefen.ui.RoundedTransformation;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AfterPlayActivity extends Activity {

    /**
     * Loaded once in onCreate and read by every listener and setter below, which all assume it is
     * non-null.
     */
    Game mGame;
    String mName;
    /**
     * The four rating icons; setRateIcon swaps exactly one of them to its selected drawable.
     */
    ImageView awesome;
    ImageView good;
    ImageView average;
    ImageView bad;
    RelativeLayout favorite;
    ImageView favoriteIcon;
    TextView favoriteLabel;
    private PublisherAdView mLeaderboard;
    ArrayList<Integer> mAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_play);
        Orientation.lockPortrait(this);

        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        Ad ad = new Ad(Constants.AFTER_PLAY_TAG, getResources(), this);
        mLeaderboard = ad.leaderboard(adView, true);
        // A non-null bundle means the activity is being recreated, for example after a
        // configuration change, so the interstitial is shown only on the first creation.
        if (savedInstanceState == null){
            ad.interstitial();
        }
        Ga.trackView(this, "Pos Jogo");

        // Precondition: the starting intent must carry extras with BUNDLE_GAME_NAME, since
        // getExtras() is dereferenced directly.
        mName = getIntent().getExtras().getString(Constants.BUNDLE_GAME_NAME);
        mGame = Game.findBy(Game.class, "name", mName);
        // The action bar can be absent depending on the theme, hence the null check before setting
        // the title.
        if (getActionBar() != null) getActionBar().setTitle(mName);

        getAdsOffline();

        ImageView gameThumb = (ImageView) findViewById(R.id.gameThumbFront);
        // Until the thumbnail arrives, the light gray placeholder is shown; the loaded image is
        // then drawn through RoundedTransformation.
        Picasso.with(this)
                .load(mGame.getThumb().url())
                .placeholder(R.color.light_gray)
                .transform(new RoundedTransformation())
                .into(gameThumb);

        TextView gameName = (TextView) findViewById(R.id.gameNameCaption);
        gameName.setText(mGame.getName());

        TextView gameDescription = (TextView) findViewById(R.id.game_description);
        gameDescription.setText(mGame.getShortDescription());

        favorite = (RelativeLayout) findViewById(R.id.favorite_button);
        favorite.setOnClickListener(favoriteListener());
        favoriteIcon = (ImageView) findViewById(R.id.ic_favorite);
        favoriteLabel = (TextView) findViewById(R.id.favorite_label);

        awesome = (ImageView) findViewById(R.id.awesome);
        // Each icon gets its own listener instance, but they behave alike and tell the rating
        // apart by the clicked view's id.
        awesome.setOnClickListener(ratingListener());
        good = (ImageView) findViewById(R.id.good);
        good.setOnClickListener(ratingListener());
        average = (ImageView) findViewById(R.id.average);
        average.setOnClickListener(ratingListener());
        bad = (ImageView) findViewById(R.id.bad);
        bad.setOnClickListener(ratingListener());

        // Restores the selected icon when the game was already rated on an earlier visit.
        if (mGame.isRated()){
            setRateIcon(mGame.getRating().getRate());
        }
        setFavoriteButton();
        setClassification();
    }

    /**
     * Maps the classification code to a background color, a label and a description. For example
     * "l" gives the label "L" through toUpperCase, while "14" stays "14". A code outside l, 10,
     * 12, 14, 16 and 18 leaves all three views at their layout defaults, and a null code fails at
     * equals.
     */
    private void setClassification() {
        String classification = mGame.getClassification();
        TextView gameClassificationText = (TextView) findViewById(R.id.game_classification_description);
        LinearLayout gameClassificationLabel = (LinearLayout) findViewById(R.id.game_classification_background);
        TextView gameClassificationLabelText = (TextView) findViewById(R.id.game_classification);

        if (classification.equals("l")){
            gameClassificationLabel.setBackgroundColor(getResources().getColor(R.color.free_classification_color));
            gameClassificationLabelText.setText(classification.toUpperCase());
            gameClassificationText.setText(R.string.free_classification);
        } else if(classification.equals("10")){
            gameClassificationLabel.setBackgroundColor(getResources().getColor(R.color.then_classification_color));
            gameClassificationLabelText.setText(classification.toUpperCase());
            gameClassificationText.setText(R.string.then_classification);
        } else if(classification.equals("12")){
            gameClassificationLabel.setBackgroundColor(getResources().getColor(R.color.twelve_classification_color));
            gameClassificationLabelText.setText(classification.toUpperCase());
            gameClassificationText.setText(R.string.twelve_classification);
        } else if(classification.equals("14")){
            gameClassificationLabel.setBackgroundColor(getResources().getColor(R.color.fourteen_classification_color));
            gameClassificationLabelText.setText(classification.toUpperCase());
            gameClassificationText.setText(R.string.fourteen_classification);
        } else if(classification.equals("16")){
            gameClassificationLabel.setBackgroundColor(getResources().getColor(R.color.sixteen_classification_color));
            gameClassificationLabelText.setText(classification.toUpperCase());
            gameClassificationText.setText(R.string.sixteen_classification);
        } else if(classification.equals("18")){
            gameClassificationLabel.setBackgroundColor(getResources().getColor(R.color.eighteen_classification_color));
            gameClassificationLabelText.setText(classification.toUpperCase());
            gameClassificationText.setText(R.string.eighteen_classification);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so the session covers the time the screen is visible.
        Flurry.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.endSession(this);
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        mLeaderboard.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.after_play, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cancel item finishes the activity, but the item still goes on to super and its
        // result is returned.
        if (item.getItemId() ==  R.id.action_cancel){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Runs on every call to finish(), including the one from the cancel item.
        Game.purgeStaleGames();
        super.finish();
    }

    public View.OnClickListener favoriteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("Titulo", mGame.getName());
                // The event is chosen from the state before favorite() is called: a favorited game
                // logs a removal, any other logs an addition.
                if (mGame.isFavorited()){
                    FlurryAgent.logEvent("Remover", param);
                    Ga.trackEvent(view.getContext(), "Meus Jogos", "Remover", mGame.getName());
                } else {
                    FlurryAgent.logEvent("Add_Meu_Jogo", param);
                    Ga.trackEvent(view.getContext(), "Meus Jogos", "Adicionar", mGame.getName());
                }
                mGame.favorite();
                // Redraws the button from mGame's state after favorite() ran.
                setFavoriteButton();
            }
        };
    }

    /**
     * Only sets the selected drawable and never resets the other icons, which suits the one-time
     * rating below; an unknown rate string changes nothing.
     */
    public void setRateIcon(String rate) {
        if (rate.equals("awesome")) awesome.setImageResource(R.drawable.ic_rating_awesome_selected);
        else if (rate.equals("good")) good.setImageResource(R.drawable.ic_rating_good_selected);
        else if (rate.equals("average")) average.setImageResource(R.drawable.ic_rating_average_selected);
        else if (rate.equals("bad")) bad.setImageResource(R.drawable.ic_rating_bad_selected);
    }

    /**
     * The background, icon and label follow the favorite state; the label color is the same in
     * both branches.
     */
    public void setFavoriteButton(){
        if (mGame.isFavorited()){
            favorite.setBackgroundResource(R.drawable.favorite_normal);
            favoriteIcon.setBackgroundResource(R.drawable.ic_trash);
            favoriteLabel.setTextColor(getResources().getColor(R.color.drawer_title));
            favoriteLabel.setText(getString(R.string.favorite_remove_label));
        } else {
            favorite.setBackgroundResource(R.drawable.favorite_pressed);
            favoriteIcon.setBackgroundResource(R.drawable.ic_my_games);
            favoriteLabel.setTextColor(getResources().getColor(R.color.drawer_title));
            favoriteLabel.setText(getString(R.string.favorite_add_label));
        }
    }

    public View.OnClickListener ratingListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String rate = null;
                // Clicks are ignored while mGame reports being rated, so a rating can only be set
                // once from this screen.
                if (!mGame.isRated()){
                    switch (view.getId()) {
                        case R.id.awesome:
                            rate = "awesome";
                            break;
                        case R.id.good:
                            rate = "good";
                            break;
                        case R.id.average:
                            rate = "average";
                            break;
                        case R.id.bad:
                            rate = "bad";
                            break;
                    }
                    // A view id outside the four icons leaves rate null, and the click is dropped
                    // without logging.
                    if (rate != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        // The numeric value from Analytics.rateValue is sent to Flurry as text and
                        // to GA as the event value.
                        params.put("Nota", String.valueOf(Analytics.rateValue(rate)));
                        params.put("Titulo", mGame.getName());
                        FlurryAgent.logEvent("Nota", params);

                        Ga.trackEvent(view.getContext(),
                                "Click", "Nota", mGame.getName(),
                                Analytics.rateValue(rate));
                        setRateIcon(rate);
                        mGame.rate(rate);
                    }
                }
            }
        };
    }

    /**
     * Replaces mAds with a new list holding two bundled drawable ids.
     */
    private void getAdsOffline(){
        mAds = new ArrayList<Integer>();
        mAds.add(R.drawable.ads_robo_laranja);
        mAds.add(R.drawable.ads_good_game);
    }
}
