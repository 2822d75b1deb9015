/*
 * Starts the about and privacy activities and checks the last URL each WebView was asked to load.
 * The URLs are the base URL of the server BackendRule runs plus /page/about and /page/ys. The
 * comparison is on the requested URL only, through Robolectric's WebView shadow.
 */
package com.dalmeno.newsapp.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.AboutActivity;
import com.dalmeno.newsapp.Sections.Mine.SecretActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J41: the about and privacy pages load from the server the setting names. */
@RunWith(RobolectricTestRunner.class)
public class AboutPrivacyTest {

    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void aboutAndPrivacyPagesComeFromTheSetServer() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView aboutView = about.findViewById(R.id.about_webview);
        // getLastLoadedUrl records what was passed to the WebView; the page itself is not loaded
        // or checked.
        assertEquals(backend.server().getBaseUrl() + "/page/about", shadowOf(aboutView).getLastLoadedUrl());

        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
        WebView secretView = secret.findViewById(R.id.secret_webview);
        assertEquals(backend.server().getBaseUrl() + "/page/ys", shadowOf(secretView).getLastLoadedUrl());
    }
}
