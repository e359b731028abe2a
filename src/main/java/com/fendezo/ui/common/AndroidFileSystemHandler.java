package com.fendezo.ui.common;

import android.content.Context;
import android.os.Environment;

import com.fendezo.PrefApplication;
import com.fendezo.core.serialization.FileSystemHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Save directories under a root directory of the app's files. Directory names are relative to the
 * root, and "" is the root itself.
 */
public class AndroidFileSystemHandler implements FileSystemHandler {
    private final File mRoot;
    private final boolean mExternal;

    /**
     * With internal true the root is in the app's files dir (the current location). Otherwise it
     * is the old location: in the app's external files dir while external storage is mounted, else
     * in the files dir as well.
     */
    public AndroidFileSystemHandler(String rootDir, boolean internal) {
        final Context context = PrefApplication.getInstance();
        File base = null;
        if (!internal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        mExternal = base != null;
        mRoot = new File(mExternal ? base : context.getFilesDir(), rootDir);
    }

    public boolean isUsingExternalStorage() {
        return mExternal;
    }

    private File getDirectory(String directory) {
        return directory.length() == 0 ? mRoot : new File(mRoot, directory);
    }

    @Override
    public InputStream getInputFile(String directory, String fileName) {
        try {
            return new FileInputStream(new File(getDirectory(directory), fileName));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public OutputStream getOutputFile(String directory, String fileName) throws IOException {
        final File dir = getDirectory(directory);
        dir.mkdirs();
        return new FileOutputStream(new File(dir, fileName));
    }

    @Override
    public boolean directoryExists(String directory) {
        return getDirectory(directory).isDirectory();
    }

    /**
     * Deletes the files in the directory; false if one is left.
     */
    @Override
    public boolean clearDirectory(String directory) {
        final File[] files = getDirectory(directory).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (!file.delete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean removeDirectory(String directory) {
        return getDirectory(directory).delete();
    }

    @Override
    public boolean renameDirectory(String dirOld, String dirNew) {
        return getDirectory(dirOld).renameTo(getDirectory(dirNew));
    }
}
