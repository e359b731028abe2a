/*
 * Supplies card images from an optional custom_cards.zip in the app's external files folder.
 * newInstance opens the archive only when external storage is mounted and the file exists,
 * returning null otherwise or when opening fails; the constructor then keeps just the types whose
 * images are all present. The caller owns the open archive and must close it when done.
 */
package com.elterel.resources;

import android.os.Environment;
import android.util.Log;

import com.elterel.application.AbstractApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchiveCardResource implements AbstractResource, Closeable
{
    private static final String TAG = ZipArchiveCardResource.class.getSimpleName();
    private static final String EXTENSION = ".png";
    private static final String ARCHIVE_FILENAME = "custom_cards.zip";
    
    private final ZipFile mZipFile;
    private final AbstractResourceType[] mAvailableResources;
    
    
    private ZipArchiveCardResource(ZipFile zipFile, AbstractResourceType... resources)
    {
        mZipFile = zipFile;
        
        // A type is available only if the archive contains all of its images
        final Set<AbstractResourceType> availableTypes = new HashSet<AbstractResourceType>();
        for (AbstractResourceType res : resources)
        {
            boolean available = true;
            final int nameCount = res.getNameCount();
            // Names map to root-level entries named name plus .png, e.g. a type with names ace and
            // king needs both ace.png and king.png; the first missing one rules the type out.
            for (int i = 0; i < nameCount; i += 1)
            {
                String resName = res.getName(i);
                ZipEntry entry = getZipEntry(resName);
                if (entry == null)
                {
                    available = false;
                    break;
                }
            }
            if (available)
            {
                availableTypes.add(res);
            }
        }
        // Built from a HashSet, so the available types need not keep the order they were passed
        // in.
        mAvailableResources = availableTypes.toArray(new AbstractResourceType[availableTypes.size()]);
    }
    
    @Override
    public String getId()
    {
        // ZipFile.getName gives the archive's path, which serves as the id.
        return mZipFile.getName();
    }
    
    
    @Override
    public InputStream loadResource(String resName) throws IOException
    {
        ZipEntry entry = getZipEntry(resName);
        if (entry != null)
        {
            return mZipFile.getInputStream(entry);
        }
        // A name with no entry yields null instead of an exception.
        return null;
    }
    
    
    @Override
    public AbstractResourceType[] getAvailableResources()
    {
        return mAvailableResources;
    }

    
    private ZipEntry getZipEntry(String resName)
    {
        return mZipFile.getEntry(resName + EXTENSION);
    }


    @Override
    public void close() throws IOException
    {
        mZipFile.close();
    }
    
    
    public static ZipArchiveCardResource newInstance(AbstractResourceType... resources)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            final File root = AbstractApplication.getInstance().getExternalFilesDir(null);
            final File zipFile = new File(root + "/" + ARCHIVE_FILENAME);
            if (zipFile.exists())
            {
                try
                {
                    final ZipFile zip = new ZipFile(zipFile);
                    return new ZipArchiveCardResource(zip, resources);
                }
                catch (IOException e)
                {
                    // Open failures are only logged; the caller gets the same null as for an
                    // absent archive.
                    Log.d(TAG, "Error when opening zip archive", e);
                }
            }
        }
        return null;
    }
    
    
}
