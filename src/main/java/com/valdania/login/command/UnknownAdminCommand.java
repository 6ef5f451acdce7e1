/*
 * Gives senders with unknown.login.admin two subcommands. Unregister deletes a player's account,
 * clears their login state and kicks them if online; reload re-reads the config file. Tab
 * completion offers the subcommand names, then online player names, and returns nothing to senders
 * without the permission. Every path returns true, so the usage text comes from the config rather
 * than from Bukkit.
 */
package com.valdania.login.command;

import com.valdania.login.UnknownLoginPlugin;
import com.valdania.login.auth.AuthManager;
import com.valdania.login.data.UserDataManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class UnknownAdminCommand implements CommandExecutor, TabCompleter {

    private final UnknownLoginPlugin plugin;
    private final AuthManager authManager;
    private final UserDataManager userDataManager;

    public UnknownAdminCommand(UnknownLoginPlugin plugin, AuthManager authManager, UserDataManager userDataManager) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.userDataManager = userDataManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("unknown.login.admin")) {
            sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.no-permission",
                    "&cYou do not have permission to use this command.")));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.usage-admin",
                    "&cUsage: /unknownadmin <unregister|reload> [player]")));
            return true;
        }

        // Subcommands match case-insensitively, so "Reload" works too.
        String subcommand = args[0].toLowerCase();

        if ("unregister".equals(subcommand)) {
            handleUnregister(sender, args);
            return true;
        }

        if ("reload".equals(subcommand)) {
            handleReload(sender);
            return true;
        }

        sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.usage-admin",
                "&cUsage: /unknownadmin <unregister|reload> [player]")));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("unknown.login.admin")) {
            return Collections.emptyList();
        }

        // The first argument always gets both names, whatever has been typed so far.
        if (args.length == 1) {
            return Arrays.asList("unregister", "reload");
        }

        // Online names are matched by case-insensitive prefix; typing "ab" offers both "AbC" and
        // "abd".
        if (args.length == 2 && args[0].equalsIgnoreCase("unregister")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(p -> p.getName())
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    private void handleUnregister(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.usage-admin",
                    "&cUsage: /unknownadmin <unregister|reload> [player]")));
            return;
        }

        String targetName = args[1];
        // Resolves a UUID from the typed name whether or not the player is online; the
        // registration check below decides whether an account exists.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        if (!userDataManager.isRegistered(target.getUniqueId())) {
            String msg = plugin.getConfig().getString("messages.admin-unregister-not-found",
                    "&c{player} has no registered account.").replace("{player}", targetName);
            sender.sendMessage(plugin.colorize(msg));
            return;
        }

        // Clears both the stored account and the in-memory login state, so an online target is no
        // longer treated as logged in.
        userDataManager.unregisterUser(target.getUniqueId());
        authManager.deauthenticate(target.getUniqueId());

        // Only an online target with a Player object is kicked; offline targets are just
        // unregistered.
        if (target.isOnline() && target.getPlayer() != null) {
            target.getPlayer().kickPlayer(plugin.colorize("&cYour account has been unregistered by an admin."));
        }

        String msg = plugin.getConfig().getString("messages.admin-unregister-success",
                "&a{player} has been unregistered.").replace("{player}", targetName);
        sender.sendMessage(plugin.colorize(msg));
    }

    private void handleReload(CommandSender sender) {
        // Re-reads config.yml from disk. The messages written in onEnable were saved, so they
        // remain, and the executors see new values because they read the config on each use.
        plugin.reloadConfig();
        sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.admin-reload-success",
                "&aConfiguration reloaded.")));
    }
}
