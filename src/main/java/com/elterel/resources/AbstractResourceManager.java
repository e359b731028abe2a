/*
 * Loads every bitmap for a set of resource types up front and serves them by type. The constructor
 * walks the map, asks each AbstractResource for the stream of each of the type's image names,
 * scales it with one shared BitmapLoader according to the type's scale type, and stores one Bitmap
 * array per type. Lookups rely on the type's id-based equality, and release recycles every bitmap
 * and empties the map.
 */
package com.elterel.resources;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractResourceManager
{
    private final Map<AbstractResourceType, Object> mResources = new HashMap<AbstractResourceType, Object>();
    
    
    public AbstractResourceManager(Map<AbstractResourceType, AbstractResource> resourcesMap, int bitmapWidth, int bitmapHeight, int fixedHeight) throws IOException
    {
        BitmapLoader loader = new BitmapLoader(bitmapWidth, bitmapHeight, fixedHeight);
        
        for (Map.Entry<AbstractResourceType, AbstractResource> e : resourcesMap.entrySet())
        {
            final AbstractResourceType type = e.getKey();
            final AbstractResource resource = e.getValue();
            final int count = type.getNameCount();
            final int scaleType = type.getScaleType();
            final Bitmap[] bitmap = new Bitmap[count];
            // One array slot per image name, in name order; e.g. names {a, b} with SCALE_EXACTLY
            // at 100x140 give two 100x140 bitmaps.
            for (int i = 0; i < count; i++)
            {
                InputStream is = resource.loadResource(type.getName(i));
                switch (scaleType)
                {
                    case AbstractResourceType.SCALE_EXACTLY:
                        bitmap[i] = loader.loadScaledExactly(is);
                        break;
                    case AbstractResourceType.SCALE_FIXED_HEIGHT:
                        bitmap[i] = loader.loadScaledFitHeight(is);
                        break;
                }
            }
            mResources.put(type, bitmap);
        }        
    }
    
    
    public Bitmap getBitmap(AbstractResourceType resource)
    {
        final Bitmap[] bitmaps = getBitmaps(resource);
        if (bitmaps == null)
        {
            return null;
        }
        // Single-image types are read from slot 0.
        return bitmaps[0];
    }
    
    
    public Bitmap[] getBitmaps(AbstractResourceType resource)
    {
        final Object o = mResources.get(resource);
        if (o == null)
        {
            return null;
        }
        return (Bitmap[]) o;
    }
    
    
    public void release()
    {
        final Iterator<Object> it = mResources.values().iterator();
        while (it.hasNext())
        {
            Bitmap[] bitmaps = (Bitmap[]) it.next();
            final int length = bitmaps.length;
            for (int i = 0; i < length; i++)
            {
                final Bitmap b = bitmaps[i];
                b.recycle();
            }
        }
        // After clearing, both getters return null for every type.
        mResources.clear();
    }
    
    
}
