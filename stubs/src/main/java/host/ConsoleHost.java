// Console host: stands in for the Minecraft server that loads the plugin. It reads plugin.yml from
// the classpath, creates and enables the main class, then takes console lines (see README.md).
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import com.sun.net.httpserver.HttpServer;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleHost {
    private final Server server;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            server.print(getName(), message);
        }
    };

    // Loads the plugin from plugins/ under the server folder and enables it
    public ConsoleHost(File serverFolder, boolean placeholderApi, PrintStream out) throws Exception {
        server = new Server(out);
        Bukkit.setServer(server);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        description.getPermissions().forEach((node, permission) ->
                server.getPermissionDefaults().put(node, Objects.toString(permission.get("default"), "op")));
        if (placeholderApi) {
            server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, serverFolder);
        server.getPluginManager().addPlugin(plugin);
        // As on a server, a plugin that throws while enabling is logged and disabled
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    // Runs one console line; false after "stop"
    public boolean line(String line) {
        int colon = line.indexOf(": ");
        Player speaker = colon > 0 ? player(line.substring(0, colon)) : null;
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
        } else if (speaker != null) {
            String text = line.substring(colon + 2);
            if (text.startsWith("/")) {
                dispatch(speaker, text.substring(1));
            } else {
                chat(speaker, text);
            }
        } else {
            String[] words = line.trim().split(" ");
            Player player = words.length > 1 ? player(words[1]) : null;
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 ? words[2] : "en_us");
                case "stop" -> {
                    server.getPluginManager().disablePlugin(plugin);
                    return false;
                }
                default -> {
                    if (player == null) {
                        console.sendMessage("Unknown line or player not online: " + line);
                    } else if (words[0].equals("quit")) {
                        // No PlayerQuitEvent is called here, unlike a Bukkit server, which fires
                        // one whenever a player leaves.
                        player.setOnline(false);
                        server.removePlayer(player);
                    } else if (words[0].equals("op")) {
                        player.setOp(true);
                    } else if (words[0].equals("perm") && words.length > 2) {
                        player.setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
                    } else if (words[0].equals("papi")) {
                        String text = line.trim().substring(("papi " + words[1]).length()).trim();
                        console.sendMessage(PlaceholderAPI.setPlaceholders(player, text));
                    } else {
                        console.sendMessage("Unknown line: " + line);
                    }
                }
            }
        }
        return true;
    }

    private Player player(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    // A player's UUID comes from the name, so it stays the same across joins and restarts
    private void join(String name, String locale) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(server, name, uuid, locale);
        server.addPlayer(player);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    private void chat(Player player, String message) {
        // The event is called on the host's one thread, whereas Bukkit fires player chat events
        // off the main server thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        server.getPluginManager().callEvent(event);
        for (Player receiver : server.getOnlinePlayers()) {
            // Every online player gets a fixed "<name> message" line, while Bukkit sends the
            // event's format to the event's recipients and sends nothing when the event is
            // cancelled.
            receiver.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage());
        }
    }

    // An executor that returns false gets the usage from plugin.yml sent back
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0].toLowerCase()) : null;
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    // Arguments: [server folder, default "run"] [--no-papi] [--translator PORT]
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        File serverFolder = new File("run");
        boolean placeholderApi = true;
        HttpServer translator = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-papi" -> placeholderApi = false;
                case "--translator" -> translator = TranslationStandIn.start(Integer.parseInt(args[++i]));
                default -> serverFolder = new File(args[i]);
            }
        }
        ConsoleHost host = new ConsoleHost(serverFolder, placeholderApi, System.out);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        // Console lines and 20 ticks a second, on this one thread
        long start = System.nanoTime();
        long ticks = 0;
        boolean running = true;
        while (running) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && !line.isBlank()) {
                try {
                    running = host.line(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            for (long due = (System.nanoTime() - start) / 50_000_000L; ticks < due; ticks++) {
                host.tick(1);
            }
        }
        if (translator != null) {
            translator.stop(0);
        }
    }
}
