package com.elterel.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of named images, such as a card deck.
 */
public interface AbstractResource
{
    String getId();
    
    
    /**
     * Opens the image with the given name, which has no extension.
     */
    InputStream loadResource(String resName) throws IOException;
    
    
    AbstractResourceType[] getAvailableResources();
}
