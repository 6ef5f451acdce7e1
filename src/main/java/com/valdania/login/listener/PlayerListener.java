/*
 * Keeps players who have not authenticated from acting. On join it prompts them to log in or to
 * register, depending on whether an account is stored for their UUID. Until AuthManager reports
 * them authenticated, it cancels their movement, their chat and every command except /unknownlogin
 * and /unknownregister. On quit it clears their authenticated state. The listener only reads that
 * state otherwise, so the commands that log a player in are what lift the hold.
 */
package com.valdania.login.listener;

import com.valdania.login.UnknownLoginPlugin;
import com.valdania.login.auth.AuthManager;
import com.valdania.login.data.UserDataManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final UnknownLoginPlugin plugin;
    private final AuthManager authManager;
    private final UserDataManager userDataManager;

    public PlayerListener(UnknownLoginPlugin plugin, AuthManager authManager, UserDataManager userDataManager) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.userDataManager = userDataManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        sendPrompt(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clearing the state on quit is what makes a player who rejoins log in again instead of
        // keeping the old session.
        authManager.deauthenticate(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (authManager.isAuthenticated(player.getUniqueId())) {
            return;
        }
        // Only the first word, lowercased, is compared, so "/UnknownLogin secret1" passes too, and
        // the arguments play no part in the check.
        String command = event.getMessage().split(" ")[0].toLowerCase();
        if ("/unknownlogin".equals(command) || "/unknownregister".equals(command)) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(plugin.colorize(plugin.msg("must-auth-command", "&c[UNKNOWN] You must authenticate before using commands.")));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        if (!authManager.isAuthenticated(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            // Blocked chat repeats the login or register prompt, while a blocked command sends the
            // must-authenticate line instead.
            sendPrompt(event.getPlayer());
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (!authManager.isAuthenticated(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    private void sendPrompt(Player player) {
        // Registration comes from stored user data, not from the session, so a registered player
        // who has not logged in gets the login prompt.
        if (userDataManager.isRegistered(player.getUniqueId())) {
            player.sendMessage(plugin.colorize(plugin.msg("login-prompt-java", "&6[UNKNOWN] Use /unknownlogin <password> to log in.")));
        } else {
            player.sendMessage(plugin.colorize(plugin.msg("register-prompt-java",
                    "&6[UNKNOWN] Use /unknownregister <password> <confirm-password> to register.")));
        }
    }
}
