package com.zenbevel.newsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevel.newsreader.feedhost.FeedHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the screen size; the tests read rows by child index 0 to 4 and expect all five as laid-out
 * children, which depends on how many rows fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in start and closed in stopFeed for every test; a test that closes it early leaves
     * the second close to FeedHost.
     */
    private FeedHost feed;
    /**
     * Kept so the first test can take this activity through pause, stop and destroy before
     * building a second one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Order matters: startFeed sets the feed base URL property before the activity exists, and
     * deliverStartedServices then runs the downloader intents queued so far, which is what fills
     * the lists.
     */
    @Before
    public void start() throws Exception {
        feed = Host.startFeed();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.deliverStartedServices();
    }

    @After
    public void stopFeed() throws Exception {
        feed.close();
    }

    @Test
    public void allTabListsSectionsAndStarringMovesThemToFavorites() throws Exception {
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Favoritos", pager.getAdapter().getPageTitle(0));
        assertEquals("Todos", pager.getAdapter().getPageTitle(1));

        RecyclerView all = Host.allSections(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < all.getChildCount(); i++) {
            rows.add(rowText(all.getChildAt(i)));
        }
        // Each entry is header text, a bar, then newspaper, section and date as built by rowText.
        // Only the first row of each newspaper shows a header, and the Opinión row has no date
        // part.
        assertEquals("[El Eco del Valle|El Eco del Valle Portada - 15/12/2025, "
                + "La Tribuna|La Tribuna Portada - 16/12/2025, "
                + "|El Eco del Valle Cultura - 15/12/2025, "
                + "|La Tribuna Deportes - 16/12/2025, "
                + "|La Tribuna Opinión]", rows.toString());
        ImageView logo = all.getChildAt(0).findViewById(R.id.section_item_logo_image);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        // Ad and analytics calls are checked through the log lines written under these tags; the
        // first analytics line must be the main screen view.
        assertFalse(ShadowLog.getLogsForTag("AdHelpers").isEmpty());
        assertEquals("screen: MainActivity", ShadowLog.getLogsForTag("AnalyticsHelpers").get(0).msg);

        // Child 3 is the La Tribuna Deportes row in the order asserted above.
        View deportes = all.getChildAt(3);
        deportes.findViewById(R.id.section_item_favorite_icon).performClick();
        Host.settle();
        // The toast names the section and says it will be downloaded every day.
        assertEquals("La Tribuna Deportes se descargará cada día", ShadowToast.getTextOfLatestToast());
        ImageView star = all.getChildAt(3).findViewById(R.id.section_item_favorite_icon);
        // getCreatedFromResId tells which drawable resource the star now shows, so this checks
        // that it switched to the filled star.
        assertEquals(R.drawable.ic_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
        RecyclerView favorites = activity.findViewById(R.id.favorite_list);
        assertEquals(1, favorites.getAdapter().getItemCount());
        // The explainer is hidden as soon as the Favoritos list has an item.
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_list_explainer).getVisibility());

        // The favourite is kept for the next start.
        controller.pause().stop().destroy();
        // A fresh activity after a full teardown shows that the favourite was stored rather than
        // kept in memory. It is stored in the default shared preferences under the favorites key
        // as tribuna-deportes.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a favourite stored, the restarted pager opens on the Favoritos page.
        assertEquals(0, ((ViewPager) restarted.findViewById(R.id.container)).getCurrentItem());
        assertEquals(1, ((RecyclerView) restarted.findViewById(R.id.favorite_list)).getAdapter().getItemCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("favorites", null).contains("tribuna-deportes"));

        // Unstarring takes it out again.
        RecyclerView allAgain = Host.allSections(restarted);
        // The same star clicked again removes the favourite, empties the Favoritos list and shows
        // its explainer again.
        allAgain.getChildAt(3).findViewById(R.id.section_item_favorite_icon).performClick();
        Host.settle();
        assertEquals(0, ((RecyclerView) restarted.findViewById(R.id.favorite_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.favorite_list_explainer).getVisibility());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnSection() throws Exception {
        RecyclerView all = Host.allSections(activity);
        // Star Deportes, star Opinión, then unstar Deportes, so the Favoritos row that last showed
        // Deportes is rebound to Opinión.
        all.getChildAt(3).findViewById(R.id.section_item_favorite_icon).performClick();
        Host.settle();
        all.getChildAt(4).findViewById(R.id.section_item_favorite_icon).performClick();
        Host.settle();
        all.getChildAt(3).findViewById(R.id.section_item_favorite_icon).performClick();
        Host.settle();
        // Opinión has no process date, and its row held Deportes' before.
        RecyclerView favorites = activity.findViewById(R.id.favorite_list);
        assertEquals("Opinión", ((TextView) favorites.getChildAt(0).findViewById(R.id.section_item_favorite_name)).getText());
        // An empty date shows that rebinding cleared Deportes' date instead of leaving the old
        // text in the reused row.
        assertEquals("", ((TextView) favorites.getChildAt(0).findViewById(R.id.section_item_date)).getText());

        // Offline, a row bound to El Eco and at once to La Tribuna, whose logo is not saved yet.
        feed.close();
        // Deleting La Tribuna's saved logo while the feed is down means that logo can neither be
        // read from disk nor fetched.
        assertTrue(new File(app.getFilesDir(), "image-cache/tribuna/http___127_0_0_1_8765_logos_tribuna_png").delete());
        RecyclerView.Adapter adapter = all.getAdapter();
        // A fresh holder bound to position 0 and then at once to position 1 checks that the first
        // binding's logo load does not land on the row after it was rebound.
        RecyclerView.ViewHolder row = adapter.createViewHolder(all, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        Host.settle();
        ImageView logo = row.itemView.findViewById(R.id.section_item_logo_image);
        // No file-source tag and no bitmap: the row shows neither El Eco's logo nor the Tribuna
        // logo it could not get.
        assertEquals(null, logo.getTag(R.id.logo_image_view_file_source));
        assertFalse(logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rowsOpenTheirSection() {
        RecyclerView all = Host.allSections(activity);
        // Row 1 is La Tribuna Portada, a paged section, so it opens PagerActivity at page 1 with
        // the newspaper and section ids as extras.
        all.getChildAt(1).findViewById(R.id.all_sections_item).performClick();
        Intent pages = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals("tribuna", pages.getStringExtra(Constants.MEDIA_DESCRIPTOR));
        assertEquals("Portada", pages.getStringExtra(Constants.SECTION_DESCRIPTOR));
        assertEquals(1, pages.getIntExtra(Constants.SECTION_PAGE, 0));

        // Row 4, Opinión, opens RemoteUrlActivity instead of the pager.
        all.getChildAt(4).findViewById(R.id.all_sections_item).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteUrlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Opinión", web.getStringExtra(Constants.SECTION_DESCRIPTOR));
    }

    @Test
    public void menuShowsCancelOnlyWhileProgressShows() throws Exception {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_fetch_images).isVisible());
        assertFalse(menu.findItem(R.id.action_cancel_download).isVisible());

        // settle runs the UI updates of the refresh, but the service intent it queued stays
        // pending until deliverStartedServices. This lets the in-progress menu state be checked.
        menu.performIdentifierAction(R.id.action_fetch_descriptors, 0);
        Host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_progressbar).getVisibility());
        assertFalse(menu.findItem(R.id.action_fetch_images).isVisible());
        assertFalse(menu.findItem(R.id.action_fetch_descriptors).isVisible());
        assertTrue(menu.findItem(R.id.action_cancel_download).isVisible());

        // Running the queued intent ends the download, which hides the bar and swaps cancel back
        // for the fetch actions.
        Host.deliverStartedServices();
        assertEquals(View.GONE, activity.findViewById(R.id.main_progressbar).getVisibility());
        assertTrue(menu.findItem(R.id.action_fetch_descriptors).isVisible());
        assertFalse(menu.findItem(R.id.action_cancel_download).isVisible());
    }

    @Test
    public void menuActions() throws Exception {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.action_fetch_images, 0);
        // Fetching images first asks for confirmation; nothing is started while the dialog is only
        // shown and then dismissed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedService());
        dialog.dismiss();

        // A page file nested under a newspaper and timestamp folder gives clear-cache something to
        // delete below the first level.
        File page = new File(app.getFilesDir(), "image-cache/tribuna/1/old.png");
        page.getParentFile().mkdirs();
        assertTrue(page.createNewFile());
        menu.performIdentifierAction(R.id.action_clear_cache, 0);
        Host.deliverStartedServices();
        assertFalse(page.exists());
        // No regular file may remain anywhere under image-cache, so the clearing also reaches
        // nested folders.
        assertEquals(0, Files.walk(new File(app.getFilesDir(), "image-cache").toPath())
                .filter(Files::isRegularFile).count());

        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The privacy policy opens as an ACTION_VIEW intent on a web page rather than an in-app
        // screen.
        menu.performIdentifierAction(R.id.action_show_privacy_policy, 0);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://privacy.newsreader.example/privacy_policy.html", policy.getDataString());
    }

    /**
     * Builds the header, a bar, then newspaper, space, section and date, using an empty header
     * when the header view is not VISIBLE. No separator goes between section and date, so the " -
     * " seen in the expected rows comes from the date text itself.
     */
    private static String rowText(View row) {
        View header = row.findViewById(R.id.all_sections_item_header);
        String headerText = header.getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.all_sections_item_header_text)).getText().toString() : "";
        return headerText + "|"
                + ((TextView) row.findViewById(R.id.section_item_favorite_newspaper_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.section_item_favorite_name)).getText()
                + ((TextView) row.findViewById(R.id.section_item_date)).getText();
    }
}
