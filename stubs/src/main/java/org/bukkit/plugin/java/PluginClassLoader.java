// Stand-in for Bukkit's PluginClassLoader: each load of a plugin gets its own loader, which defines
// the classes of the plugin's package itself, so their static state starts anew on every load,
// and hands every other class to the server's loader.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    final Server server;
    final File dataFolder;
    private final PluginDescriptionFile description;
    private final String ownPackage;

    public PluginClassLoader(Server server, File file, ClassLoader parent) throws IOException {
        super(new URL[] {file.toURI().toURL()}, parent);
        this.server = server;
        URL pluginYml = findResource("plugin.yml");
        if (pluginYml == null) {
            throw new FileNotFoundException(file + " holds no plugin.yml");
        }
        try (InputStream in = pluginYml.openStream()) {
            this.description = new PluginDescriptionFile(in);
        }
        String main = description.getMain();
        this.ownPackage = main.substring(0, main.lastIndexOf('.') + 1);
        // The data folder sits in a plugins folder under the world container, not beside the
        // plugin's file as in Bukkit.
        this.dataFolder = new File(new File(server.getWorldContainer(), "plugins"), description.getName());
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public JavaPlugin createPlugin() throws ReflectiveOperationException {
        return Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith(ownPackage)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
