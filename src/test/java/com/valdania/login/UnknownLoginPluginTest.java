/*
 * Checks start-up and the hold on players who have not logged in. A userdata.yml left in an older
 * plugin's data folder is migrated on enable, and the account it holds can log in. An
 * unauthenticated player is blocked from commands, chat and movement until registering, and again
 * after rejoining.
 */
package com.valdania.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class UnknownLoginPluginTest extends ServerHarness {

    @Test
    void enablesBesideLegacyFolderAndLetsLegacyPlayerLogIn() throws IOException {
        Path legacy = Files.createDirectories(plugins.resolve("FlarioLoginSystem"));
        // user() gives "users.<uuid>", and substring(6) drops the six-character "users." prefix to
        // leave the bare UUID key; the account is written with hash oldpass1 and salt plain.
        Files.writeString(legacy.resolve("userdata.yml"),
                "users:\n  " + user("Steve").substring(6) + ":\n    hash: oldpass1\n    salt: plain\n");

        assertEquals(List.of("[INFO] [UnknownLoginSystem] Migrated legacy userdata.yml from FlarioLoginSystem.",
                "[INFO] [UnknownLoginSystem] UNKNOWN Login System v1.0.0 enabled.",
                "[Steve] [UNKNOWN] Use /unknownlogin <password> to log in.",
                "[Steve] [UNKNOWN] Login successful. Welcome back, Steve!"),
                run("join Steve", "chat Steve /unknownlogin oldpass1"));
        YamlConfiguration config = file("config.yml");
        assertEquals("&cUsage: /unknownlogin <password>", config.getString("messages.usage-login"));
        // The config.yml written to the data folder carries the default limit of 5 failed
        // attempts.
        assertEquals(5, config.getInt("settings.max-failed-attempts", 0));
    }

    @Test
    void holdsPlayerUntilHeIsLoggedIn() {
        run("join Bob");
        assertEquals(List.of("[Bob] [UNKNOWN] You must authenticate before using commands.", 
                "[Bob] [UNKNOWN] Use /unknownregister <password> <confirm-password> to register.", "Bob was held"),
                run("chat Bob /unknownchangepassword a b", "chat Bob hi", "move Bob"));

        run("chat Bob /unknownregister secret1 secret1");
        // Once Bob has registered, commands pass the hold: /spawn reaches the server, which
        // answers Unknown command because no plugin owns it.
        assertEquals(List.of("[Bob] Unknown command.", "Bob: hi", "Bob moved"), run("chat Bob /spawn", "chat Bob hi", "move Bob"));

        run("quit Bob");
        assertEquals(List.of("[Bob] [UNKNOWN] Use /unknownlogin <password> to log in.", "Bob was held"), run("join Bob", "move Bob"));
    }
}
