package com.valdania.login;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Runs the plugin from the test class path in the stand-in server, driven by console lines. */
public abstract class ServerHarness {

    @TempDir
    protected Path plugins;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    /** Runs the lines, starting the server first if needed, and gives what was printed without colour codes. */
    protected List<String> run(String... lines) {
        output.reset();
        if (server == null) {
            server = new ConsoleServer(new PrintStream(output, true, StandardCharsets.UTF_8));
            try {
                server.load(getClass().getClassLoader(), plugins.toFile());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            server.enable();
        }
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8).replaceAll("\u00a7[0-9a-fk-or]", "").lines().toList();
    }

    protected YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(plugins.resolve("UnknownLoginSystem").resolve(name).toFile());
    }

    protected static String user(String name) {
        return "users." + UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
