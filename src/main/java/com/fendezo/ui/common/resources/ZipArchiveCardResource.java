/*
 * Card theme read from a custom_cards.zip archive on external storage. newInstance opens the
 * archive only when storage is mounted and the file exists, and returns null otherwise or when
 * opening fails. The constructor then checks each CardResourceType and records it as available
 * only when every one of its names has a .png entry.
 */
package com.fendezo.ui.common.resources;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class for the custom card theme, loaded from a zip archive on the external storage.
 *
 */
public class ZipArchiveCardResource implements CardResource {
	private static final String ARCHIVE_FILENAME = "custom_cards.zip";
	private static final String EXTENSION = ".png";
	
	private final ZipFile mZipFile;
	private final Set<CardResourceType> mAvailableResources;

	private ZipArchiveCardResource(ZipFile zipFile) {
		mZipFile = zipFile;
		
		Set<CardResourceType> availableResources = EnumSet.noneOf(CardResourceType.class);
		// A type with zero names counts as available, since the inner loop never clears the flag.
		for (CardResourceType type: CardResourceType.values()) {
			boolean isAvailable = true;
			for (int i = 0, count = type.getNameCount(); i < count; ++i) {
				String name = type.getName(i);
				if (getZipEntry(name) == null) {
					isAvailable = false;
					break;
				}
			}
			if (isAvailable) {
				availableResources.add(type);
			}
		}
		mAvailableResources = Collections.unmodifiableSet(availableResources);
	}

	private ZipEntry getZipEntry(String name) {
		return mZipFile.getEntry(name + EXTENSION);
	}
	
	@Override
	public String getId() {
		// The id is the archive's path as passed to ZipFile.
		return mZipFile.getName();
	}

	@Override
	public InputStream loadResource(String name) throws IOException {
		final ZipEntry entry = getZipEntry(name);
		// Returns null rather than throwing when the entry is missing.
		return entry != null ? mZipFile.getInputStream(entry) : null;
	}
	
	@Override
	public Set<CardResourceType> getAvailableResources() {
		return mAvailableResources;
	}
	
	public static ZipArchiveCardResource newInstance() {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			final String filePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.fendezo/" + ARCHIVE_FILENAME;
			File file = new File(filePath);
			if (file.exists()) {
				try {
			        ZipFile zipFile = new ZipFile(file);
			        return new ZipArchiveCardResource(zipFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
