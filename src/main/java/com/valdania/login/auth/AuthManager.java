/*
 * Keeps in-memory login state per UUID: a set of authenticated players and a count of failed
 * password attempts. Authenticate and deauthenticate both clear the count, so each fresh login
 * starts at zero failures.
 */
package com.valdania.login.auth;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AuthManager {

    private final Set<UUID> authenticated = new HashSet<>();
    private final Map<UUID, Integer> failedAttempts = new HashMap<>();

    public void authenticate(UUID uuid) {
        authenticated.add(uuid);
        failedAttempts.remove(uuid);
    }

    public void deauthenticate(UUID uuid) {
        authenticated.remove(uuid);
        failedAttempts.remove(uuid);
    }

    public boolean isAuthenticated(UUID uuid) {
        return authenticated.contains(uuid);
    }

    /**
     * An unseen UUID starts at zero, so its first failure returns 1.
     */
    public int incrementFailedAttempts(UUID uuid) {
        int count = failedAttempts.getOrDefault(uuid, 0) + 1;
        failedAttempts.put(uuid, count);
        return count;
    }

    public void resetFailedAttempts(UUID uuid) {
        failedAttempts.remove(uuid);
    }

    public int getFailedAttempts(UUID uuid) {
        return failedAttempts.getOrDefault(uuid, 0);
    }
}
