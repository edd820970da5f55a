package com.zenbevel.newsreader.dto;

import java.util.List;

/**
 * One newspaper: its logo and its sections.
 */
public class MediaDescriptor {

    private String id;
    private String title;
    private String smallIconUrl;
    private List<MediaDescriptorSection> sections;

    public static MediaDescriptor copyWithSections(MediaDescriptor descriptor, List<MediaDescriptorSection> sections) {
        MediaDescriptor copy = new MediaDescriptor();
        copy.id = descriptor.id;
        copy.title = descriptor.title;
        copy.smallIconUrl = descriptor.smallIconUrl;
        copy.sections = sections;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public List<MediaDescriptorSection> getSections() {
        return sections;
    }

    /**
     * @return the first section with that title, or null when there is none
     */
    public MediaDescriptorSection getSectionByTitle(String title) {
        for (MediaDescriptorSection section : sections) {
            if (section.getTitle().equals(title)) {
                return section;
            }
        }
        return null;
    }

    /**
     * @return the section with that id, or null when there is none
     */
    public MediaDescriptorSection getSectionById(String id) {
        for (MediaDescriptorSection section : sections) {
            if (section.getId().equals(id)) {
                return section;
            }
        }
        return null;
    }
}
