package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Starts the stand-in server with Vault in a temporary folder and acts through its console. */
abstract class ServerTest {
    @TempDir
    Path folder;
    final List<String> printed = new ArrayList<>();
    Console console;

    @BeforeEach
    void startServer() throws Exception {
        // true starts the server with Vault present; every server started here prints into the
        // same list, so output survives restarts.
        console = new Console(folder.toFile(), true, printed::add);
    }

    /** Runs the lines as the console does and returns what they printed. */
    String run(String... lines) {
        // Marks where this call's output begins, so the startup log and earlier runs are left out.
        int from = printed.size();
        for (String line : lines) {
            console.run(line);
        }
        return String.join("\n", printed.subList(from, printed.size()));
    }

    /** Stops the server, then starts a new one, with a new world, on the same folder. */
    void restart() throws Exception {
        run("stop");
        // The same folder is used, so the plugin's data files carry over to the new server.
        console = new Console(folder.toFile(), true, printed::add);
    }

    Player player(String name) {
        return console.getServer().getPlayer(name);
    }

    Path data(String name) {
        return folder.resolve("plugins/Recycler/" + name);
    }

    String file(String name) throws IOException {
        return Files.readString(data(name));
    }

    void write(String name, String text) throws IOException {
        Files.writeString(data(name), text);
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> "missing '" + part + "' in:\n" + text);
        }
    }

    static void assertLacks(String text, String... parts) {
        for (String part : parts) {
            assertFalse(text.contains(part), () -> "unexpected '" + part + "' in:\n" + text);
        }
    }
}
