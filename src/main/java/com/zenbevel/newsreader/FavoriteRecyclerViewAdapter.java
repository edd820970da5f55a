/*
 * Turns descriptors into a sorted list of their offline-cache sections for a RecyclerView, with a
 * map from descriptor id to descriptor so each row can show its parent's title and logo. Sections
 * are sorted by order and then by id ignoring case. Callers rebuild the list with clear followed
 * by addDescriptors. A row click passes that row's section to ClickManager.
 */
package com.zenbevel.newsreader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevel.newsreader.dagger.ApplicationComponent;
import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.util.LogoDownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class FavoriteRecyclerViewAdapter extends RecyclerView.Adapter<FavoriteRecyclerViewAdapter.ViewHolder> implements Comparator<MediaDescriptorSection> {

    /**
     * Keyed by descriptor id; a later descriptor with the same id replaces the earlier one, but
     * the sections of both stay in mSections.
     */
    private final Map<String, MediaDescriptor> mDescriptors;
    private final List<MediaDescriptorSection> mSections;
    private final ClickManager mClickManager;
    private final LayoutInflater mInflater;
    @Inject
    protected Context mContext;
    @Inject
    protected Downloader mDownloader = null;

    public FavoriteRecyclerViewAdapter(ApplicationComponent injector, List<MediaDescriptor> descriptors,
                                       ClickManager listener) {
        // Injection comes first because mContext is needed to create mInflater below.
        injector.inject(this);
        mDescriptors = new HashMap<>();
        mSections = new ArrayList<>();
        addDescriptors(descriptors);
        mInflater = LayoutInflater.from(mContext);
        mClickManager = listener;
    }

    /**
     * Sends no change notification; addDescriptors sends one.
     */
    public void clear() {
        mSections.clear();
        mDescriptors.clear();
    }

    public void addDescriptors(List<MediaDescriptor> descriptors) {
        for (MediaDescriptor descriptor : descriptors) {
            for (MediaDescriptorSection section : descriptor.getSections()) {
                if (section.getOfflineCache()) {
                    mSections.add(section);
                }
            }
            mDescriptors.put(descriptor.getId(), descriptor);
        }
        // The whole list is re-sorted on each add, so newly added sections are merged into order.
        Collections.sort(mSections, this);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.fragment_favorite_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MediaDescriptorSection section = mSections.get(position);
        // The parent is found through the section's newspaper id, which must match a descriptor id
        // added via addDescriptors.
        MediaDescriptor descriptor = mDescriptors.get(section.getNewspaperId());

        // A new logo task is created on every bind, sized by the section_item_logo_image_height
        // dimension.
        new LogoDownloadTask(holder.newsPaperIcon, mDownloader, descriptor, getWidth()).maybeExecute();
        holder.newsPaperName.setText(descriptor.getTitle());
        holder.newsPaperSectionName.setText(section.getTitle());
        // An empty date string sets empty text, so a recycled row never shows a stale date.
        if (section.getProcessDateString().length() > 0) {
            holder.dateText.setText(" - " + section.getProcessDateString());
        } else {
            holder.dateText.setText("");
        }
        // The click listener reads holder.section when clicked, so it always uses the section
        // currently bound to this row.
        holder.section = section;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes clicks no-ops.
                if (null == mClickManager) return;
                mClickManager.onBodyClick(holder.section);
            }
        });
    }

    private int getWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.section_item_logo_image_height);
    }

    @Override
    public int getItemCount() {
        return mSections.size();
    }

    /**
     * Orders 2 and 5 give -1. With equal orders, ids "abc" and "ABD" are compared ignoring case,
     * giving a negative result.
     */
    @Override
    public int compare(MediaDescriptorSection lhs, MediaDescriptorSection rhs) {
        if (lhs.getOrder() > rhs.getOrder()) {
            return 1;
        } else if (lhs.getOrder() < rhs.getOrder()) {
            return -1;
        } else {
            return lhs.getId().compareToIgnoreCase(rhs.getId());
        }
    }

    public interface ClickManager {
        public void onBodyClick(MediaDescriptorSection section);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public MediaDescriptorSection section;
        public final TextView dateText;
        public TextView newsPaperName;
        public TextView newsPaperSectionName;
        public ImageView newsPaperIcon;

        public ViewHolder(View view) {
            super(view);
            newsPaperName = view.findViewById(R.id.section_item_favorite_newspaper_name);
            newsPaperSectionName = view.findViewById(R.id.section_item_favorite_name);
            newsPaperIcon = view.findViewById(R.id.section_item_logo_image);
            dateText = view.findViewById(R.id.section_item_date);
        }
    }
}
