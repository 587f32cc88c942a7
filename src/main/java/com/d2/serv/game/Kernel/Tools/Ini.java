/*
 * Loads one UTF-8 ini file into two parallel lists, the section names and each section's key/value
 * pairs, and answers lookups by position or by name. LoadIniFile must run first. The getters
 * resolve names with FindSection and FindKey, and any -1 or out-of-range index falls through to
 * the caller's default.
 */
package com.d2.serv.game.Kernel.Tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * ini 文件: [节] 和 键=值, 节与键保持文件中的顺序; 以 ';' 或 '#' 开头的行为注释。
 * 同名的节合并到第一次出现的节中, 值去掉首尾空白。文件为 UTF-8。
 */
public class Ini
{
	private final String m_Path;
	/**
	 * Shares its index with m_Sections: entry i names the pair list at position i there.
	 */
	private final List<String> m_SectionNames = new ArrayList<String>();
	private final List<List<String[]>> m_Sections = new ArrayList<List<String[]>>();

	public Ini(String path)
	{
		m_Path = path;
	}

	public boolean LoadIniFile()
	{
		// Cleared before reading. A failed reload therefore leaves an empty ini and returns false,
		// whether the file is missing or holds bytes that are not valid UTF-8 (readAllLines
		// reports those as an IOException).
		m_SectionNames.clear();
		m_Sections.clear();
		List<String> lines;
		try
		{
			lines = Files.readAllLines(Paths.get(m_Path), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return false;
		}
		List<String[]> current = null;
		for (String raw : lines)
		{
			// Removes byte order marks anywhere in the line, not only at its start.
			String line = raw.replace("\uFEFF", "").trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]"))
			{
				String name = line.substring(1, line.length() - 1).trim();
				int index = m_SectionNames.indexOf(name);
				if (index < 0)
				{
					m_SectionNames.add(name);
					m_Sections.add(new ArrayList<String[]>());
					index = m_SectionNames.size() - 1;
				}
				current = m_Sections.get(index);
				continue;
			}
			int eq = line.indexOf('=');
			// Key lines before the first section header are dropped, as are lines without '='.
			if (current == null || eq < 0)
				continue;
			// Splits at the first '=', so "a = b=c" gives key "a" and value "b=c". A repeated key
			// is kept as a second pair.
			current.add(new String[] { line.substring(0, eq).trim(), line.substring(eq + 1).trim() });
		}
		return true;
	}

	public int GetSectionCount()
	{
		return m_SectionNames.size();
	}

	public String GetSectionName(int sec)
	{
		return sec >= 0 && sec < m_SectionNames.size() ? m_SectionNames.get(sec) : null;
	}

	public int FindSection(String name)
	{
		return m_SectionNames.indexOf(name);
	}

	public int GetKeyCount(int sec)
	{
		return sec >= 0 && sec < m_Sections.size() ? m_Sections.get(sec).size() : 0;
	}

	public int FindKey(int sec, String key)
	{
		if (sec < 0 || sec >= m_Sections.size())
			return -1;
		List<String[]> keys = m_Sections.get(sec);
		for (int i = 0; i < keys.size(); i++)
		{
			// Returns the first of duplicate keys, so a later repeat can only be reached by index.
			if (keys.get(i)[0].equals(key))
				return i;
		}
		return -1;
	}

	public String GetIndexKeyName(int sec, int keyIndex, String def)
	{
		String[] pair = GetPair(sec, keyIndex);
		return pair == null ? def : pair[0];
	}

	public String GetKeyValue(int sec, int keyIndex, String def)
	{
		String[] pair = GetPair(sec, keyIndex);
		return pair == null ? def : pair[1];
	}

	public String GetKeyValue(int sec, String key, String def)
	{
		return GetKeyValue(sec, FindKey(sec, key), def);
	}

	public String GetKeyValue(String sec, String key, String def)
	{
		return GetKeyValue(FindSection(sec), key, def);
	}

	private String[] GetPair(int sec, int keyIndex)
	{
		if (sec < 0 || sec >= m_Sections.size())
			return null;
		List<String[]> keys = m_Sections.get(sec);
		return keyIndex >= 0 && keyIndex < keys.size() ? keys.get(keyIndex) : null;
	}

	@Override
	public String toString()
	{
		return m_Path;
	}
}
