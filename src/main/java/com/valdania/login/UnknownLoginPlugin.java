/*
 * Runs the login system's startup and shared helpers. On enable it first copies older data files
 * in, then writes the default config and builds one AuthManager and one UserDataManager. Those
 * same two instances go to the listener and to both command executors, so they all share one login
 * state. The class also gives the other classes colour-code, message and IP helpers.
 */
package com.valdania.login;

import com.valdania.login.auth.AuthManager;
import com.valdania.login.command.LoginCommand;
import com.valdania.login.command.UnknownAdminCommand;
import com.valdania.login.data.UserDataManager;
import com.valdania.login.listener.PlayerListener;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class UnknownLoginPlugin extends JavaPlugin {

    private AuthManager authManager;
    private UserDataManager userDataManager;

    @Override
    public void onEnable() {
        // Must run before saveDefaultConfig, which writes the bundled config only when none
        // exists, so a copied config.yml is kept rather than replaced by the default.
        migrateLegacyFiles();
        saveDefaultConfig();

        this.authManager = new AuthManager();
        // Built after migration, so a copied userdata.yml is already in the data folder when this
        // manager is created.
        this.userDataManager = new UserDataManager(getDataFolder(), getLogger());

        // Overwrite the command-related messages in the config
        updateCommandMessages();

        // Register listener
        PlayerListener listener = new PlayerListener(this, authManager, userDataManager);
        getServer().getPluginManager().registerEvents(listener, this);

        // Register commands
        LoginCommand loginCmd = new LoginCommand(this, authManager, userDataManager);
        // One executor instance serves all three player commands; it tells them apart by command
        // name.
        setExecutor("unknownlogin", loginCmd);
        setExecutor("unknownregister", loginCmd);
        setExecutor("unknownchangepassword", loginCmd);

        UnknownAdminCommand adminCmd = new UnknownAdminCommand(this, authManager, userDataManager);
        PluginCommand adminCommand = getCommand("unknownadmin");
        if (adminCommand == null) {
            throw new IllegalStateException("Command 'unknownadmin' is missing from plugin.yml");
        }
        adminCommand.setExecutor(adminCmd);
        adminCommand.setTabCompleter(adminCmd);

        getLogger().info("UNKNOWN Login System v" + getDescription().getVersion() + " enabled.");
    }

    /**
     * Throws when plugin.yml does not declare the command, so onEnable stops instead of leaving
     * the command with no handler.
     */
    private void setExecutor(String name, LoginCommand executor) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            throw new IllegalStateException("Command '" + name + "' is missing from plugin.yml");
        }
        command.setExecutor(executor);
    }

    @Override
    public void onDisable() {
        getLogger().info("UNKNOWN Login System disabled.");
    }

    /**
     * Translates '&' colour codes; null becomes an empty string, so config lookups can be passed
     * straight in.
     */
    public String colorize(String text) {
        if (text == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Reads messages.<key>, or fallback when the key is absent; for example msg("login-success",
     * x) reads messages.login-success.
     */
    public String msg(String key, String fallback) {
        return getConfig().getString("messages." + key, fallback);
    }

    /**
     * Gives the numeric address text, or "unknown" when the player has no socket address or it
     * holds no InetAddress.
     */
    public String resolveIp(Player player) {
        InetSocketAddress address = player.getAddress();
        return address != null && address.getAddress() != null
                ? address.getAddress().getHostAddress()
                : "unknown";
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    /**
     * Copies userdata.yml and config.yml from a sibling folder with a fixed name. A file is copied
     * only if it exists there and is absent here, so existing data is never overwritten and later
     * starts copy nothing.
     */
    private void migrateLegacyFiles() {
        File currentFolder = getDataFolder();
        File legacyFolder = new File(currentFolder.getParentFile(), "FlarioLoginSystem");
        if (!legacyFolder.isDirectory()) {
            return;
        }
        // Nothing can be copied without the data folder, so the method stops with a warning.
        if (!currentFolder.exists() && !currentFolder.mkdirs()) {
            getLogger().warning("Could not create UNKNOWN data folder; legacy data was not migrated.");
            return;
        }

        for (String fileName : new String[] { "userdata.yml", "config.yml" }) {
            File source = new File(legacyFolder, fileName);
            File destination = new File(currentFolder, fileName);
            if (source.isFile() && !destination.exists()) {
                try {
                    Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                    getLogger().info("Migrated legacy " + fileName + " from FlarioLoginSystem.");
                } catch (IOException e) {
                    getLogger().warning("Could not migrate legacy " + fileName + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Runs on every enable and overwrites these keys even if an admin edited them; saveConfig
     * writes them to disk, so a later reload keeps them.
     */
    private void updateCommandMessages() {
        getConfig().set("messages.login-prompt-java", "&6[UNKNOWN] Use /unknownlogin <password> to log in.");
        getConfig().set("messages.register-prompt-java",
                "&6[UNKNOWN] Use /unknownregister <password> <confirm-password> to register.");
        getConfig().set("messages.usage-login", "&cUsage: /unknownlogin <password>");
        getConfig().set("messages.usage-register", "&cUsage: /unknownregister <password> <confirm-password>");
        getConfig().set("messages.usage-changepassword", "&cUsage: /unknownchangepassword <old-password> <new-password>");
        getConfig().set("messages.usage-admin", "&cUsage: /unknownadmin <unregister|reload> [player]");
        saveConfig();
    }
}
