// Stand-in for Crosswalk (org.xwalk.core.XWalkView): a plain android.webkit.WebView.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads url; content is not used by the app (always null), so only the url is loaded. */
    public void load(String url, String content) {
        loadUrl(url);
    }

    public void onHide() {
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }
}
