package com.zenbevel.newsreader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.util.HtmlHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * A fragment that contains only a WebView which draws one newspaper page.
 */
public class PageFragment extends Fragment {

    private static final String TAG = PageFragment.class.getName();
    /**
     * Only ids and the page index go into the arguments. Descriptor and section are looked up
     * again through mDescriptorService whenever they are needed, so a recreated fragment still
     * finds them.
     */
    private static final String ARG_NEWSPAPER_ID = "newspaper_id";
    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_PAGE_NUMBER = "page_number";

    /**
     * At most one download runs per fragment. This is null when none is pending, or once the
     * running task has reached its drawing step.
     */
    private AsyncTask<Void, Void, Downloader.DownloadResult> mDownloadTask = null;

    @Inject protected Downloader mDownloader;
    @Inject protected DescriptorService mDescriptorService;

    private PagerInteractionListener mPagerInteractionListener;
    /**
     * There is one bridge instance per fragment, attached to the WebView only while JavaScript is
     * enabled.
     */
    private final PagerJavascriptInterface mJavascriptInterface = new PagerJavascriptInterface();

    // Interface to listen to events
    public interface PagerInteractionListener {
        void onLongClick();
        void onReloadButtonClick();
    }

    /**
     * WebView calls these methods on a JavaScript thread, not on the main thread.
     */
    public class PagerJavascriptInterface {

