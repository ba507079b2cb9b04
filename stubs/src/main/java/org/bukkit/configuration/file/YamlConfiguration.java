// Stand-in for Bukkit's YamlConfiguration, read with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<?, ?> map) {
        super(map);
    }

    // A missing, unreadable or invalid file gives an empty configuration, as on a server
    public static YamlConfiguration loadConfiguration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // A non-map top level throws here, unlike Bukkit.
            return new YamlConfiguration(new Yaml().load(in));
        } catch (IOException | YAMLException e) {
            return new YamlConfiguration(null);
        }
    }
}
