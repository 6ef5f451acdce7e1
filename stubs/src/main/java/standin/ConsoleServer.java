// Stand-in for a Minecraft server that runs the Bukkit API: it loads the plugin jars in plugins/,
// and each console line acts as a player or as the console (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, ConsolePlayer> online = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final CommandSender console;

    public ConsoleServer(PrintStream out) {
        this.out = out;
        this.console = new CommandSender() {
            @Override
            public String getName() {
                return "console";
            }

            @Override
            public void sendMessage(String message) {
                out.println("[console] " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(System.out);
        File pluginsFolder = new File("plugins");
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, ConsoleServer.class.getClassLoader()),
                    pluginsFolder);
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !"stop".equals(line.trim())) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e + (e.getCause() == null ? "" : ", caused by " + e.getCause()));
            }
        }
        server.disable();
    }

    /** Loads the plugin whose plugin.yml the class loader holds, with its data folder in pluginsFolder. */
    public void load(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        for (String name : description.getCommands().keySet()) {
            own.put(name.toLowerCase(), new PluginCommand(name));
        }
        commands.putAll(own);
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, description, new File(pluginsFolder, description.getName()), logger, own);
        plugins.add(plugin);
    }

    public void enable() {
        plugins.forEach(JavaPlugin::onEnable);
    }

    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line. */
    public void handle(String line) {
        String[] parts = line.split(" ", 3);
        String action = parts[0];
        if (parts.length == 1 || !Set.of("join", "quit", "chat", "move", "op", "tab").contains(action)) {
            // Console lines go straight to the command here, with no ServerCommandEvent, which a
            // Bukkit server fires first.
            dispatch(console, line.trim());
        } else if ("join".equals(action)) {
            join(parts[1]);
        } else if ("op".equals(action)) {
            operators.add(parts[1].toLowerCase());
        } else if ("tab".equals(action)) {
            CommandSender sender = "console".equals(parts[1]) ? console : player(parts[1]);
            String[] words = parts.length < 3 ? new String[] { "" } : parts[2].split(" ", -1);
            PluginCommand command = commands.get(words[0].toLowerCase());
            List<String> completions = sender == null || command == null ? List.of()
                    : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            out.println(("[tab] " + String.join(" ", completions)).trim());
        } else {
            ConsolePlayer player = player(parts[1]);
            if (player != null) {
                act(player, action, parts.length < 3 ? "" : parts[2]);
            }
        }
    }

    private void act(ConsolePlayer player, String action, String text) {
        if ("quit".equals(action)) {
            // Unlike a Bukkit server, the player leaves the online list before PlayerQuitEvent
            // fires, so isOnline and getOnlinePlayers already leave him out inside quit handlers.
            online.remove(player.getName().toLowerCase());
            pluginManager.callEvent(new PlayerQuitEvent(player));
        } else if ("move".equals(action)) {
            Event event = new PlayerMoveEvent(player);
            pluginManager.callEvent(event);
            out.println(player.getName() + (event.isCancelled() ? " was held" : " moved"));
        } else if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                dispatch(player, event.getMessage().substring(1));
            }
        } else {
            // This fires on the calling thread, whereas a Bukkit server fires chat from a player
            // off the main thread.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                out.println(player.getName() + ": " + event.getMessage());
            }
        }
    }

    private void join(String name) {
        if (online.containsKey(name.toLowerCase())) {
            out.println(name + " is already online");
            return;
        }
        ConsolePlayer player = new ConsolePlayer(name);
        online.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private ConsolePlayer player(String name) {
        ConsolePlayer player = online.get(name.toLowerCase());
        if (player == null) {
            out.println(name + " is not online");
        }
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        ConsolePlayer player = online.get(name.toLowerCase());
        return player != null ? player : new ConsolePlayer(name);
    }

    /** A player typed at the console, connected from this machine. */
    private class ConsolePlayer implements Player {

        private final String name;
        private final UUID uuid;

        ConsolePlayer(String name) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean isOnline() {
            return online.get(name.toLowerCase()) == this;
        }

        @Override
        public Player getPlayer() {
            return isOnline() ? this : null;
        }

        @Override
        public InetSocketAddress getAddress() {
            // This gives a fixed loopback address and port, whereas a Bukkit server gives the
            // address the player connected from.
            return new InetSocketAddress("127.0.0.1", 25565);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only operators hold any permission here, whereas Bukkit also grants a non-operator
            // every permission whose default is true.
            return operators.contains(name.toLowerCase());
        }

        @Override
        public void kickPlayer(String reason) {
            out.println(name + " was kicked: " + reason);
            // No PlayerKickEvent fires here, whereas Bukkit fires one, which handlers may cancel,
            // before the player quits.
            act(this, "quit", "");
        }
    }
}
