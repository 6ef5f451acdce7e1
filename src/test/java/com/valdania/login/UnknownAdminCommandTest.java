/*
 * Checks the admin command's unregister, reload and tab completion, run either by a player made
 * operator or by the console, which holds every permission here. Unregister is tried on an online
 * player, who is kicked, on an offline player and on a name with no account.
 */
package com.valdania.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class UnknownAdminCommandTest extends ServerHarness {

    @Test
    void unregisterNeedsPermissionAndRemovesOnlineAndOfflineAccounts() {
        run("join Bob", "chat Bob /unknownregister secret2 secret2", "quit Bob",
                "join Ann", "chat Ann /unknownregister secret1 secret1", "join Max", "chat Max /unknownregister secret3 secret3");
        // Max is not an operator yet, so he lacks the admin permission and is refused.
        assertEquals(List.of("[Max] You do not have permission to use this command."), run("chat Max /unknownadmin unregister Ann"));

        assertEquals(List.of("Ann was kicked: Your account has been unregistered by an admin.",
                "[Max] Ann has been unregistered.",
                "[console] Bob has been unregistered.",
                "[console] Nobody has no registered account."),
                run("op Max", "chat Max /unknownadmin unregister Ann", "unknownadmin unregister Bob", "unknownadmin unregister Nobody"));
        YamlConfiguration users = file("userdata.yml");
        // Both removed accounts are gone from the file, while Max's account, registered at the
        // same time, keeps its hash.
        assertFalse(users.contains(user("Ann")) || users.contains(user("Bob")));
        assertTrue(users.contains(user("Max") + ".hash"));
    }

    @Test
    void reloadAppliesChangedConfigAtOnce() throws IOException {
        run("join Ann");
        Path config = plugins.resolve("UnknownLoginSystem/config.yml");
        // Edits config.yml in the data folder. The reload must apply the new minimum of 10 without
        // a restart, so secret1, at 7 characters, is now refused.
        Files.writeString(config, Files.readString(config).replace("min-password-length: 6", "min-password-length: 10"));

        assertEquals(List.of("[console] Configuration reloaded.", "[Ann] [UNKNOWN] Password must be at least 10 characters."),
                run("unknownadmin reload", "chat Ann /unknownregister secret1 secret1"));
    }

    @Test
    void tabCompletesSubcommandsAndOnlinePlayersOnlyWithPermission() {
        run("join Ann", "join andy", "join Bob");
        // The console gets both subcommands and the online names that start with An, matched
        // without regard to case (Ann and andy, but not Bob), while Bob lacks permission and gets
        // nothing.
        assertEquals(List.of("[tab] unregister reload", "[tab] Ann andy", "[tab]"),
                run("tab console unknownadmin ", "tab console unknownadmin unregister An", "tab Bob unknownadmin "));
    }
}
