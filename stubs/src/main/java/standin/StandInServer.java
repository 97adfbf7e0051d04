// Stand-in for a Minecraft server: loads the plug-in named by plugin.yml and plays its jobs from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ScoreboardManager {

    final PrintStream out;
    private final File directory;
    private final Map<String, Plugin> installed = new HashMap<>();
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public void sendMessage(String message) {
            out.println("console> " + message);
        }

        // The console holds every permission.
        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    private record Handler(Listener listener, Method method) {
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Runnable runnable, long period, long nextTick) {
            this.runnable = runnable;
            this.period = period;
            this.nextTick = nextTick;
        }
    }

    /**
     * Usage: [SERVER_DIR] [PLUGIN_NAME...]. The further names are plug-ins reported as installed.
     */
    public static void main(String[] args) throws Exception {
        // One line a log record, named by its plug-in, as a server's console shows them.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        File directory = new File(args.length > 0 ? args[0] : "server");
        String[] installed = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
        StandInServer server = new StandInServer(directory, System.out, installed);
        server.enable();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.disable();
    }

    public StandInServer(File directory, PrintStream out, String... installedPlugins) {
        this.directory = directory;
        this.out = out;
        for (String name : installedPlugins) {
            installed.put(name, new Plugin() {
            });
        }
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class, declares its commands and
     * permissions, and enables it.
     */
    @SuppressWarnings("unchecked")
    public void enable() throws Exception {
        Bukkit.setServer(this);
        PlaceholderAPI.VALUES.clear();

        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, ?> declared = (Map<String, ?>) description.getOrDefault("commands", Map.of());
        for (String command : declared.keySet()) {
            commands.put(command, new PluginCommand());
        }
        Map<String, Map<String, ?>> permissions =
                (Map<String, Map<String, ?>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, permission) ->
                permissionDefaults.put(name, String.valueOf(permission.get("default"))));

        String name = String.valueOf(description.get("name"));
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(directory, "plugins/" + name), commands);
        plugin.onEnable();
    }

    /**
     * The plug-in's tasks stop with it.
     */
    public void disable() {
        plugin.onDisable();
        // Listeners stay in handlers here, unlike Bukkit, which unregisters a disabled plug-in's
        // listeners.
        tasks.clear();
    }

    /**
     * Runs one console line; blank lines and # lines are skipped.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            command(words[0], words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                StandInPlayer player = new StandInPlayer(this, words[1], world(words.length > 2 ? words[2] : "world"));
                players.put(player.getName(), player);
                callEvent(new PlayerJoinEvent(player));
            }
            case "world" -> {
                StandInPlayer player = player(words[1]);
                player.world = world(words[2]);
                callEvent(new PlayerChangedWorldEvent(player));
            }
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1]);
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "board" -> printBoard(player(words[1]));
            case "set" -> set(words[1], words[2], words[3]);
            case "papi" -> PlaceholderAPI.VALUES.put(words[1], line.trim().split("\\s+", 3)[2]);
            default -> out.println("Unknown line: " + line.trim());
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    // Worlds are made on first use.
    private StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, worldName -> new StandInWorld(this, worldName));
    }

    private void command(String senderName, String label, String[] args) {
        CommandSender sender = senderName.equals("console") ? console : player(senderName);
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, label, args);
        }
    }

    // A timer first runs delay ticks from now (the next tick for delay 0), then every period.
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextTick == currentTick) {
                    task.runnable.run();
                    task.nextTick += task.period;
                }
            }
        }
    }

    private void printBoard(StandInPlayer player) {
        StandInScoreboard.StandInObjective sidebar = null;
        for (StandInScoreboard.StandInObjective objective : ((StandInScoreboard) player.scoreboard).objectives.values()) {
            if (objective.slot == DisplaySlot.SIDEBAR) {
                sidebar = objective;
            }
        }
        if (sidebar == null) {
            out.println(player.getName() + " sidebar: none");
            return;
        }
        out.println(player.getName() + " sidebar: " + sidebar.displayName);
        sidebar.scores.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(entry -> out.println("  " + entry.getValue() + " " + entry.getKey()));
    }

    // Sets a player's field, else a world's, by its name in StandInPlayer or StandInWorld.
    private void set(String name, String fieldName, String text) {
        Object target = players.containsKey(name) ? players.get(name) : worlds.get(name);
        if (target == null) {
            throw new IllegalArgumentException("No player or world " + name);
        }
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            Class<?> type = field.getType();
            field.set(target, type == boolean.class ? Boolean.parseBoolean(text)
                    : type == int.class ? Integer.parseInt(text)
                    : type == long.class ? Long.parseLong(text)
                    : type == double.class ? Double.parseDouble(text)
                    : type == float.class ? Float.parseFloat(text)
                    : type == GameMode.class ? GameMode.valueOf(text.toUpperCase())
                    : text);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No field " + fieldName + " to set on " + name);
        }
    }

    // Undeclared permissions belong to ops only, and an op holds all.
    boolean hasPermission(boolean op, String permission) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        // Unlike Bukkit, an op passes even a permission whose default is false or not op, where
        // Bukkit denies such a permission to ops.
        return op || value.equals("true") || value.equals("not op");
    }

    private void callEvent(Event event) {
        // Handlers run in registration order and ignoreCancelled is not consulted, unlike Bukkit,
        // which orders handlers by EventPriority.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    // A handler's exception stops the remaining handlers and reaches the caller,
                    // unlike Bukkit, which logs it and goes on to the next handler.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method));
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return installed.get(name);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        // A negative period repeats every tick here, where Bukkit runs such a task once; a period
        // of 0 gives 1 tick in both.
        Task task = new Task(runnable, Math.max(period, 1), currentTick + Math.max(delay, 1));
        tasks.add(task);
        return task;
    }

    @Override
    public Scoreboard getNewScoreboard() {
        return new StandInScoreboard();
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.0 (stand-in)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20, where a Bukkit server reports its configured player limit.
        return 20;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return this;
    }

}
