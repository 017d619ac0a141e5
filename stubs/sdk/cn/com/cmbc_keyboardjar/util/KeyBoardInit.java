// Stand-in for China Minsheng Bank's secure keyboard (cn.com.cmbc_keyboardjar.util.KeyBoardInit).
// The bank's page is typed into with the system keyboard; the stand-in clears what it kept of the
// password fields and hides the keyboard when asked.
package cn.com.cmbc_keyboardjar.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class KeyBoardInit {

    private static KeyBoardInit instance;

    private Activity activity;
    private WebView webView;

    public static synchronized KeyBoardInit getInstance() {
        if (instance == null) {
            instance = new KeyBoardInit();
        }
        return instance;
    }

    /** Attaches the keyboard to the bank page shown in webView. */
    public void initThirtyPartMethord(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
    }

    /** Forgets the password typed into the attached page. */
    public static synchronized void cleanPass() {
        if (instance != null && instance.webView != null) {
            instance.webView.clearFormData();
        }
    }

    public void hideKeyBoard() {
        if (activity != null && webView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }
}
