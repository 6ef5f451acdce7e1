/*
 * Drives the register, login and change-password commands through console lines and checks both
 * the printed replies and what ends up in userdata.yml. Each test gets its own server and
 * temporary plugins folder. State carries from one run call to the next within a test, so a quit
 * followed by a join is how a test starts a new session for the same account.
 */
package com.valdania.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LoginCommandTest extends ServerHarness {

    /**
     * After Ann registers this line is a failed login, but before she registers the same line gets
     * the no-account reply.
     */
    private static final String WRONG = "chat Ann /unknownlogin wrong123";

    @Test
    void registerStoresAccountAndLogsIn() {
        run("join Ann");
        assertEquals(List.of("[Ann] [UNKNOWN] Account registered successfully. Welcome, Ann!", "Ann moved"),
                run("chat Ann /unknownregister secret1 secret1", "move Ann"));

        YamlConfiguration users = file("userdata.yml");
        String ann = user("Ann");
        assertEquals("Ann", users.getString(ann + ".username"));
        assertEquals("127.0.0.1", users.getString(ann + ".last-known-ip"));
        // This only checks that the password is not stored as typed, and leaves the hash format
        // open.
        assertNotEquals("secret1", users.getString(ann + ".hash"));
        assertTrue(users.contains(ann + ".salt") && users.contains(ann + ".registered-at"));
    }

    @Test
    void registerAndLoginRefuseBadInput() {
        run("join Ann");
        // The last line is typed at the console with no player name, and the login command turns
        // it away as not coming from a player.
        assertEquals(List.of("[Ann] Usage: /unknownregister <password> <confirm-password>",
                "[Ann] [UNKNOWN] Password must be at least 6 characters.",
                "[Ann] [UNKNOWN] Passwords do not match.",
                "[Ann] [UNKNOWN] No account found. Use /unknownregister <password> <confirm-password>.",
                "[console] [UNKNOWN] This command can only be used by players."),
                run("chat Ann /unknownregister secret1", "chat Ann /unknownregister abc abc",
                        "chat Ann /unknownregister secret1 secret2", WRONG, "unknownlogin secret1"));

        // Quitting and rejoining ends the session, so the second register attempt is refused while
        // Ann is logged out, because the account already exists.
        run("chat Ann /unknownregister secret1 secret1", "quit Ann", "join Ann");
        assertEquals(List.of("[Ann] [UNKNOWN] You already have an account. Use /unknownlogin <password>."),
                run("chat Ann /unknownregister secret2 secret2"));
    }

    @Test
    void loginKicksAtMaxFailedAttemptsAndCountsAgainAfterRejoin() {
        run("join Ann", "chat Ann /unknownregister secret1 secret1", "quit Ann", "join Ann");
        // With the default limit of 5, the remaining count runs from 5 - 1 = 4 down to 1, and the
        // fifth failure kicks instead of reporting 0.
        assertEquals(List.of("[Ann] [UNKNOWN] Incorrect password. Attempts remaining: 4.",
                "[Ann] [UNKNOWN] Incorrect password. Attempts remaining: 3.",
                "[Ann] [UNKNOWN] Incorrect password. Attempts remaining: 2.",
                "[Ann] [UNKNOWN] Incorrect password. Attempts remaining: 1.",
                "Ann was kicked: [UNKNOWN] Too many failed attempts. Please reconnect."),
                run(WRONG, WRONG, WRONG, WRONG, WRONG));

        // After the kick the count starts over: the first wrong try after the rejoin reports 4
        // again.
        assertEquals(List.of("[Ann] [UNKNOWN] Use /unknownlogin <password> to log in.",
                "[Ann] [UNKNOWN] Incorrect password. Attempts remaining: 4.",
                "[Ann] [UNKNOWN] Login successful. Welcome back, Ann!"),
                run("join Ann", WRONG, "chat Ann /unknownlogin secret1"));
        assertTrue(file("userdata.yml").contains(user("Ann") + ".last-login"));
    }

    @Test
    void changePasswordChecksOldAndLengthThenReplacesIt() {
        run("join Ann", "chat Ann /unknownregister secret1 secret1");
        // A wrong old password reuses the incorrect-password text, with a dash where login shows
        // the remaining attempts.
        assertEquals(List.of("[Ann] [UNKNOWN] Incorrect password. Attempts remaining: \u2014.",
                "[Ann] [UNKNOWN] Password must be at least 6 characters.",
                "[Ann] [UNKNOWN] Password changed successfully."),
                run("chat Ann /unknownchangepassword wrong123 secret2", "chat Ann /unknownchangepassword secret1 abc",
                        "chat Ann /unknownchangepassword secret1 secret2"));

        run("quit Ann", "join Ann");
        // After a rejoin the old password fails and the new one works, so the change outlived the
        // session it was made in.
        assertEquals(List.of("[Ann] [UNKNOWN] Incorrect password. Attempts remaining: 4.",
                "[Ann] [UNKNOWN] Login successful. Welcome back, Ann!"),
                run("chat Ann /unknownlogin secret1", "chat Ann /unknownlogin secret2"));
    }
}
