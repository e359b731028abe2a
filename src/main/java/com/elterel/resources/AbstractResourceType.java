/*
 * Describes one kind of image resource: an id, one or more image names, and how the images are
 * scaled when loaded.
 */
package com.elterel.resources;

public final class AbstractResourceType
{
    public static final int SCALE_EXACTLY = 0;
    public static final int SCALE_FIXED_HEIGHT = 1;
    
    private final String mId;
    private final String[] mResNames;
    private final int mScaleType;
    
    
    public AbstractResourceType(String id, String resName, int scaleType)
    {
        mId = id;
        // Wrapped into a one-element array, so getNameCount returns 1.
        mResNames = new String[] { resName };
        mScaleType = scaleType;
    }
    
    
    public AbstractResourceType(String id, String[] resName, int scaleType)
    {
        mId = id;
        // Keeps the caller's array itself, so later changes to it show through getName and
        // getNameCount.
        mResNames = resName;
        mScaleType = scaleType;
    }
    
    
    public String id()
    {
        return mId;
    }
    
    
    public String getName(int index)
    {
        return mResNames[index];
    }
    
    
    public int getNameCount()
    {
        return mResNames.length;
    }
    
    
    public int getScaleType()
    {
        return mScaleType;
    }
    
    
    @Override
    public String toString()
    {
        return "AbstractResourceType [mName=" + mId + "]";
    }
    
    
    @Override
    public int hashCode()
    {
        // Equality and hash use only the id, so two types with the same id but different names are
        // interchangeable as map keys and one replaces the other.
        return mId.hashCode();
    }
    
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AbstractResourceType other = (AbstractResourceType) obj;
        if (mId == null)
        {
            if (other.mId != null)
            {
                return false;
            }
        }
        else if (!mId.equals(other.mId))
        {
            return false;
        }
        return true;
    }
    
    
}
