/*
 * String-keyed settings map that can be serialized. Every value is stored as text, and integers
 * and booleans are converted on the way in and out. It is written and read as one flat object of
 * name/value string pairs.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameSerializable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Metadata implements GameSerializable
{
	/**
	 * Values are strings, so typed getters parse on every read.
	 */
	private final Map<String, String> mContainer = new HashMap<String, String>();

	public Metadata()
	{
	}

	public Metadata(Metadata other)
	{
		copyFrom(other);
	}

	/**
	 * Merges instead of replacing: keys from other overwrite matching keys, and keys only in this
	 * map stay.
	 */
	public void copyFrom(Metadata other)
	{
		mContainer.putAll(other.mContainer);
	}

	public boolean getBoolean(String key)
	{
		// True only when the stored text parses to exactly 1. A missing key reads as 0 and so
		// gives false.
		return getInt(key) == 1;
	}

	public void setBoolean(String key, boolean value)
	{
		setInt(key, value ? 1 : 0);
	}

	public int getInt(String key)
	{
		try
		{
			// A missing key gives null, and parsing null throws NumberFormatException, so absent
			// and non-numeric values both read as 0.
			return Integer.valueOf(mContainer.get(key));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setInt(String key, int value)
	{
		mContainer.put(key, Integer.toString(value));
	}

	@Override
	public void deserialize(GameReader reader) throws IOException
	{
		reader.beginObject();
		// Entries are added to what is already there, with no clearing first. Keys repeated in the
		// input keep the last value.
		while (reader.hasNext())
		{
			String key = reader.nextName();
			String value = reader.nextString();
			mContainer.put(key, value);
		}
		reader.endObject();
	}

	@Override
	public void serialize(GameWriter writer) throws IOException
	{
		writer.beginObject();
		// The order follows HashMap iteration, so the written key order is not the order of
		// insertion.
		for (Map.Entry<String, String> metaData : mContainer.entrySet())
		{
			writer.name(metaData.getKey()).value(metaData.getValue());
		}
		writer.endObject();
	}
}
