package com.yourname.recycler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
        console = new Console(folder.toFile(), true, printed::add);
    }

    /** Runs the lines as the console does and returns what they printed. */
    String run(String... lines) {
        int from = printed.size();
        for (String line : lines) {
            console.run(line);
        }
        return String.join("\n", printed.subList(from, printed.size()));
    }

    String file(String name) throws IOException {
        return Files.readString(folder.resolve("plugins/Recycler/" + name));
    }
}
