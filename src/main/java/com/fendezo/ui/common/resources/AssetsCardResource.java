/*
 * Card theme read from the application's bundled assets: each resource name is opened as a .png
 * file in the folder cards/ plus the theme id. The second constructor may add a suffix to that
 * folder, chosen by screen density.
 */
package com.fendezo.ui.common.resources;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.fendezo.ui.common.PrefApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * Class for the card theme, included into the application as an assets.
 *
 */
public class AssetsCardResource implements CardResource {
	private static final String PATH = "cards/";
	private static final String EXTENSION = ".png";
	
	private final String mPath;
	private final String mId;
	private final Set<CardResourceType> mAvailableResources;

	public AssetsCardResource(String themeId, Set<CardResourceType> availableResources) {
		mId = themeId;
		mPath = PATH + themeId + "/";
		mAvailableResources = Collections.unmodifiableSet(availableResources);
	}

	public AssetsCardResource(String themeId, SparseArray<String> suffixes, Set<CardResourceType> availableResources) {
		mId = themeId;
		Resources resources = PrefApplication.getInstance().getResources();
		Configuration config = resources.getConfiguration();
		int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		String subFolder = null;
		// Small and normal screens use a density-specific folder, if one is given
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			DisplayMetrics metrics = PrefApplication.getInstance().getResources().getDisplayMetrics();
			final int density = metrics.densityDpi;
			// Keyed by densityDpi; e.g. a suffix "_x" stored under 240 turns theme "t" into
			// cards/t_x/, while no entry keeps cards/t/.
			subFolder = suffixes.get(density);
		}
		mPath = PATH + (subFolder != null ? themeId + subFolder : themeId) + '/';
		// Unlike the other constructor, the set is kept as passed rather than wrapped as
		// unmodifiable.
		mAvailableResources = availableResources;
	}
	
	@Override
	public String getId() {
		return mId;
	}

	@Override
	public InputStream loadResource(String name) throws IOException {
		AssetManager assetManager = PrefApplication.getInstance().getAssets();
		// The path is the theme folder plus the name plus .png; AssetManager.open throws
		// IOException when no such asset exists.
		return assetManager.open(mPath + name + EXTENSION);
	}
	
	@Override
	public Set<CardResourceType> getAvailableResources() {
		return mAvailableResources;
	}
}
