/*
 * Supplies card images as PNG files from the app's bundled assets, under a folder named after the
 * resource id.
 */
package com.elterel.resources;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.elterel.application.AbstractApplication;

import java.io.IOException;
import java.io.InputStream;

public class AssetsCardResource implements AbstractResource
{
    private static final String EXTENSION = ".png";
    private static final String PATH = "cards/";
    
    private final String mId;
    private final String mPath;
    private final AbstractResourceType[] mAvailableResources;
    
    
    public AssetsCardResource(String id, AbstractResourceType... resources)
    {
        mId = id;
        mPath = PATH + id + "/";            
        mAvailableResources = resources;
    }
    
    
    public AssetsCardResource(String id, SparseArray<String> sizeSuffix, AbstractResourceType... resources)
    {
        mId = id;
        
        String m = null;
        
        final Resources r = AbstractApplication.getInstance().getResources();
        final Configuration c = r.getConfiguration();
        // Only small and normal screens look up a density suffix; larger screens keep the plain
        // folder, e.g. id "classic" with "_hdpi" stored for 240 dpi gives cards/classic_hdpi/ on a
        // normal 240-dpi screen.
        final int screenLayout = c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            {
                final DisplayMetrics dm = r.getDisplayMetrics();
                m = sizeSuffix.get(dm.densityDpi);
            }
            break;
        }
        // With no suffix for the density, the plain id folder is used.
        final String path = (m != null) ? id + m : id;
        
        mPath = PATH + path + "/";            
        mAvailableResources = resources;
    }
    
    @Override
    public String getId()
    {
        // Returns the id without any suffix.
        return mId;
    }
    
    
    @Override
    public InputStream loadResource(String resName) throws IOException
    {
        // A name such as "ace" opens the path plus ace.png; a missing file surfaces as the asset
        // manager's IOException.
        return AbstractApplication.getInstance().getAssets().open(mPath + resName + EXTENSION);
    }
    
    
    @Override
    public AbstractResourceType[] getAvailableResources()
    {
        // Returned as given, with no check that the files exist.
        return mAvailableResources;
    }

    
}
