/*
 * All state is static: Init picks the file in the app's files directory and must run before load
 * or save. Values live in a map from groups to key-value maps, and read and write touch only
 * memory. Nothing reaches the file until save writes the whole map by Java serialization,
 * replacing the file. Integer reads and writes use the "default" group and store the number as
 * decimal text.
 */
package cn.jalvilin.jumping.platform;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * String values by group and key, kept in one file in the app's private storage.
 */
public class SaveData
{
	private static final String FILE_NAME = "savedata";
	private static final String DEFAULT_GROUP = "default";

	private static File m_file;
	private static HashMap<String, HashMap<String, String>> m_groups = new HashMap<String, HashMap<String, String>>();

	public static void Init(Context context)
	{
		m_file = new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * Replaces the values with those in the file; no file yet, or one that can't be read, loads
	 * as empty.
	 */
	@SuppressWarnings("unchecked")
	public static void load()
	{
		// The map is cleared first, so a failed read leaves an empty map rather than the values
		// held before.
		m_groups = new HashMap<String, HashMap<String, String>>();
		if (m_file.exists())
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_file)))
			{
				m_groups = (HashMap<String, HashMap<String, String>>) in.readObject();
			}
			catch (IOException | ClassNotFoundException e)
			{
				Log.e("SaveData", "Failed to load " + m_file, e);
			}
		}
	}

	public static void save()
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_file)))
		{
			out.writeObject(m_groups);
		}
		catch (IOException e)
		{
			Log.e("SaveData", "Failed to save " + m_file, e);
		}
	}

	public static int read(int defaultValue, String key)
	{
		try
		{
			// The default is passed as text so that a missing key parses back to it; a stored
			// non-number such as "two" falls to the catch and also yields the default.
			return Integer.parseInt(read(String.valueOf(defaultValue), key, DEFAULT_GROUP));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static void write(int value, String key)
	{
		write(String.valueOf(value), key, DEFAULT_GROUP);
	}

	public static String read(String defaultValue, String key, String group)
	{
		// A key that is present but holds null is treated like a missing one.
		String value = keyExists(key, group) ? m_groups.get(group).get(key) : null;
		return (value != null) ? value : defaultValue;
	}

	public static void write(String value, String key, String group)
	{
		if (!groupExists(group))
		{
			m_groups.put(group, new HashMap<String, String>());
		}
		m_groups.get(group).put(key, value);
	}

	public static boolean groupExists(String group)
	{
		return m_groups.containsKey(group);
	}

	public static boolean keyExists(String key, String group)
	{
		return groupExists(group) && m_groups.get(group).containsKey(key);
	}

	public static void deleteGroup(String group)
	{
		m_groups.remove(group);
	}
}
