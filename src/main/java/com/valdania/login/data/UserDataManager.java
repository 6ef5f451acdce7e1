/*
 * Keeps each player's login record in a YAML file under the given data folder, grouped under
 * "users.<uuid>" with username, salted hash, salt, last IP and timestamps. The constructor creates
 * and loads the file once. Each mutating method edits the in-memory configuration and then
 * rewrites the whole file through save. Password checks read the stored hash and salt and pass
 * them to PasswordUtil.verify.
 */
package com.valdania.login.data;

import com.valdania.login.auth.PasswordUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class UserDataManager {

    private final File dataFile;
    private FileConfiguration data;
    private final Logger logger;

    public UserDataManager(File dataFolder, Logger logger) {
        this.logger = logger;
        // Parent folders must exist before createNewFile can succeed.
        dataFolder.mkdirs();
        dataFile = new File(dataFolder, "userdata.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                // A creation failure is only logged, so construction still goes on to load the
                // file.
                logger.severe("[UNKNOWN] Cannot create userdata.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    // ---------- REGISTRATION ----------

    public boolean isRegistered(UUID uuid) {
        // Only the hash key is checked, so a record without a hash counts as unregistered.
        return data.contains("users." + uuid + ".hash");
    }

    public boolean checkPassword(UUID uuid, String input) {
        String hash = data.getString("users." + uuid + ".hash");
        String salt = data.getString("users." + uuid + ".salt");
        // The hash is checked against the salt stored with it, so hash and salt must always be
        // updated as a pair.
        return PasswordUtil.verify(input, hash, salt);
    }

    public String getLastIp(UUID uuid) {
        return data.getString("users." + uuid + ".last-known-ip");
    }

    // ---------- REGISTER ----------

    public void registerUser(UUID uuid, String username, String password, String ip) {
        // Each registration gets its own fresh salt.
        String salt = PasswordUtil.generateSalt();
        String hash = PasswordUtil.hash(password, salt);

        String path = "users." + uuid;

        data.set(path + ".username", username);
        data.set(path + ".hash", hash);
        data.set(path + ".salt", salt);
        data.set(path + ".last-known-ip", ip);
        data.set(path + ".registered-at", System.currentTimeMillis());

        save();
    }

    // ---------- SESSION ----------

    public void updateSessionMeta(UUID uuid, String username, String ip) {
        String path = "users." + uuid;
        data.set(path + ".username", username);
        data.set(path + ".last-known-ip", ip);
        // registered-at is left untouched here; only last-login changes on each session.
        data.set(path + ".last-login", System.currentTimeMillis());

        save();
    }

    // ---------- CHANGE PASSWORD ----------

    public void changePassword(UUID uuid, String newPassword) {
        String salt = PasswordUtil.generateSalt();
        String hash = PasswordUtil.hash(newPassword, salt);

        // The old salt is replaced along with the hash, so an earlier hash no longer verifies.
        data.set("users." + uuid + ".hash", hash);
        data.set("users." + uuid + ".salt", salt);
        save();
    }

    // ---------- UNREGISTER ----------

    public boolean unregisterUser(UUID uuid) {
        if (!isRegistered(uuid)) return false;

        // Setting the section to null removes the player's whole record, not just the credentials.
        data.set("users." + uuid, null);
        save();
        return true;
    }

    /**
     * On an IOException the in-memory changes remain, so memory and disk differ until a later save
     * succeeds.
     */
    private void save() {
        try {
            data.save(dataFile);
        } catch (IOException e) {
            logger.severe("[UNKNOWN] Could not save userdata.yml: " + e.getMessage());
        }
    }
}
