package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit server API: a YAML configuration file, with defaults for the keys it lacks. */
public class FileConfiguration {

	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Map<String, Object> values = new LinkedHashMap<>();
	private boolean copyDefaults;

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfiguration options() {
		return this;
	}

	/** When true, saving writes the defaults of the keys that the file lacks. */
	public void copyDefaults(boolean copy) {
		copyDefaults = copy;
	}

	/**
	 * Keys are whole strings here, whereas Bukkit splits dotted paths into nested sections.
	 */
	private Object get(String path) {
		return values.getOrDefault(path, defaults.get(path));
	}

	public String getString(String path) {
		return Objects.toString(get(path), null);
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public void load(File file) {
		values.clear();
		try {
			// A missing file just leaves the values empty here, whereas Bukkit's load(File) throws
			// FileNotFoundException.
			if (file.exists()) {
				Map<String, Object> read = new Yaml().load(Files.readString(file.toPath()));
				if (read != null) values.putAll(read);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) {
		if (copyDefaults) defaults.forEach(values::putIfAbsent);
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