        /*
          Allow javascript to do reload event. Exposed to javascript as: "Android"
         */
        @JavascriptInterface
        public void reloadPage() {
            // The listener ends up touching views, so the call is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPagerInteractionListener.onReloadButtonClick();
                }
            });
        }
    }

    /**
     * These lookups use the argument ids and need the injected mDescriptorService, so they only
     * work after onCreate.
     */
    private MediaDescriptorSection getSection() {
        return getDescriptor().getSectionById(getArguments().getString(ARG_SECTION_ID));
    }

    private MediaDescriptor getDescriptor(){
        return mDescriptorService.getDescriptorById(getArguments().getString(ARG_NEWSPAPER_ID));
    }

    /**
     * Create a new page fragment.
     * @return A new instance of fragment PageFragment.
     */
    public static PageFragment newInstance(MediaDescriptor descriptor, MediaDescriptorSection section, int position) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NEWSPAPER_ID, descriptor.getId());
        args.putString(ARG_SECTION_ID, section.getId());
        args.putInt(ARG_PAGE_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, which reads mDownloader and mDescriptorService.
        NewsReaderApplication.applicationComponent(getActivity()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final int position = getArguments().getInt(ARG_PAGE_NUMBER);

        WebView webView = new WebView(container.getContext());
        // The tag is the page index. PagerActivity finds this WebView with
        // findViewWithTag(position).
        webView.setTag(position);
        // Allow pinching
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport plus overview mode opens the page zoomed out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls (false);
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Propagate event to activity
                mPagerInteractionListener.onLongClick();
                // Return false to allow passing the event to the system, so that copy options
                // can pop up when long pressing text
                return false;
            }
        });

        initializeWebViewContent(position, webView);

        return webView;
    }

    @Override
    public void onDestroyView() {
        // Cancel before the view goes away. A cancelled AsyncTask calls onCancelled instead of
        // onPostExecute, so it never draws here.
        cancelDownloadTask();
        super.onDestroyView();
    }

    private void cancelDownloadTask(){
        if(mDownloadTask != null){
            Log.i(TAG, "Canceling download task");
            // Passing true lets the worker thread be interrupted mid-download.
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Draws the page into the given WebView. Also called by the host activity to reload the page.
     */
    public void initializeWebViewContent(final int position, final WebView webView) {

        String[] imageURL = mDownloader.getNewsPageImageURLs(getDescriptor(), getSection(), boundedPosition(position));

        // Always disable javascript when we're drawing a cached image. Only enable it when
        // doing failed requests.
        toggleJavascript(webView, false);

        // A cached page is drawn straight away, with no fallback image.
        if(isCached(imageURL)) {
            Log.d(TAG, "Image already cached: " + imageURL);
            loadCachedImage(webView, imageURL, null);
        } else {
            Log.d(TAG, "Image not cached: " + imageURL);
            // Draw simple waiting screen
            webView.loadDataWithBaseURL("file:///android_asset/", HtmlHelper.getLoadingPageHtml(), "text/html", "utf-8", null);

            // Prevent leaks
            final WeakReference<WebView> webViewReference = new WeakReference<>(webView);

            /*
                Creates async task to get the image from the cache or download it.
                Any previous task is canceled, so a stale task never draws on the view.
             */
            cancelDownloadTask();
            mDownloadTask = new AsyncTask<Void, Void, Downloader.DownloadResult>(){
                @Override
                protected Downloader.DownloadResult doInBackground(Void... params) {
                    // This is a blocking fetch, run on the AsyncTask worker thread.
                    return mDownloader.fetchNewsPageImageSync(getDescriptor(), getSection(), boundedPosition(position));
                }

                @Override
                protected void onPostExecute(Downloader.DownloadResult result) {
                    // Never draw from a stale task
                    if(mDownloadTask == null || mDownloadTask != this){
                        Log.d(TAG, "Task was destroyed, not drawing: " + position);
                        return;
                    }
                    // Clearing marks the task as done, so a later cancelDownloadTask does not
                    // cancel a finished task.
                    mDownloadTask = null;

                    // Never draw on a destroyed view
                    WebView webView = webViewReference.get();
                    if(webView == null){
                        Log.d(TAG, "WebView reference destroyed, not drawing: " + position);
                        return;
                    }

                    if(result.isAnySuccess()){
                        Log.d(TAG, "Success task " + position);
                        // Always enable fallback when there was an error. File will be null if missing.
                        String[] fallback = getSection().getFallbackImages();
                        String fallbackImage = null;
                        // The fallback is used only if some image failed and the section lists one
                        // for the page fetched. For example, 3 fallback images and page 3 of 5 give
                        // null.
                        if(result.isAnyFailure() && fallback != null && fallback.length > boundedPosition(position))
                            fallbackImage = fallback[boundedPosition(position)];
                        loadCachedImage(webView, result.getFiles(), fallbackImage);
                    } else {
                        Log.d(TAG, "Fail task " + position);
                        // JavaScript and the "Android" bridge are enabled only for this local
                        // failure page.
                        toggleJavascript(webView, true);
                        webView.loadUrl("file:///android_asset/reloadPage.html");
                    }
                }
            };
            Log.d(TAG, "Will Execute task " + position);
            mDownloadTask.execute();
        }
    }

    private void toggleJavascript(final WebView webView, boolean enable){
        webView.getSettings().setJavaScriptEnabled(enable);
        // The name "Android" must match between the add and the remove.
        if(enable)
            webView.addJavascriptInterface(mJavascriptInterface, "Android");
        else
            webView.removeJavascriptInterface("Android");
    }

    /**
     * Files that do not exist become null entries, which the HTML helper receives as they are.
     */
    private void loadCachedImage(WebView webView, File[] file, String fallback){
        Log.d(TAG, "Fallback image: " + fallback);
        String[] fileUris = new String[file.length];
        for(int i = 0; i < file.length; i++){
            fileUris[i] = file[i].exists() ? file[i].getAbsolutePath() : null;
        }
        loadCachedImage(webView, fileUris, fallback);
    }

    /**
     * One entry draws a single image. Any other count, including zero, uses the mosaic layout with
     * the fallback.
     */
    private void loadCachedImage(WebView webView, String[] file, String fallback) {
        int margin = 0;
        // This id is matched case-insensitively; every other descriptor gets margin 0.
        if("emolHD".equalsIgnoreCase(getDescriptor().getId())) {
            Log.d(TAG, "EmolHD, bumping margin to 10");
            margin = 10;
        }
        String html = file.length == 1 ?
                HtmlHelper.getNewsPaperPageHtml(file[0], margin) :
                HtmlHelper.getNewsPaperMosaicPageHtml(getContext(), file, fallback, margin);

        Log.d(TAG, "ImageURL: " + html);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        // Reset the layout mode, in order to adjust layout to different zoom levels after
        // switching pages
        webView.getSettings().setLoadWithOverviewMode(false);
        // setInitialScale(0) returns to the default scale after the overview refit.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(0);
    }

    /**
     * Called when the fragment is attached to an activity
     * @param context The activity to attach
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PagerInteractionListener, otherwise attaching fails at
        // once.
        if(!(context instanceof PagerInteractionListener))
            throw new RuntimeException(context.toString()
                    + " must implement View.OnLongClickListener");
        this.mPagerInteractionListener = (PagerInteractionListener) context;
    }

    // Wraps around the position to keep references bounded
    private int boundedPosition(int position){
        // Indices at or past the page count map to 0. For example, with 12 pages, index 12 gives
        // 0.
        return position >= getSection().getPages().length ? 0 : position;
    }

    /**
     * Returns true only if every path starts with "file". An empty array counts as cached.
     */
    private boolean isCached(String[] paths){
        for(String path : paths){
            if(!"file".equals(path.substring(0, 4)))
                return false;
        }
        return true;
    }
}
