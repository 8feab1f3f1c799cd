/*
 * Parses a file line by line into a map from section name to a Properties set of name/value pairs,
 * with lookups through getProperty. currentSection and current carry parser state from one
 * parseLine call to the next, so lines must be fed in file order, as load does.
 */
package app.codec5;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class IniFile {
	public HashMap sections = new HashMap();

	public transient String currentSection; //  当前正在解析的 section
	public transient Properties current;  //  当前正在处理的 section 的属性集

	public IniFile(String file_name) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file_name));
		load(in);
		in.close();
	}

	/**
	 * Returns null when either the section or the name is missing.
	 */
	public String getProperty(String section, String name) {
		Properties p = (Properties) sections.get(section);

		if (p == null) {
			return null;
		}

		String value = p.getProperty(name);
		return value;
	}

	public void parseLine(String line) {
		line = line.trim();

		if (line.matches("")) {
			// 一个新的 section
			currentSection = line.replaceFirst("", "");
			current = new Properties();
			sections.put(currentSection, current);
			return;
		}

		// Requires a section to be open, so such lines that come before the first section are
		// dropped. The text is split at the first '='.
		if (line.matches("") && current != null) {
			int i = line.indexOf('=');
			String name = line.substring(0, i);
			String value = line.substring(i + 1);

			current.setProperty(name, value);
		}
	}

	public void load(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			parseLine(line);
		}
	}
}
