/*
 * Flattens the sections of several media descriptors into one list ordered by section order. Each
 * section is bound to a row showing the newspaper name, section title, date, favorite star and
 * logo. Descriptors are kept in a map by id so each row can find its newspaper, and a header marks
 * each descriptor's first section. Row and star taps are forwarded to a ClickManager supplied by
 * the host.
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

public class AllSectionRecyclerViewAdapter extends RecyclerView.Adapter<AllSectionRecyclerViewAdapter.ViewHolder> implements Comparator<MediaDescriptorSection> {

    /**
     * Keyed by descriptor id. onBindViewHolder looks up each section's newspaper id here, so every
     * listed section needs its descriptor present.
     */
    private final Map<String, MediaDescriptor> mDescriptors;
    private final List<MediaDescriptorSection> mSections;
    private final LayoutInflater mInflater;

    private final ClickManager mClickManager;

    @Inject protected Context mContext;
    @Inject protected Downloader mDownloader = null;


    public AllSectionRecyclerViewAdapter(ApplicationComponent applicationComponent,
                                         List<MediaDescriptor> descriptors,
                                         ClickManager clickManager) {
        // Injection comes first because LayoutInflater.from below needs the injected context, and
        // both collections must exist before addDescriptors fills them.
        applicationComponent.inject(this);
        mDescriptors = new HashMap<>();
        mSections = new ArrayList<>();
        addDescriptors(descriptors);
        mInflater = LayoutInflater.from(mContext);
        mClickManager = clickManager;
    }

    public void clear() {
        mSections.clear();
        mDescriptors.clear();
    }

    /**
     * Appends rather than replaces. A descriptor whose id is already present overwrites its map
     * entry but adds its sections again, which is why resetDescriptors clears first.
     */
    public void addDescriptors(List<MediaDescriptor> descriptors) {
        for (MediaDescriptor desc : descriptors) {
            mSections.addAll(desc.getSections());
            mDescriptors.put(desc.getId(), desc);
        }
        // The whole list is re-sorted after each add, with this adapter as the comparator, so
        // positions always follow compare.
        Collections.sort(mSections,this);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_allsection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MediaDescriptorSection section = mSections.get(position);
        MediaDescriptor descriptor = mDescriptors.get(section.getNewspaperId());
        new LogoDownloadTask(holder.newsPaperIcon,
                                  mDownloader,
                                  descriptor,
                                  getWidth()).maybeExecute();
        holder.descriptorSection = section;
        holder.newsPaperName.setText(descriptor.getTitle());
        holder.newsPaperSectionName.setText(section.getTitle());
        // Every view is set in both branches, here and for the star and header below, because a
        // recycled holder still shows the previous row. An empty date clears the text; otherwise
        // the text is " - " followed by the date.
        if (section.getProcessDateString().length() > 0) {
            holder.dateText.setText(" - " + section.getProcessDateString());
        } else {
            holder.dateText.setText("");
        }
        if (section.getOfflineCache()) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_filled);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_border);
        }
        // The header goes on the row of the section listed first by its descriptor, matched by id
        // ignoring case. Sorting is by order across all descriptors, so that row need not be the
        // newspaper's first row in the list.
        if (section.getId().equalsIgnoreCase(descriptor.getSections().get(0).getId())) {
            holder.header.setVisibility(View.VISIBLE);
            holder.headerText.setText(descriptor.getTitle());
        } else {
            holder.header.setVisibility(View.GONE);
        }


        holder.clickableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickManager mgr = mClickManager;
                if (mgr != null) {
                    // The section is read from the holder at click time, so a recycled holder
                    // reports the section it currently shows.
                    mgr.onBodyClick(holder.descriptorSection);
                }
            }
        });

        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickManager mgr = mClickManager;
                if (mgr != null) {
                    mgr.onStarClick(holder.descriptorSection);
                }
            }
        });
    }

    /**
     * Returns the pixel size of the section_item_logo_image_height dimension, which
     * LogoDownloadTask receives as its width.
     */
    private int getWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.section_item_logo_image_height);
    }

    @Override
    public int getItemCount() {
        return mSections.size();
    }

    @Override
    public int compare(MediaDescriptorSection section1, MediaDescriptorSection section2) {
        if (section1.getOrder() > section2.getOrder()) return 1;
        if (section1.getOrder() < section2.getOrder()) return -1;
        return section1.getId().compareToIgnoreCase(section2.getId());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView newsPaperName;
        public final TextView newsPaperSectionName;
        public final TextView dateText;
        public final ImageView newsPaperIcon;
        public final ImageView favoriteIcon;
        public final View clickableRow;
        public final View header;
        public final TextView headerText;

        public MediaDescriptorSection descriptorSection;

        public ViewHolder(View view) {
            super(view);
            newsPaperName = view.findViewById(R.id.section_item_favorite_newspaper_name);
            newsPaperSectionName = view.findViewById(R.id.section_item_favorite_name);
            newsPaperIcon = view.findViewById(R.id.section_item_logo_image);
            favoriteIcon = view.findViewById(R.id.section_item_favorite_icon);
            clickableRow = view.findViewById(R.id.all_sections_item);
            header = view.findViewById(R.id.all_sections_item_header);
            headerText = header.findViewById(R.id.all_sections_item_header_text);
            dateText = view.findViewById(R.id.section_item_date);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    /**
     * Implemented by the host. Row taps call onBodyClick and star taps call onStarClick, each with
     * the bound section.
     */
    public interface ClickManager {

        void onBodyClick(MediaDescriptorSection section);
        void onStarClick(MediaDescriptorSection section);

    }
}
