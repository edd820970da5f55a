package com.zenbevel.newsreader;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * An activity representing a series of paged newspaper pages.
 */
public class PagerActivity extends AppCompatActivity implements
        PageFragment.PagerInteractionListener, GotoPageDialogFragment.OnPageSelected {

    private static final String TAG = PagerActivity.class.getName();
    private MediaDescriptor mDescriptor;
    private MediaDescriptorSection mSection;
    private ViewPager mViewPager;
    private GotoPageDialogFragment mGotoPageDialog;

    /**
     * These are filled by inject() in onCreate; nothing may use them before that call.
     */
    @Inject protected AnalyticsHelpers analyticsHelpers;
    @Inject protected DescriptorService mDescriptorService;
    @Inject protected Downloader mDownloader;
    @Inject protected PreferencesHelper mPreferences;
    @Inject protected AdHelpers adHelpers;
    AdView adView;

    /**
     * Reports each page change to analytics with the 0-based page index.
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageSelected(int position) {
            analyticsHelpers.sendPageChangeEvent(mDescriptor, mSection, position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        // Injection must come before the preference and descriptor lookups that follow.
        NewsReaderApplication.applicationComponent(this).inject(this);

        // Keep the screen always on if the user preference asks for it.
        if(mPreferences.isPreventScreenLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set up the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar stays hidden; the menu is opened by a long press on a page instead.
            actionBar.hide();
        }

        // Get current descriptor and selected section
        Intent intent = getIntent();
        // The descriptor is found by id and the section by title, both taken from the launching
        // intent.
        String id = intent.getStringExtra(Constants.MEDIA_DESCRIPTOR);
        mDescriptor = mDescriptorService.getDescriptorById(id);

        String sectionTitle = intent.getStringExtra(Constants.SECTION_DESCRIPTOR);
        mSection = mDescriptor.getSectionByTitle(sectionTitle);

        // Warn the user if image is not from today
        showWarningToast();

        // Create the adapter that will return a fragment for each page
        // in the section.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mSection, mDescriptor);

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageListener);

        // Dialog for selecting which page to go to menu selected
        mGotoPageDialog = GotoPageDialogFragment.newInstance(mSection.getPages().length);

        adView = findViewById(R.id.adView);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The ad is requested again on every start.
        adHelpers.loadAd(adView);
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause, resumed after its resume, and
        // destroyed before super.onDestroy.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * {@link PageFragment.PagerInteractionListener#onLongClick()}
     *
     * Open the activity's options menu.
     */
    @Override public void onLongClick() { openOptionsMenu(); }

    /**
     * {@link PageFragment.PagerInteractionListener#onReloadButtonClick()}
     *
     * Draw the current page, in a reloaded manner.
     */
    @Override public void onReloadButtonClick() { reloadPage(); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The finally block closes the menu on every path, including the default branch.
        try {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            switch (item.getItemId()) {
                case android.R.id.home:
                    NavUtils.navigateUpFromSameTask(this);
                    // Home continues to the shared return true below the switch.
                    break;
                case R.id.reload_page: {
                    reloadPage();
                    return true;
                }
                case R.id.goto_page: {
                    // Set the dialog up with the current views' number before opening.
                    mGotoPageDialog.getArguments().putInt(GotoPageDialogFragment.CURRENT_PAGE,
                            mViewPager.getCurrentItem() + 1);
                    mGotoPageDialog.show(getSupportFragmentManager());
                    return true;
                }
                case R.id.share_current_view: {
                    shareCurrentView();
                    return true;
                }
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        } finally {
            closeOptionsMenu();
        }
    }

    /**
     * Draw the current page fragement again.
     *
     * This is to workaround cases when the page does not render correctly, usually due to non
     * existing images.
     */
    private void reloadPage() {
        // The pager index equals the tag PageFragment set on its WebView, which is how the view is
        // found.
        int position = mViewPager.getCurrentItem();
        WebView webView = mViewPager.findViewWithTag(position);

        analyticsHelpers.sendReloadPageEvent(mDescriptor, mSection, position);

        SectionsPagerAdapter adapter = (SectionsPagerAdapter) mViewPager.getAdapter();
        // Redraws into the existing WebView. The fragment must be registered, meaning currently
        // instantiated by the adapter.
        adapter.getRegisteredFragment(position).initializeWebViewContent(position, webView);
    }

    private void showWarningToast(){
        String message = mSection.getMessage();
        // The toast shows only when the section has a message and its process date is not today.
        if(!TextUtils.isEmpty(message) && !mSection.isProcessDateToday()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only after the chooser is launched. Every other path shows a toast and returns
     * false.
     */
    private Boolean shareCurrentView(){
        final int position = mViewPager.getCurrentItem();
        // This event records the attempt; the success event is sent only after the chooser starts.
        analyticsHelpers.sendShareEvent(false, mDescriptor, mSection, position);

        WebView webView = mViewPager.findViewWithTag(position);
        // Real sharing operation starts here
        Bitmap image = null;

        // This is the same URL lookup PageFragment uses. An entry starting with "file" is a local
        // copy.
        String[] imageURLs = mDownloader.getNewsPageImageURLs(mDescriptor, mSection, position);
        // Only support sharing when there's only 1 image per page
        if(imageURLs.length == 1){
            // To avoid a race condition where check that the image is cached and actually
            // get the file are separate ops, always validate that we can still use the file.
            String url = imageURLs[0];
            if(!url.substring(0,4).equals("file")) {
                Toast.makeText(getBaseContext(), "No se pudo compartir la imagen, no se ha descargado aún.", Toast.LENGTH_LONG).show();
                return false;
            }

            Log.d(TAG, "Rect: " +
                "x " + (webView.getScrollX()/webView.getScale()) + " " +
                "- y " + (webView.getScrollY()/webView.getScale()) + " " +
                "- w " + (webView.getWidth()/webView.getScale()) + " " +
                "- h " + (webView.getHeight()/webView.getScale()) + " " +
                "- s " + webView.getScale() + " " +
                "- content " + webView.getContentHeight());

            // First try the high resolution image
            try {
                // Crops the full-resolution page file to the area currently visible.
                image = getHiResShareImage(url, webView);
            } catch(java.lang.OutOfMemoryError e){
                // In case of error, fallback to low resolution.
                // Usually due to insufficient memory.
                Log.d(TAG, "Using low res web view print screen Image");
                // If the low-res attempt also runs out of memory, image stays null and the failure
                // toast below is shown.
                analyticsHelpers.notifyError(this, e, "HiRes:");
                try {
                    image = getLoResShareImage(webView);
                } catch (java.lang.OutOfMemoryError e2){
                    Log.d(TAG, "Out of memory in low res web view print screen Image");
                    analyticsHelpers.notifyError(this, e2, "LoRes:");
                }
            }
        }

        if(image != null) {
            try {
                // The same file name is reused, so each share overwrites the previous image.
                File cacheFile = new File(getCacheDir(), "temporary_image.jpg");
                String path = cacheFile.getAbsolutePath();

                FileOutputStream fOut = new FileOutputStream(path);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                fOut.close();
                Log.d(TAG, path);

                // Intent to send content
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The flag marks the target activity to be cleared from this task when the task is
                // reset.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.setType("image/*");
                // The URI carries only the file name, not the cache path.
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.zenbevel.newsreader.SharedImage" +
                                File.separator + cacheFile.getName()));
                webView.getContext().startActivity(Intent.createChooser(sendIntent, "Compartir noticia:"));

                analyticsHelpers.sendShareEvent(true, mDescriptor, mSection, position);

                return true;
            } catch (java.lang.OutOfMemoryError | java.io.IOException e) {
                analyticsHelpers.notifyError(this, e, "Storage:");
            }
        }

        Log.d(TAG, "Out of memory or IOError in low res web view print screen Image");
        // Reached when no image was produced or writing it failed.
        Toast.makeText(getBaseContext(), "No se pudo compartir la imagen, no hay memoria disponible.", Toast.LENGTH_LONG).show();
        return false;
    }

    private Bitmap getHiResShareImage(String url, WebView webView) {
        Bitmap image = BitmapFactory.decodeFile(url.substring(7));
        if(image == null)
            return null;

        // Shrinks the scroll offset by 10 image pixels per full image width. For example, width
        // 1000 gives 0.01, and scrollX 500 at scale 2 gives round(250 - 2.5) = 248.
        float marginCorrection = 10f / image.getWidth();

        // Crop the image before drawing
        // Use image size to scale capture coordinates instead of the view sizes.
        int x = Math.round((webView.getScrollX()/webView.getScale()) -
                (webView.getScrollX()/webView.getScale() *marginCorrection));

        marginCorrection = 10f / image.getHeight();
        int y = Math.round((webView.getScrollY()/webView.getScale()) -
                (webView.getScrollY()/webView.getScale() *marginCorrection));

        // Dividing by scale turns view pixels into content pixels. For example, a 1080-wide view
        // at scale 2 covers 540.
        int width = Math.round(webView.getWidth()/webView.getScale());
        int height = Math.round(webView.getHeight()/webView.getScale());

        // Sanitize input
        x = Math.max(0, Math.min(x, image.getWidth()-1));
        y = Math.max(0, Math.min(y, image.getHeight()-1));
        // Width and height are clamped after x and y, so the rectangle stays inside the image. For
        // example, an 800-wide image with x 900 gives x 799 and width 1.
        width = Math.max(1, Math.min(width, image.getWidth()-x));
        height = Math.max(1, Math.min(height, image.getHeight()-y));

        image = Bitmap.createBitmap(image, x, y, width, height);

        // If combining fails, the cropped image is returned without the banner.
        try {
            // Embed the banner on the image - shows source of info
            // We have to rescale the banner to work on Android versions
            AssetManager am = webView.getContext().getAssets();
            InputStream is = null;
            // Banner height keeps its aspect ratio using integer division. The large banner is
            // 164/1150 of the width, so width 1150 gives 164 and width 575 gives 82. The small
            // banner is 68/480, so width 480 gives 68.
            int h = 164 * width / 1150;
            if(width <= 480) {
                // Use small image instead
                h = 68 * width / 480;
                Log.d(TAG, "Using small Image");
                is = am.open("banner-diarios-de-chile-digital-480.png");
            } else {
                is = am.open("banner-diarios-de-chile-digital.png");
            }
            Bitmap banner = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is),
                    width, h, true);
            is.close();

            // Create the banner and draw it on the image
            Bitmap tmp = image;
            // The result is the crop plus a banner strip, drawn below the crop at y = height.
            image = Bitmap.createBitmap(width, height+h, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(image);
            comboImage.drawBitmap(tmp, 0f, 0f, null);
            comboImage.drawBitmap(banner, 0f, height, null);
        } catch (IOException e) {
            Log.d(TAG, "Could not combine on hi res image, IO exception");
            analyticsHelpers.notifyError(this, e);
        } catch (java.lang.OutOfMemoryError e) {
            Log.d(TAG, "Could not combine on hi res image, OutOfMemory");
            analyticsHelpers.notifyError(this, e);
        }
        return image;
    }

    private Bitmap getLoResShareImage(WebView webView) {
        Bitmap image;
        // Capture current screen view of displayed image
        // This can crash due to insufficient memory
        webView.setDrawingCacheEnabled(true);
        image = Bitmap.createBitmap(webView.getDrawingCache());
        // The bitmap is taken before the drawing cache is turned off.
        webView.setDrawingCacheEnabled(false);

        // Embed the banner on the image - shows source of info
        // We have to rescale the banner to work on Android versions
        try {
            // Only IOException is handled here; OutOfMemoryError reaches the handler in
            // shareCurrentView.
            AssetManager am = webView.getContext().getAssets();
            InputStream is = am.open("banner-diarios-de-chile-digital-480.png");
            // Uses the same 68/480 ratio as the small hi-res banner. For example, a 720-wide
            // capture gives 102.
            int h = 68 * image.getWidth() / 480;
            Log.d(TAG, "Using print screen on webview and small Image");
            Bitmap banner = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is),
                    image.getWidth(), h, true);
            is.close();

            Bitmap tmp = image;
            image = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight()+h, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(image);
            comboImage.drawBitmap(tmp, 0f, 0f, null);
            comboImage.drawBitmap(banner, 0f, tmp.getHeight(), null);
        } catch (IOException e) {
            analyticsHelpers.notifyError(this, e);
            Log.d(TAG, "Could not combine on low res image");
        }
        return image;
    }

    /**
     * {@link GotoPageDialogFragment.OnPageSelected#onPageSelected(int)}
     *
     * Set up the view pager to display the given page.
     */
    @Override
    public void onPageSelected(int page) {
        // Given page starts counting at 1, uses 0-based array
        page--;
        analyticsHelpers.sendGoToPageEvent(mDescriptor, mSection, page);
        mViewPager.setCurrentItem(page);
    }

    /**
     * A PagerAdapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds only the fragments the pager currently has, kept in step by instantiateItem and
         * destroyItem, so reloadPage reaches the live fragment.
         */
        private final SparseArray<PageFragment> registeredFragments = new SparseArray<>();
        private final MediaDescriptorSection mSection;
        private final MediaDescriptor mDescriptor;

        public SectionsPagerAdapter(FragmentManager fm, MediaDescriptorSection section, MediaDescriptor descriptor) {
            super(fm);
            this.mSection = section;
            this.mDescriptor = descriptor;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment per position; FragmentStatePagerAdapter restores any saved
            // state into it.
            return PageFragment.newInstance(mDescriptor, mSection, position);
        }

        /**
         * This is called when the fragment is displayed by the pager
         * @return The fragment that will draw the newspaper page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
            // Registers whatever super returns, whether a new fragment or an existing one for this
            // position.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // The page count comes from the section, the same length PageFragment bounds its index
            // by.
            return mSection.getPages().length;
        }

        /** Same placeholder title for every page */
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.title_activity_pager);
        }

        /**
         * Used to re-draw the fragments from the activity.
         * @param position The position of the fragment queried
         * @return The fragment that draws the multimedia
         */
        public PageFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
}
