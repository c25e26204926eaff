// Stands in for Bukkit's class, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

@SuppressWarnings("unchecked")
public class YamlConfiguration {

	private Map<String, Object> root = new LinkedHashMap<>();
	private char pathSeparator = '.';

	public YamlConfiguration options() {
		return this;
	}

	public void pathSeparator(char separator) {
		pathSeparator = separator;
	}

	/**
	 * Does nothing: no defaults are held here to copy.
	 */
	public void copyDefaults(boolean value) {
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			root = data == null ? new LinkedHashMap<>() : (Map<String, Object>) data;
		} catch (YAMLException | ClassCastException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		// Dumps in SnakeYAML's default style, which writes nested maps inline like {p: 3}, unlike
		// Bukkit, which writes block style.
		Files.writeString(file.toPath(), new Yaml().dump(root));
	}

	public void set(String path, Object value) {
		String[] keys = keys(path);
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		}
		section.put(keys[keys.length - 1], value);
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public String getString(String path) {
		// A number or other non-string value gives null here, unlike Bukkit, which returns its
		// toString.
		return get(path) instanceof String string ? string : null;
	}

	public List<String> getStringList(String path) {
		return get(path) instanceof List<?> list ? (List<String>) list : List.of();
	}

	public List<Map<?, ?>> getMapList(String path) {
		return get(path) instanceof List<?> list ? (List<Map<?, ?>>) list : List.of();
	}

	private Object get(String path) {
		Object value = root;
		for (String key : keys(path)) {
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}

	private String[] keys(String path) {
		return path.split(Pattern.quote(String.valueOf(pathSeparator)));
	}
}
