package com.fendezo.ui.common.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Interface for the card themes, including the custom one from the SD card.
 *
 */
public interface CardResource {
    /** Gets the card theme id. */
    public String getId();

    /**
     * Input stream to the card resource. The caller is responsible to close it.
     * @param resourceName The resource name.
     * @return The resource input stream.
     */
    public InputStream loadResource(String resourceName) throws IOException;

    /** 
     * Gets the card resources types, available in this card theme. 
     * @return Immutable set. 
     */
    public Set<CardResourceType> getAvailableResources();
}
