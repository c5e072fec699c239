package com.eg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A configuration file of [SECTION] lines and key=value lines. The value is all after the first
 * '='; keys may hold spaces. Sections and keys keep their order when the file is saved.
 */
public class IniFile
{
	private String path;
	private LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	public IniFile(String path)
	{
		this(path, false);
	}

	public IniFile(String path, boolean forUpdate)
	{
		this.path = path;
		LinkedHashMap<String, String> section = null;
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = in.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
					section = section(trimmed.substring(1, trimmed.length() - 1));
				} else if (section != null && line.indexOf('=') > 0) {
					section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1));
				}
			}
		} catch (IOException e) {
			// a missing file reads as empty; saveFile makes it
		}
	}

	private LinkedHashMap<String, String> section(String name)
	{
		return sections.computeIfAbsent(name, k -> new LinkedHashMap<String, String>());
	}

	/** The value, or null when the section or the key is absent. */
	public String getValue(String sec, String key)
	{
		Map<String, String> s = sections.get(sec);
		return s == null ? null : s.get(key);
	}

	public void setValue(String sec, String key, String value)
	{
		section(sec).put(key, value == null ? "" : value);
	}

	/** Adds the key; an existing key takes the new value only when replace is set. */
	public void addValue(String sec, String key, String value, boolean replace)
	{
		if (replace || getValue(sec, key) == null)
			setValue(sec, key, value);
	}

	public void setValues(String sec, Vector keys, Vector values, boolean replace)
	{
		for (int i = 0; i < keys.size(); i++)
			addValue(sec, (String) keys.get(i), (String) values.get(i), replace);
	}

	public void deleteValue(String sec, String key)
	{
		Map<String, String> s = sections.get(sec);
		if (s != null)
			s.remove(key);
	}

	public void deleteSubject(String sec)
	{
		sections.remove(sec);
	}

	public String[] getSubjects()
	{
		return sections.keySet().toArray(new String[0]);
	}

	/** The keys of the section; empty for a missing section. */
	public String[] getVariables(String sec)
	{
		return (String[]) getVariables(sec, true).toArray(new String[0]);
	}

	public Vector getVariables(String sec, boolean ordered)
	{
		Map<String, String> s = sections.get(sec);
		return s == null ? new Vector() : new Vector(s.keySet());
	}

	public Vector getAllValues(String sec)
	{
		return getAllValues(sec, true);
	}

	public Vector getAllValues(String sec, boolean ordered)
	{
		Map<String, String> s = sections.get(sec);
		return s == null ? new Vector() : new Vector(s.values());
	}

	public void saveFile()
	{
		try (PrintWriter out = new PrintWriter(new FileWriter(path))) {
			for (Map.Entry<String, LinkedHashMap<String, String>> s : sections.entrySet()) {
				out.println("[" + s.getKey() + "]");
				for (Map.Entry<String, String> e : s.getValue().entrySet())
					out.println(e.getKey() + "=" + e.getValue());
				out.println();
			}
		} catch (IOException e) {
			System.out.println("IniFile: cannot write " + path + " " + e);
		}
	}

	/** Every occurrence of old in text becomes with. */
	public static String replace(String text, String old, String with)
	{
		return text.replace(old, with);
	}
}
