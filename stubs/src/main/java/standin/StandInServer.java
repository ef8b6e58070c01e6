// Stand-in for a Minecraft server (see README): no world, no network, no rendering. It loads the
// plug-in from plugin.yml, keeps players and their inventories, hands events to the listeners, runs
// commands and main-thread tasks, and, as the console, plays the players from typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    static {
        // CompletableFuture uses the common pool only when its parallelism is above 1; on a two-core
        // machine it would start a thread per task, and settling could not see that work.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
    }

    private record Registration(EventPriority priority, Listener listener, Method method) {
    }

    private final File folder;
    private final boolean echo;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Map<UUID, StandInPlayer> known = new ConcurrentHashMap<>();
    private final Map<UUID, StandInPlayer> online = new ConcurrentHashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final Queue<Runnable> mainThreadTasks = new ConcurrentLinkedQueue<>();
    private final Map<String, String> labels = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, CommandExecutor> executors = new HashMap<>();
    private final Map<String, TabCompleter> completers = new HashMap<>();
    private final CommandSender console = message -> print("[console] " + message);
    private final Logger logger = Logger.getAnonymousLogger();
    private File pluginFolder;
    private JavaPlugin plugin;

    /** A server whose folder holds plugins/; echo prints each output line as well as keeping it. */
    public StandInServer(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
    }

    /** The console: java -jar bukkit-standin-server.jar PLUGIN.jar, then one action a line. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("."), true);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.run(line);
        }
        server.stop();
    }

    /** Reads plugin.yml through the loader, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        pluginFolder = new File(folder, "plugins/" + name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> {
            commands.put(command, new PluginCommand(e -> executors.put(command, e), t -> completers.put(command, t)));
            labels.put(command, command);
            Object aliases = properties == null ? null : properties.get("aliases");
            if (aliases instanceof List<?> list) list.forEach(alias -> labels.put(alias.toString(), command));
            else if (aliases != null) labels.put(aliases.toString(), command);
        });
        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        settle();
    }

    /** Disables the plug-in. */
    public void stop() {
        settle();
        plugin.onDisable();
    }

    /** Plays one console line (see README); a line that cannot be played prints why. */
    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> {
                    StandInPlayer player = player(words[1]);
                    player.closeInventory();
                    // No quit event is fired, unlike on a running server.
                    online.remove(player.getUniqueId());
                }
                case "give" -> player(words[1]).getInventory().addItem(new ItemStack(material(words[2]), Integer.parseInt(words[3])));
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
                case "tab" -> tab(player(words[1]), line.substring(line.indexOf('/') + 1));
                case "inv" -> ((StandInInventory) player(words[1]).getInventory()).print(this);
                default -> {
                    if (!words[0].endsWith(":")) throw new IllegalArgumentException("unknown line: " + line);
                    String text = line.substring(words[0].length()).trim();
                    String name = words[0].substring(0, words[0].length() - 1);
                    if (name.equals("console")) dispatch(console, text.substring(1));
                    else if (text.startsWith("/")) dispatch(player(name), text.substring(1));
                    else chat(player(name), text);
                }
            }
        } catch (RuntimeException e) {
            print("[Server] " + e.getMessage());
        }
        settle();
    }

    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = known.computeIfAbsent(id, key -> new StandInPlayer(this, name, id));
        online.put(id, player);
        callEvent(new PlayerJoinEvent(player));
    }

    /** Chat is handed to the listeners off the main thread; what none cancelled reaches everyone. */
    private void chat(StandInPlayer player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        CompletableFuture.runAsync(() -> callEvent(event), task -> new Thread(task).start()).join();
        if (!event.isCancelled()) print("<" + player.getName() + "> " + text);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String command = labels.get(words[0].toLowerCase());
        // A declared command whose executor was never set is reported unknown, where Bukkit would
        // run the plug-in's own onCommand.
        if (command == null || !executors.containsKey(command)) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // The executor's result is ignored, where Bukkit sends the command's usage message when it
        // returns false.
        executors.get(command).onCommand(sender, commands.get(command), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the argument after the ones given. */
    private void tab(StandInPlayer player, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length + 1);
        args[args.length - 1] = "";
        String command = labels.get(words[0].toLowerCase());
        // With no completer set nothing is offered, where Bukkit would try the executor as a
        // completer and then fall back to online player names.
        List<String> completions = command == null || !completers.containsKey(command) ? List.of()
                : completers.get(command).onTabComplete(player, commands.get(command), words[0], args);
        print("[" + player.getName() + "] tab: " + String.join(", ", completions));
    }

    /** A slot past the screen's size is a slot of the player's own inventory below it. */
    private void click(StandInPlayer player, int slot) {
        StandInInventory screen = player.getOpenScreen();
        if (screen == null) throw new IllegalArgumentException(player.getName() + " has no screen open");
        boolean top = slot < screen.getSize();
        // Only the event is fired: no item moves whether or not a handler cancels it, unlike a
        // click on a running server.
        callEvent(new InventoryClickEvent(screen, player, top ? screen : player.getInventory(), top ? slot : slot - screen.getSize()));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material: " + name);
        return material;
    }

    /** An online player by name. */
    public StandInPlayer player(String name) {
        for (StandInPlayer player : online.values()) {
            if (player.getName().equals(name)) return player;
        }
        throw new IllegalArgumentException(name + " is not online");
    }

    /** Hands the event to each handler that takes it, in priority order. */
    public <T extends Event> T callEvent(T event) {
        for (Registration handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                print("[Server] Could not pass " + event.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace();
            }
        }
        return event;
    }

    /**
     * Waits until the plug-in's asynchronous work in the common pool is quiet, runs the queued
     * main-thread tasks, and repeats until both are idle.
     */
    public void settle() {
        ForkJoinPool pool = ForkJoinPool.commonPool();
        do {
            pool.awaitQuiescence(30, TimeUnit.SECONDS);
            Runnable task;
            while ((task = mainThreadTasks.poll()) != null) task.run();
        } while (!pool.isQuiescent() || !mainThreadTasks.isEmpty());
    }

    /** Every line printed so far, colour codes removed. */
    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    void print(String line) {
        line = line.replaceAll("\u00a7.", "");
        output.add(line);
        if (echo) System.out.println(line);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            // Only public methods reach this check, where Bukkit also registers the listener
            // class's own non-public handlers, and any one-parameter method is taken without
            // checking that it takes an event.
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Registration(annotation.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Registration::priority));
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // The task runs only when settle drains the queue, at the end of load or of a console
        // line, not on a later tick.
        mainThreadTasks.add(task);
        return new BukkitTask() {
        };
    }

    public StandInPlayer getOnlinePlayer(UUID id) {
        return online.get(id);
    }

    /** Anyone seen since the start; a stranger has no name. */
    public OfflinePlayer getKnownPlayer(UUID id) {
        StandInPlayer player = known.get(id);
        return player != null ? player : new StandInPlayer(this, null, id);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public File getPluginFolder() {
        return pluginFolder;
    }

    public Logger getPluginLogger() {
        return logger;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
