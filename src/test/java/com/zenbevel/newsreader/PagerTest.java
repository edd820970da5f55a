/*
 * Opens paged sections in PagerActivity and web sections in RemoteUrlActivity after a descriptor
 * refresh against the sample feed. It checks page loading from the cache, go-to-page, sharing,
 * reload after a failed download, the image fallback, the old-edition warning and the web progress
 * bar. Before each test an UPDATE_DESCRIPTORS intent is started and run through
 * Host.deliverStartedServices, so the activities find the descriptors in place. open builds an
 * activity at page 1 and settles its background work; shownHtml reads back the HTML last loaded
 * into the WebView tagged with a pager position.
 */
package com.zenbevel.newsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.NumberPicker;

import com.zenbevel.newsreader.feedhost.FeedHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    /**
     * Cache path prefix of La Tribuna's Portada pages under the files dir; the page number and
     * _png are appended, as in PAGES + "1_png".
     */
    private static final String PAGES = "image-cache/tribuna/1765872000000/http___127_0_0_1_8765_pages_tribuna_portada_";

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedHost feed;

    @Before
    public void refresh() throws Exception {
        feed = Host.startFeed();
        Intent refresh = new Intent(app, DownloaderIntentService.class);
        refresh.putExtra(Constants.UPDATE_DESCRIPTORS, true);
        app.startService(refresh);
        Host.deliverStartedServices();
    }

    /**
     * The feed can be null when a test closed it and failed before starting it again.
     */
    @After
    public void stopFeed() throws Exception {
        if (feed != null) {
            feed.close();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readsPagesGoesToAPageAndSharesIt() throws Exception {
        PagerActivity activity = open("tribuna", "Portada");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager keeps the screen on while pages are read.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        File first = new File(app.getFilesDir(), PAGES + "1_png");
        assertTrue(first.exists());
        // The page's HTML points at the cached file's absolute path, so the page is shown from
        // disk, not from the feed.
        assertTrue(shownHtml(activity, 0).contains(first.getAbsolutePath()));

        menu(activity).performIdentifierAction(R.id.goto_page, 0);
        Host.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's view is a NumberPicker with 1-based page numbers: it starts at 1 and goes
        // up to 3, and picking 3 moves the pager to item 2.
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        assertEquals(1, picker.getValue());
        assertEquals(3, picker.getMaxValue());
        picker.setValue(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(2, pager.getCurrentItem());
        File third = new File(app.getFilesDir(), PAGES + "3_png");
        assertTrue(shownHtml(activity, 2).contains(third.getAbsolutePath()));

        // Robolectric's WebView ignores the frame its layout gives it; Android gives it the pager's.
        WebView shown = pager.findViewWithTag(2);
        // mRight and mBottom are set directly so the WebView reports the pager's width and height,
        // which the shared image's crop is worked out from.
        ReflectionHelpers.setField(View.class, shown, "mRight", pager.getWidth());
        ReflectionHelpers.setField(View.class, shown, "mBottom", pager.getHeight());
        menu(activity).performIdentifierAction(R.id.share_current_view, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is handed out through the app's content provider under a fixed
        // temporary name.
        assertEquals("content://com.zenbevel.newsreader.SharedImage/temporary_image.jpg", shared.toString());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the image height without loading
        // its pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // The crop is the smaller of 900 and the view height in page units. For a view 1200 px
        // high at scale 2 it is 600, so the shared image must be over 600 px high.
        int cropHeight = Math.min(900, Math.round(shown.getHeight() / shown.getScale()));
        assertTrue(bounds.outHeight > cropHeight);
    }

    @Test
    public void failedPageOffersReloadAndCannotBeShared() throws Exception {
        // With the feed closed before the activity opens, the first page's download fails and the
        // WebView shows the bundled reload page.
        feed.close();
        // Cleared so stopFeed does not close this feed again; it is set once more when the feed
        // restarts below.
        feed = null;
        PagerActivity activity = open("tribuna", "Portada");
        WebView page = ((ViewPager) activity.findViewById(R.id.view_pager)).findViewWithTag(0);
        assertEquals("file:///android_asset/reloadPage.html", shadowOf(page).getLastLoadedUrl());

        menu(activity).performIdentifierAction(R.id.share_current_view, 0);
        // Sharing refuses a page that has not been downloaded and says so in a toast.
        assertEquals("No se pudo compartir la imagen, no se ha descargado aún.", ShadowToast.getTextOfLatestToast());

        feed = Host.startFeed();
        // The reload page calls back through the JavaScript bridge registered as Android; calling
        // reloadPage directly does what its button would.
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        ((PageFragment.PagerJavascriptInterface) bridge).reloadPage();
        Host.settle();
        // Settled twice so that the reload's download and the page load it leads to both have time
        // to finish.
        Host.settle();
        assertTrue(shownHtml(activity, 0).contains(new File(app.getFilesDir(), PAGES + "1_png").getAbsolutePath()));
    }

    @Test
    public void missingImageIsReplacedByTheFallback() throws Exception {
        PagerActivity activity = open("eco", "Cultura");
        String html = shownHtml(activity, 0);
        // El Eco's Cultura first page holds several images; the cached ones appear as files, and
        // the one that cannot be fetched is replaced by the feed's fallback image URL.
        assertTrue(html.contains("eco_cultura_1_1_png"));
        assertTrue(html.contains("eco_cultura_1_2_png"));
        assertTrue(html.contains("http://127.0.0.1:8765/pages/fallback.png"));
    }

    @Test
    public void oldSectionWithAMessageWarns() throws Exception {
        open("tribuna", "Portada");
        // La Tribuna's Portada shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        open("eco", "Portada");
        // Only El Eco's Portada shows the warning that its edition is from the day before.
        assertEquals("Esta edición es del día anterior.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webSectionLoadsItsPage() throws Exception {
        Intent intent = new Intent(app, RemoteUrlActivity.class)
                .putExtra(Constants.MEDIA_DESCRIPTOR, "tribuna")
                .putExtra(Constants.SECTION_DESCRIPTOR, "Opinión");
        RemoteUrlActivity activity = Robolectric.buildActivity(RemoteUrlActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.remote_url_webview);
        // The activity loads the web URL given for the Opinión section and shows its progress bar
        // at first.
        assertEquals("http://127.0.0.1:8765/web/opinion.html", shadowOf(web).getLastLoadedUrl());
        View progress = activity.findViewById(R.id.progressBar2);
        assertEquals(View.VISIBLE, progress.getVisibility());

        WebChromeClient client = shadowOf(web).getWebChromeClient();
        client.onProgressChanged(web, 100);
        // Real time is let pass first, to show that the hide does not happen on its own while the
        // main looper is idle.
        Thread.sleep(2500);
        // The bar is hidden on the main thread, when its looper runs.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Host.settle();
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * Always opens at page 1, which is why the first page is tagged 0. settle lets the page
     * downloads and the HTML loads run before the caller checks anything.
     */
    private PagerActivity open(String newspaper, String section) throws InterruptedException {
        Intent intent = new Intent(app, PagerActivity.class)
                .putExtra(Constants.MEDIA_DESCRIPTOR, newspaper)
                .putExtra(Constants.SECTION_DESCRIPTOR, section)
                .putExtra(Constants.SECTION_PAGE, 1);
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    private static android.view.Menu menu(PagerActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Pages are found by their pager position tag, and the check fails if no WebView has that tag
     * yet.
     */
    private static String shownHtml(PagerActivity activity, int position) {
        WebView page = ((ViewPager) activity.findViewById(R.id.view_pager)).findViewWithTag(position);
        assertNotNull(page);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }
}
