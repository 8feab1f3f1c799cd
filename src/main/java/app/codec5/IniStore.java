package app.codec5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file held in memory: sections of key=value lines, kept in file order. Lines starting
 * with one of the comment characters are skipped.
 */
public class IniStore {
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
	private final String charset;
	private final String commentChars;
	private final boolean caseSensitive;

	public IniStore(String charset, String commentChars, boolean caseSensitive) {
		this.charset = charset == null ? "UTF-8" : charset;
		this.commentChars = commentChars == null ? ";#" : commentChars;
		this.caseSensitive = caseSensitive;
	}

	private String name(String s) {
		return caseSensitive ? s : s.toLowerCase();
	}

	public void load(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
		try {
			Map<String, String> current = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || commentChars.indexOf(line.charAt(0)) >= 0) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					addSection(line.substring(1, line.length() - 1).trim());
					current = sections.get(name(line.substring(1, line.length() - 1).trim()));
				} else if (current != null && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					current.put(name(line.substring(0, eq).trim()), line.substring(eq + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public void save(String path) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), charset);
		try {
			for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
				writer.write("[" + section.getKey() + "]\n");
				for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
					writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
				}
			}
		} finally {
			writer.close();
		}
	}

	public boolean hasSection(String section) {
		return sections.containsKey(name(section));
	}

	public void addSection(String section) {
		if (!hasSection(section)) {
			sections.put(name(section), new LinkedHashMap<String, String>());
		}
	}

	public String getValue(String section, String key) {
		Map<String, String> values = sections.get(name(section));
		return values == null ? null : values.get(name(key));
	}

	public void setValue(String section, String key, String value) {
		addSection(section);
		sections.get(name(section)).put(name(key), value);
	}
}
