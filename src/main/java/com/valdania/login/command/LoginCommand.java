/*
 * Handles the three player account commands. Login checks the password and counts failures toward
 * a kick. Register creates an account after length and confirmation checks, and change-password
 * replaces the password of a player already logged in. Limits and messages are read from the
 * config on each call, so a reload applies at once, and successful login and register both mark
 * the player authenticated in AuthManager.
 */
package com.valdania.login.command;

import com.valdania.login.UnknownLoginPlugin;
import com.valdania.login.auth.AuthManager;
import com.valdania.login.data.UserDataManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    private final UnknownLoginPlugin plugin;
    private final AuthManager authManager;
    private final UserDataManager userDataManager;

    public LoginCommand(UnknownLoginPlugin plugin, AuthManager authManager, UserDataManager userDataManager) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.userDataManager = userDataManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Refused for non-players, because every branch needs a Player's UUID, name and address.
        if (!(sender instanceof Player)) {
            sender.sendMessage("[UNKNOWN] This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;
        // Uses the registered command name, so any alias reaches the same branch; returning false
        // for anything else makes Bukkit show the command's usage.
        String name = command.getName().toLowerCase();

        if ("unknownlogin".equals(name)) {
            handleLogin(player, args);
            return true;
        }
        if ("unknownregister".equals(name)) {
            handleRegister(player, args);
            return true;
        }
        if ("unknownchangepassword".equals(name)) {
            handleChangePassword(player, args);
            return true;
        }
        return false;
    }

    private void handleLogin(Player player, String[] args) {
        // Returns before any password check, so a logged-in player's retries neither change the
        // failure count nor update session data.
        if (authManager.isAuthenticated(player.getUniqueId())) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.already-authenticated", "&e[UNKNOWN] You are already logged in.")));
            return;
        }

        if (args.length < 1) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.usage-login", "&cUsage: /unknownlogin <password>")));
            return;
        }

        // Unregistered players are told to register, with no failure counted, so this path never
        // kicks them.
        if (!userDataManager.isRegistered(player.getUniqueId())) {
            player.sendMessage(plugin.colorize("&c[UNKNOWN] No account found. Use /unknownregister <password> <confirm-password>."));
            return;
        }

        String input = args[0];
        // With the default 5, failures one to four report 4, 3, 2 and 1 remaining, and the fifth
        // reaches the limit and kicks.
        int maxAttempts = plugin.getConfig().getInt("settings.max-failed-attempts", 5);

        if (!userDataManager.checkPassword(player.getUniqueId(), input)) {
            int attempts = authManager.incrementFailedAttempts(player.getUniqueId());
            // Using >= also covers a limit lowered by reload: with the count at 3 and the limit
            // changed to 2, the next failure (4) kicks at once.
            if (attempts >= maxAttempts) {
                player.kickPlayer(plugin.colorize(plugin.getConfig().getString("messages.kicked-too-many-attempts",
                        "&c[UNKNOWN] Too many failed attempts. Please reconnect.")));
                return;
            }
            String msg = plugin.getConfig().getString("messages.wrong-password",
                    "&c[UNKNOWN] Incorrect password. Attempts remaining: {remaining}.")
                    .replace("{remaining}", String.valueOf(maxAttempts - attempts));
            player.sendMessage(plugin.colorize(msg));
            return;
        }

        // Session data is updated first; authenticate then marks the player logged in and clears
        // the failure count.
        userDataManager.updateSessionMeta(player.getUniqueId(), player.getName(), plugin.resolveIp(player));
        authManager.authenticate(player.getUniqueId());

        String msg = plugin.getConfig().getString("messages.login-success", "&a[UNKNOWN] Login successful. Welcome back, {player}!")
                .replace("{player}", player.getName());
        player.sendMessage(plugin.colorize(msg));
    }

    private void handleRegister(Player player, String[] args) {
        if (authManager.isAuthenticated(player.getUniqueId())) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.already-authenticated", "&e[UNKNOWN] You are already logged in.")));
            return;
        }

        // An existing account blocks registration even when the player is not logged in.
        if (userDataManager.isRegistered(player.getUniqueId())) {
            player.sendMessage(plugin.colorize("&c[UNKNOWN] You already have an account. Use /unknownlogin <password>."));
            return;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.usage-register", "&cUsage: /unknownregister <password> <confirm-password>")));
            return;
        }

        String password = args[0];
        String confirm = args[1];
        int minLen = plugin.getConfig().getInt("settings.min-password-length", 6);

        // Length is checked before confirmation, so with the default minimum of 6 "abc12" is
        // reported as too short even if the two entries differ.
        if (password.length() < minLen) {
            String msg = plugin.getConfig().getString("messages.password-too-short", "&c[UNKNOWN] Password must be at least {min} characters.").replace("{min}", String.valueOf(minLen));
            player.sendMessage(plugin.colorize(msg));
            return;
        }

        if (!password.equals(confirm)) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.password-mismatch", "&c[UNKNOWN] Passwords do not match.")));
            return;
        }

        // The player is logged in straight after registering, with no separate login step.
        userDataManager.registerUser(player.getUniqueId(), player.getName(), password, plugin.resolveIp(player));
        authManager.authenticate(player.getUniqueId());

        String msg = plugin.getConfig().getString("messages.register-success", "&a[UNKNOWN] Account registered successfully. Welcome, {player}!")
                .replace("{player}", player.getName());
        player.sendMessage(plugin.colorize(msg));
    }

    private void handleChangePassword(Player player, String[] args) {
        if (!authManager.isAuthenticated(player.getUniqueId())) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.must-auth-command", "&c[UNKNOWN] You must authenticate before using commands.")));
            return;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.usage-changepassword", "&cUsage: /unknownchangepassword <old-password> <new-password>")));
            return;
        }

        String oldPass = args[0];
        String newPass = args[1];
        int minLen = plugin.getConfig().getInt("settings.min-password-length", 6);

        // A wrong old password shows the wrong-password message with the count replaced by a dash;
        // the failure counter is not touched, so this path never kicks.
        if (!userDataManager.checkPassword(player.getUniqueId(), oldPass)) {
            player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.wrong-password", "&c[UNKNOWN] Incorrect password. Attempts remaining: {remaining}.")
                    .replace("{remaining}", "—")));
            return;
        }

        // There is no confirmation argument here; the old password is checked first, so its error
        // is reported before any length problem.
        if (newPass.length() < minLen) {
            String msg = plugin.getConfig().getString("messages.password-too-short", "&c[UNKNOWN] Password must be at least {min} characters.").replace("{min}", String.valueOf(minLen));
            player.sendMessage(plugin.colorize(msg));
            return;
        }

        userDataManager.changePassword(player.getUniqueId(), newPass);
        player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.change-password-success", "&a[UNKNOWN] Password changed successfully.")));
    }
}
