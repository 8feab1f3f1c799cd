/*
 * Static helpers for a sectioned key/value file. getValue and setValue go through one cached
 * IniStore that is reloaded whenever a different path is requested. findValue and
 * findValueOrDefault scan the file directly on each call. replaceValue and replaceValueLine
 * rewrite the whole file when the key is found. config and configPath form a single shared cache,
 * so using a second path drops the store for the first.
 */
package app.codec5;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniUtil {
	public static IniStore config = null;
	public static String configPath = null;

	/**
	 * filepath must not be null, because equals is called on it before any loading.
	 */
	public static final String getValue(String filepath, String section,
			String key) {
		if (config == null || !filepath.equals(configPath)) {
			initConfig(filepath);
		}
		return config.getValue(section, key);

	}

	/**
	 * 查找值
	 * 
	 * @param filepath
	 *            文件路径
	 * @param section
	 *            段名
	 * @param key
	 *            key名
	 * @param defValue
	 *            默认值
	 * @return value值
	 * @throws IOException
	 *             IO操作异常
	 */
	public static String findValue(String filepath, String section, String key,
			String defValue) throws IOException {
		// Each trimmed line is split, and only its first piece is checked against the section
		// patterns. The section flag keeps its value on later lines until another line matches the
		// first pattern. Keys are compared ignoring case. One piece gives an empty string, two
		// give the trimmed second piece, and more give everything after the delimiter's first
		// position. defValue is returned only when no line matches.
		BufferedReader reader = new BufferedReader(new FileReader(filepath));
		try {
			String line = null;
			boolean isInMyfield = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				String[] strings = line.split("");

				line = strings[0];
				Pattern p = Pattern.compile("");
				Matcher m = p.matcher(line);

				if (m.matches()) {
					p = Pattern.compile("" + section + "");
					m = p.matcher(line);
					isInMyfield = m.matches();
				}

				if (isInMyfield) {
					line = line.trim();
					strings = line.split("");
					if (strings.length == 1) {
						if (strings[0].trim().equalsIgnoreCase(key)) {
							return "";
						}
					} else if (strings.length == 2) {
						if (strings[0].trim().equalsIgnoreCase(key)) {
							return strings[1].trim();
						}
					} else {
						if (strings.length > 2) {
							if (strings[0].trim().equalsIgnoreCase(key)) {
								int equalPos = line.indexOf("");
								String value = line.substring(equalPos + 1)
										.trim();
								return value;
							}
						}
					}

				}
			}
		} finally {
			// Closing in finally also releases the reader on the early returns inside the loop.
			reader.close();
		}

		return defValue;
	}

	public static String findValueOrDefault(String filepath, String section,
			String key, String defValue) throws IOException {
		// Scans the file the same way as findValue and gives the same results.
		BufferedReader reader = new BufferedReader(new FileReader(filepath));
		try {
			String line = null;
			boolean isInMyfield = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				String[] strings = line.split("");

				line = strings[0];
				Pattern p = Pattern.compile("");
				Matcher m = p.matcher(line);

				if (m.matches()) {
					p = Pattern.compile("" + section + "");
					m = p.matcher(line);
					isInMyfield = m.matches();
				}

				if (isInMyfield) {
					// para part
					line = line.trim();
					strings = line.split("");
					if (strings.length == 1) {
						if (strings[0].trim().equalsIgnoreCase(key)) {
							return "";
						}
					} else if (strings.length == 2) {
						if (strings[0].trim().equalsIgnoreCase(key)) {
							return strings[1].trim();
						}
					} else {
						if (strings.length > 2) {
							if (strings[0].trim().equalsIgnoreCase(key)) {
								int equalPos = line.indexOf("");
								String value = line.substring(equalPos + 1)
										.trim();
								return value;
							}
						}
					}

				}
			}
		} finally {
			reader.close();
		}

		return defValue;
	}

	public static final void initConfig(String filepath) {
		try {
			// configPath is set before loading, so if load throws, later calls with the same path
			// reuse this store and do not retry.
			config = new IniStore(null, null, true);
			configPath = filepath;
			File file = new File(filepath);

			// An empty file is created first so that loading a missing path yields an empty store
			// instead of an error.
			if (!file.exists()) {
				file.createNewFile();
			}
			config.load(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置值
	 * 
	 * @param filepath
	 *            文件路径
	 * @param s
	 *            段名
	 * @param key
	 *            key值
	 * @param value
	 *            要设置的值
	 */
	public static final void setValue(String filepath, String s, String key,
			String value) {
		try {

			// The section is created when absent, and each call writes the whole store back to
			// filepath. Any exception is only printed, so the caller cannot tell that it failed.
			if (config == null || !filepath.equals(configPath)) {
				initConfig(filepath);
			}
			if (!config.hasSection(s)) {
				config.addSection(s);
			}
			config.setValue(s, key, value);
			config.save(filepath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 替换文件的某项内容
	 * 
	 * @param filepath
	 *            文件路径
	 * @param s
	 *            段名
	 * @param key
	 *            key
	 * @param value
	 *            value值
	 * @return 是否替换成功
	 * @throws IOException
	 *             IO操作异常
	 */
	public static boolean replaceValue(String filepath, String s, String key,
			String value) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filepath));

		try {
			String line = null;

			boolean isInMyfield = false;

			// Lines before the match are kept in reWriteFile. If the key is never found, the file
			// is left as it was and false is returned.
			String reWriteFile = "";

			String appendix = "";
			while ((line = reader
					.readLine()) != null) {
				line = line.trim();
				String fullLine = line;
				String[] strings = line.split("");

				if (strings.length > 1) {
					// appendix keeps the second piece of the original line so that it is written
					// back after the new value.
					appendix = "" + strings[1];
				} else {
					appendix = "";
				}

				line = strings[0];
				Pattern p = Pattern.compile("");
				Matcher m = p.matcher(line);

				if (m.matches()) {
					p = Pattern.compile("" + s + "");
					m = p.matcher(line);
					isInMyfield = m.matches();
				}

				if (isInMyfield) {
					// para part

					line = line.trim();
					strings = line.split("");
					if (strings[0].trim().equalsIgnoreCase(key)) {
						// The key's original spelling is kept even though the match ignores case.
						String name = strings[0].trim();

						line = name + "" + value + " " + appendix;

						reWriteFile += (line + "");

						// Lines after the replaced one are copied untrimmed, while earlier lines
						// were trimmed through fullLine.
						while ((line = reader
								.readLine()) != null) {
							reWriteFile += (line + "");
						}

						reader.close();

						BufferedWriter fileWriter = new BufferedWriter(
								new FileWriter(filepath, false));

						fileWriter.write(reWriteFile);
						fileWriter.flush();
						fileWriter.close();

						return true;

					}
				}

				reWriteFile += (fullLine + "");
			}

		} catch (IOException e) {
			throw e;
		} finally {
			reader.close();
		}
		return false;
	}

	public static boolean replaceValueLine(String filepath, String s,
			String key, String value) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filepath));

		try {
			String line = null;

			boolean isInMyfield = false;

			String reWriteFile = "";

			String appendix = "";
			while ((line = reader
					.readLine()) != null) {
				line = line.trim();
				String fullLine = line;
				String[] strings = line.split("");

				if (strings.length > 1) {
					appendix = "" + strings[1];
				} else {
					appendix = "";
				}

				line = strings[0];
				Pattern p = Pattern.compile("");
				Matcher m = p.matcher(line);

				if (m.matches()) {
					p = Pattern.compile("" + s + "");
					m = p.matcher(line);
					isInMyfield = m.matches();
				}

				if (isInMyfield) {
					// para part

					line = line.trim();
					strings = line.split("");
					if (strings[0].trim().equalsIgnoreCase(key)) {
						String name = strings[0].trim();

						line = name + "" + value + " " + appendix;

						// This variant ends each rewritten line with \r\n, and otherwise works the
						// same way as replaceValue.
						reWriteFile += (line + "\r\n");

						while ((line = reader
								.readLine()) != null) {
							reWriteFile += (line + "\r\n");
						}

						reader.close();

						BufferedWriter fileWriter = new BufferedWriter(
								new FileWriter(filepath, false));

						fileWriter.write(reWriteFile);
						fileWriter.flush();
						fileWriter.close();

						return true;

					}
				}

				reWriteFile += (fullLine + "\r\n");
			}

		} finally {
			reader.close();
		}
		return false;
	}
}
