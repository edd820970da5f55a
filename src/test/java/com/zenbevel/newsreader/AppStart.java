package com.zenbevel.newsreader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevel.newsreader.feedhost.FeedHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its user meets it, against the feed stand-in with the sample feed, prints the
 * main screen and saves a picture of it to target/main-screen.png. Run with the README's start
 * command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        try (FeedHost feed = Host.startFeed()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.deliverStartedServices();
            Host.settle();

            TabLayout tabs = activity.findViewById(R.id.tabs);
            ViewPager pager = activity.findViewById(R.id.container);
            StringBuilder screen = new StringBuilder("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                screen.append(i == pager.getCurrentItem() ? " [" : "  ").append(tabs.getTabAt(i).getText())
                        .append(i == pager.getCurrentItem() ? "]" : " ");
            }
            screen.append('\n');
            RecyclerView list = findShownList(pager);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View header = row.findViewById(R.id.all_sections_item_header);
                if (header != null && header.getVisibility() == View.VISIBLE) {
                    screen.append("== ").append(text(row, R.id.all_sections_item_header_text)).append(" ==\n");
                }
                ImageView star = row.findViewById(R.id.section_item_favorite_icon);
                screen.append("  ").append(text(row, R.id.section_item_favorite_newspaper_name)).append(" | ")
                        .append(text(row, R.id.section_item_favorite_name))
                        .append(text(row, R.id.section_item_date));
                if (star != null) {
                    screen.append(shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_filled
                            ? "  [*]" : "  [ ]");
                }
                screen.append('\n');
            }
            System.out.println(screen);

            View root = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        }
    }

    private static RecyclerView findShownList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.favorite_list);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
