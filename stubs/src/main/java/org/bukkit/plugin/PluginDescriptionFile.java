// Stand-in for Bukkit's PluginDescriptionFile: name, version, main class, dependencies, commands
// and permission defaults read from plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    @SuppressWarnings("unchecked")
    public List<String> getDepend() {
        return (List<String>) yaml.getOrDefault("depend", List.of());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /** Each declared permission node with its default: true, false, op or not op. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        Map<String, Map<String, Object>> permissions =
                (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
        // The default is kept as written, so spellings Bukkit also accepts, such as notop, reach
        // Player.hasPermission unchanged and deny non-ops there.
        permissions.forEach((node, props) -> defaults.put(node, String.valueOf(props.getOrDefault("default", "op"))));
        return defaults;
    }
}
