// Stand-in Minecraft server: loads the plug-in of plugin.yml, runs typed console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

import org.yaml.snakeyaml.Yaml;

public class Server extends ServicesManager {

    static {
        // Unlike a real server, https requests never reach the network: each is answered from
        // resources.properties in the server folder, keyed by the URL query minus resource=.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                Properties latest = new Properties();
                try (InputStream in = new FileInputStream(new File(Bukkit.getServer().folder, "resources.properties"))) {
                    latest.load(in);
                }
                String version = latest.getProperty(url.getQuery().replace("resource=", ""));
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(version.getBytes());
                    }
                };
            }
        });
    }

    private final File folder;
    final Logger logger = new Logger("Minecraft", null) {
        @Override
        public void log(LogRecord record) {
            System.out.println("[" + record.getLevel() + "] " + record.getMessage());
        }
    };
    final PluginManager pluginManager;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> groups = new HashMap<>();
    private final Map<String, String> prefixes = new HashMap<>();
    private final Set<String> ops = new HashSet<>();

    public Server(File folder, String... plugins) {
        this.folder = folder;
        this.pluginManager = new PluginManager(Arrays.asList(plugins));
        // Vault registers these services itself; here they exist only when Permissions is listed,
        // and they answer from the groups and prefixes given by join lines.
        if (pluginManager.isPluginEnabled("Permissions")) {
            register(Permission.class, player -> groups.get(player.getName()));
            register(Chat.class, player -> prefixes.get(player.getName()));
        }
    }

    public static void main(String[] args) throws Exception {
        new Server(new File("."), args).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public void run(BufferedReader in) throws Exception {
        Bukkit.setServer(this);
        PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(getClass().getResourceAsStream("/plugin.yml")));
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, values) -> commands.put(name, new Command(name, values.get("permission"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getString("name")));
        plugin.onEnable();
        // Console script: join NAME [GROUP [PREFIX]], op NAME, or chat NAME TEXT, where TEXT
        // starting with / runs as that player's command. Any other line runs as a console command,
        // and stop or end of input disables the plug-in.
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String[] words = line.split(" ", 3);
            String name = words.length > 1 ? words[1] : "";
            Player player = new Player(name, ops.contains(name));
            if (words[0].equals("join")) {
                String[] vault = line.split(" ", 4);
                groups.put(name, vault.length > 2 ? vault[2] : "default");
                prefixes.put(name, vault.length > 3 ? vault[3] : "");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("op")) {
                ops.add(name);
            } else if (!words[0].equals("chat")) {
                dispatch(Bukkit.getConsoleSender(), line);
            } else if (words[2].startsWith("/")) {
                dispatch(player, words[2].substring(1));
            } else {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
                pluginManager.callEvent(event);
                System.out.println(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
            }
        }
        plugin.onDisable();
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }
}
