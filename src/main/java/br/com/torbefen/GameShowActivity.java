/*
 * Full-screen player that loads a downloaded game's unzipped index page into a Crosswalk
 * XWalkView, for the game named in the launching intent. The game's fields set the screen
 * orientation and where the floating quick-menu button sits. Leaving takes two taps on that
 * button: the first shows a confirmation text and makes the button opaque, and a 3-second timer
 * then reverts it. A second tap within that window, or the back key, ends the "Jogou" event and
 * opens AfterPlayActivity after 250 ms. The web view's timers follow pause and resume, and a blank
 * page is loaded when the activity is destroyed.
 */
package br.com.torbefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.analytics.Ga;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.AppRater;

import com.flurry.android.FlurryAgent;

import org.xwalk.core.XWalkView;

public class GameShowActivity extends Activity {
    private XWalkView mWebView;
    private Game mGame;
    private RelativeLayout mOnBack;
    private ImageView mIcBack;
    private TextView mConfirmation;
    /**
     * True once the first tap of the two-tap exit has happened; setTimer's runnable clears it 3
     * seconds later.
     */
    private Boolean mClickedButton = false;
    /**
     * Schedules the delayed switch to the after-play screen; showAfterPlay empties it before each
     * post, so at most one switch is pending.
     */
    private final Handler mHandler = new Handler();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts full screen; showAfterPlay undoes this before leaving.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_show);
        mOnBack = (RelativeLayout) findViewById(R.id.onBack);
        mIcBack = (ImageView) findViewById(R.id.icBack);
        mConfirmation = (TextView) findViewById(R.id.confirmation);
        mWebView = (XWalkView) findViewById(R.id.webView);
        getGame();
        setOrientation();
        setMenuOrientation();
        addButtonOpacity();

        Ga.trackView(this, mGame.getName());
        Flurry.trackGame(mGame, this);
        mGame.getGamePlay().play();

        mIcBack.setOnClickListener(new BackClickListener());
        mConfirmation.setOnClickListener(new BackClickListener());

        // The JavaScript setting, page load and play-count increment happen only on first
        // creation, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            loadGame();
            AppRater.incrementGamePlayCount(this);
        }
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
    protected void onPause() {
        super.onPause();
        // Game scripts and timers stop while the activity is in the background; onResume restarts
        // them in matching order.
        mWebView.pauseTimers();
        mWebView.onHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        mWebView.onShow();
    }

    private void toggleQuickMenuStatus() {
        // Empty confirmation text marks the inactive menu, so the text itself doubles as the menu
        // state.
        if (mConfirmation.getText().length() == 0) {
            mConfirmation.setText(R.string.quick_menu_confirmation);
            mIcBack.setImageResource(R.drawable.ic_quick_menu_active);
        } else {
            mConfirmation.setText("");
            mIcBack.setImageResource(R.drawable.ic_quick_menu_disable);
        }
    }

    private void getGame() {
        Intent changeActivityIntent = getIntent();
        String gameName = changeActivityIntent.getStringExtra(Constants.BUNDLE_GAME_NAME);
        mGame = Game.findBy(Game.class, "name", gameName);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; it takes the same delayed after-play route as a confirmed
        // second tap.
        showAfterPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A blank page is loaded first so the game page is unloaded before the view is destroyed.
        mWebView.load("about:blank", null);
        mWebView.onDestroy();
    }

    public void showAfterPlay() {
        FlurryAgent.endTimedEvent("Jogou");
        // Removing pending runnables means repeated calls, such as back followed by a tap, still
        // launch the after-play screen only once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GameShowActivity.this, AfterPlayActivity.class);
                intent.putExtra(Constants.BUNDLE_GAME_NAME, mGame.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
                finish();
            }
        }, 250);
        // During the 250 ms delay the window leaves full screen and the quick-menu views are
        // hidden so they cannot be tapped again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mIcBack.setVisibility(View.GONE);
        mConfirmation.setVisibility(View.GONE);
    }

    private void loadGame() {
        String url = "file://" + mGame.getSrc().getSrcIndex();
        mWebView.load(url, null);
    }

    private void setOrientation() {
        // Any orientation value other than LANDSCAPE gives portrait.
        if (mGame.getOrientation().equals(Constants.LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setMenuOrientation() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                mOnBack.getLayoutParams();
        // Rules are added to the params inflated from the layout; a position matching none of the
        // constants adds no rules, and the button is still made visible.
        if (mGame.getMenuPosition().equals(Constants.TOP_LEFT)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (mGame.getMenuPosition().equals(Constants.TOP_CENTER)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (mGame.getMenuPosition().equals(Constants.TOP_RIGHT)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else if (mGame.getMenuPosition().equals(Constants.RIGTH_CENTER)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else if (mGame.getMenuPosition().equals(Constants.BOTTON_RIGHT)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else if (mGame.getMenuPosition().equals(Constants.BOTTOM_CENTER)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (mGame.getMenuPosition().equals(Constants.BOTTOM_LEFT)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else if (mGame.getMenuPosition().equals(Constants.LEFT_CENTER)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        mOnBack.setLayoutParams(params);
        mOnBack.setVisibility(View.VISIBLE);
    }

    private void addButtonOpacity() {
        // Background alpha runs 0 to 255, so 90 is the dim idle look; removeButtonOpacity raises
        // it to 220 and the icon to full alpha.
        mOnBack.getBackground().setAlpha(90);
        mIcBack.setAlpha(0.9f);
    }

    private void removeButtonOpacity() {
        mOnBack.getBackground().setAlpha(220);
        mIcBack.setAlpha(1.0f);
        // Starts the 3-second countdown that dims the button and re-arms the first tap.
        setTimer();
    }

    /**
     * After 3000 ms, restores the dim look, toggles the menu back so the confirmation text clears,
     * and resets mClickedButton, so a second tap after that counts as a first tap again.
     */
    private void setTimer() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                addButtonOpacity();
                toggleQuickMenuStatus();
                mClickedButton = false;
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Shared by the icon and the confirmation text, so a tap on either counts toward the two-tap
     * exit.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mClickedButton) {
                showAfterPlay();
            } else {
                mClickedButton = true;
                toggleQuickMenuStatus();
                removeButtonOpacity();
            }
        }
    }
}
