package com.zenbevel.newsreader.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The newspaper feed as served (list.json) and as kept in descriptors.json.
 */
public class WebServiceResponse {

    private boolean success;
    private int minAppVersion;
    private int jsonVersion;
    private List<MediaDescriptor> descriptors;

    /**
     * The empty response: no descriptors, and not a success.
     */
    public WebServiceResponse() {
        descriptors = new ArrayList<>();
    }

    public WebServiceResponse(List<MediaDescriptor> descriptors, int minAppVersion, int jsonVersion) {
        this.success = true;
        this.descriptors = descriptors;
        this.minAppVersion = minAppVersion;
        this.jsonVersion = jsonVersion;
    }

    public List<MediaDescriptor> getDescriptors() {
        return descriptors;
    }

    /**
     * @return the descriptor with that id, or null when there is none
     */
    public MediaDescriptor getDescriptorById(String id) {
        for (MediaDescriptor descriptor : descriptors) {
            if (descriptor.getId().equals(id)) {
                return descriptor;
            }
        }
        return null;
    }

    public boolean isSuccessResponse() {
        return success;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }

    public int getJsonVersion() {
        return jsonVersion;
    }
}
