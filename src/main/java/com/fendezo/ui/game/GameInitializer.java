/*
 * Background loading task that prepares card resources and installs the Constants and LookLibrary
 * singletons. doInBackground checks for cancellation between steps and returns false on
 * cancellation or any failure, or true once everything is ready. A static flag records that the
 * core singletons are installed, so later runs only repeat CardManager.prepare. uninitialize
 * clears the flag and both singletons, so the next run rebuilds them.
 */
package com.fendezo.ui.game;

import android.content.res.AssetManager;

import com.elterel.activity.AbstractGameActivity;
import com.fendezo.core.optional.Constants;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.optional.LookLibraryLoader;
import com.fendezo.logic.PrefLogic;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.PrefApplication;

import java.io.IOException;
import java.io.InputStream;

public class GameInitializer extends AbstractGameActivity.AbstractLoadingTask {
    
    private static boolean mCoreInitialized = false;
    
    public GameInitializer() {
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        if (isCancelled()) {
            return false;
        }
        
        try {
            CardManager.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }
        
        if (isCancelled()) {
            return false;
        }
        
        if (!mCoreInitialized) {
            final PrefApplication context = PrefApplication.getPrefApplication();
            
            if (isCancelled()) {
                return false;
            }
            
            Constants.setInstance(new PrefLogic(context));
            
            if (isCancelled()) {
                return false;
            }
            
            final AssetManager assetManager = context.getAssets();
            
            try {
                
                // The loader is called with asset file names. It throws when the task is
                // cancelled, so loading stops midway, and it returns null for an asset that cannot
                // be opened.
                LookLibrary library = new LookLibrary(new LookLibraryLoader() {
                    @Override
                    public InputStream getInputStream(String fileName) {
                        if (isCancelled()) {
                            throw new LoadingInterruptedException();
                        }
                        InputStream stream = null;
                        try {
                            stream = assetManager.open(fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return stream;
                    }
                });                
                if (!library.isValid()) {
                    return false;
                }                
                LookLibrary.setInstance(library);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }        
            
            // The flag is set only after both singletons are installed, so a failed or cancelled
            // run is retried in full next time.
            mCoreInitialized = true;
        }
        return true;
    }
    
    public static void uninitialize() {
        mCoreInitialized = false;
        Constants.setInstance(null);
        LookLibrary.setInstance(null);
    }
}
