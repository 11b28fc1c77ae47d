/*
 * Formats player chat from config.yml templates, picking a per-group template through Vault when
 * Vault's chat and permission services were found, then filling PlaceholderAPI placeholders.
 * onEnable must run first: it registers the plugin as its own listener, stores the Vault services
 * in the shared permission and chat fields, sets the placeholders flag, writes the default config
 * if it is absent and wires the ucf command. onChat reads that state on each message. onEnable and
 * onJoin both use the nested UpdateChecker, which compares the installed version with a line
 * fetched from the Spigot API.
 */
package bg.me.mrivanplays;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class UltraChatFormat extends JavaPlugin implements Listener {

    /**
     * Turns '&'-prefixed codes into Minecraft colour codes. Templates pass through here after
     * their placeholders are substituted, so '&' codes typed inside a chat message are coloured
     * too.
     */
    private String format(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    // ----------------- VARIABLES -----------------

    private String prefix = format("&eUltraChatFormat &7>> ");
    private ConsoleCommandSender consoleSender = Bukkit.getConsoleSender();
    private PluginManager pm = Bukkit.getPluginManager();
    /**
     * Set only in onEnable, so setupPlaceholderAPI replaces nothing if PlaceholderAPI was not
     * enabled by then.
     */
    private boolean placeholders = false;
    /**
     * setupPermissions and setupChat fill these; if either stays null, onChat uses default-format
     * for every message.
     */
    private Permission permission = null;
    private Chat chat = null;

    // ----------------- VARIABLES -----------------


    // ----------------- SPIGOT ZONE -----------------

    public void onEnable() {
        // Registers this object as its own listener so that onJoin and onChat receive events.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Vault services are looked up only if Vault is enabled at this moment; a missing provider
        // leaves its field null.
        if (pm.isPluginEnabled("Vault")) {
            setupPermissions();
            setupChat();
            consoleSender.sendMessage(prefix + ChatColor.GREEN + "Vault found! Using for per-group chat-format");
        } else {
            consoleSender.sendMessage(prefix + ChatColor.RED + "[WARNING] Vault not found! Per-group chat-format cannot be used!");
        }
        if (pm.isPluginEnabled("PlaceholderAPI")) {
            new PlaceholderHook(this);
            placeholders = true;
            consoleSender.sendMessage(prefix + ChatColor.GREEN + "Hooked into PlaceholderAPI");
        } else {
            consoleSender.sendMessage(prefix + ChatColor.RED + "Cant hook into PlaceholderAPI: plugin doesnt exist, plugin is not enabled");
        }
        // Writes config.yml to the data folder before the first getConfig call below, so the
        // noperm-message and update-check reads load it from disk.
        registerConfig();
        getCommand("ucf").setExecutor(this);
        getCommand("ucf").setPermissionMessage(format(getConfig().getString("noperm-message")));
        consoleSender.sendMessage(prefix + ChatColor.WHITE + "Plugin enabled! v" + getDescription().getVersion());
        // The check runs on the enabling thread and blocks it for the network read; any failure,
        // including a null URL, is caught and logged as a warning.
        if (getConfig().getBoolean("update-check")) {
            consoleSender.sendMessage(prefix + ChatColor.WHITE + "Checking for updates...");
            try {
                // The number is used both in the API query and in the download link that
                // getResourceUrl builds.
                UpdateChecker updater = new UpdateChecker(this, 57929);
                if (updater.checkForUpdates()) {
                    consoleSender.sendMessage(prefix + format("&e---------< UltraChatFormat UpdateChecker >---------"));
                    consoleSender.sendMessage(prefix + format("&eA new version of UltraChatFormat is available!"));
                    consoleSender.sendMessage(prefix + format("&aIts recommended to download the newer version!"));
                    consoleSender.sendMessage(prefix + format("&aDownload it from here: " + updater.getResourceUrl()));
                    consoleSender.sendMessage(prefix + format("&e---------< UltraChatFormat UpdateChecker >---------"));
                } else {
                    consoleSender.sendMessage(prefix + ChatColor.GREEN + "No updates available! v" + getDescription().getVersion());
                }
            } catch (Exception e) {
                Bukkit.getLogger().warning(prefix + ChatColor.RED + "Could not proceed update-checking");
            }
        }
    }

    public void onDisable() {
        consoleSender.sendMessage(prefix + ChatColor.WHITE + "Plugin disabled!");
    }

    private void registerConfig() {
        File f = new File(getDataFolder(), File.separator + "config.yml");
        // saveResource with replace=false copies the bundled config.yml only when the file is
        // missing, so an edited file is kept.
        if (!(f.exists())) {
            saveResource("config.yml", false);
            consoleSender.sendMessage(prefix + ChatColor.WHITE + "Creating default configuration");
        } else {
            consoleSender.sendMessage(prefix + ChatColor.WHITE + "Configuration found, loading it");
        }
    }

    // -------------- SPIGOT ZONE DONE  --------------


    // ------------------- VAULT ZONE ------------------


    private boolean setupPermissions() {
        // Asks Bukkit's services manager for whichever plugin registered a Vault Permission
        // provider; no registration yields null.
        RegisteredServiceProvider<Permission> provider = getServer().getServicesManager().getRegistration(Permission.class);
        permission = provider == null ? null : provider.getProvider();
        return (permission != null);
    }

    private boolean setupChat() {
        RegisteredServiceProvider<Chat> provider = getServer().getServicesManager().getRegistration(Chat.class);
        chat = provider == null ? null : provider.getProvider();
        return (chat != null);
    }

    private Chat getChat() {
        return chat;
    }

    private Permission getPermissions() {
        return permission;
    }
    // ---------------- VAULT ZONE DONE ----------------


    // ---------------- EVENTS ----------------


    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        if (getConfig().getBoolean("update-check")) {
            // Runs on every join for players holding ucf.updatechecking, making a fresh blocking
            // request each time.
            if (p.hasPermission("ucf.updatechecking")) {
                try {
                    p.sendMessage(ChatColor.WHITE + "Checking for updates (UltraChatFormat)...");
                    UpdateChecker updater = new UpdateChecker(this, 57929);
                    if (updater.checkForUpdates()) {
                        p.sendMessage(ChatColor.YELLOW + "A new version of UltraChatFormat is available!");
                        p.sendMessage(ChatColor.GREEN + "Its recomended to download the newer version!");
                        p.sendMessage(ChatColor.GREEN + "Download it from here: " + updater.getResourceUrl());
                    } else {
                        p.sendMessage(ChatColor.GREEN + "No updates available! v" + getDescription().getVersion());
                    }
                } catch (Exception e1) {
                    Bukkit.getLogger().warning(prefix + ChatColor.RED + "Could not proceed update-checking");
                }
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // '%' is escaped because the result is used as a format string
        String msg = e.getMessage().replace("%", "%%");
        // Falls back to default-format when Vault is disabled now, or when either Vault service
        // was not found at enable time.
        if (!pm.isPluginEnabled("Vault") || chat == null || permission == null) {
            // The message is inserted before the other tokens are replaced, so a player typing
            // '%player%' in chat sees it turned into their name; the finished string becomes the
            // event format, with the message baked in.
            String format = format(getConfig().getString("default-format").replace("%message%", msg).replace("%player%", p.getName()).replace("%displayname%", p.getDisplayName()).replace("%world%", p.getWorld().getName()));
            if (pm.isPluginEnabled("PlaceholderAPI")) {
                format = setupPlaceholderAPI(p, format);
            }
            e.setFormat(format);
            return;
        }
        if (pm.isPluginEnabled("Vault")) {
            // The display name is rewritten on every chat message as the Vault prefix plus the
            // account name, and %displayname% below reads this new value.
            String playerPrefix = getChat().getPlayerPrefix(p);
            p.setDisplayName(format(playerPrefix + p.getName()));
            // The template is chosen by primary group: for example, group 'admin' reads
            // group-formats.admin, and a group without an entry falls back to default-format.
            String format = format(getConfig().getString("group-formats." + getPermissions().getPrimaryGroup(p), getConfig().getString("default-format"))
                    .replace("%message%", msg)
                    .replace("%player%", p.getName())
                    .replace("%displayname%", p.getDisplayName())
                    .replace("%world%", p.getWorld().getName())
            );
            if (pm.isPluginEnabled("PlaceholderAPI")) {
                format = setupPlaceholderAPI(p, format);
            }
            e.setFormat(format);
        }
    }

    public String setupPlaceholderAPI(Player p, String message) {
        // Replaces placeholders only when PlaceholderAPI was found at enable and the text contains
        // a placeholder pattern; otherwise it returns the input unchanged.
        if (this.placeholders && PlaceholderAPI.containsPlaceholders(message)) {
            message = PlaceholderAPI.setPlaceholders(p, message);
        }
        return message;
    }

    // ----------------- EVENTS DONE -----------------

    // ------------------ COMMANDS ------------------

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Returns true on every path, so Bukkit never prints the command usage; a sender lacking
        // ucf.reload, or giving anything other than one 'reload' argument, gets no reply.
        if (cmd.getName().equalsIgnoreCase("ucf")) {
            if (sender.hasPermission("ucf.reload")) {
                if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("reload")) {
                        // The no-permission message is set again from the reloaded config.
                        reloadConfig();
                        cmd.setPermissionMessage(format(getConfig().getString("noperm-message")));
                        sender.sendMessage(format("&aPlugin reloaded successfully!"));
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * An inner class, so its warning can use the outer prefix. Each instance holds one query URL,
     * and checkForUpdates makes a blocking HTTP read of the response.
     */
    class UpdateChecker {

        private int project;
        private URL checkURL;
        private String newVersion;
        private JavaPlugin plugin;

        public UpdateChecker(JavaPlugin plugin, int projectID) {
            this.plugin = plugin;
            this.project = projectID;
            // Starts as the installed version and is replaced by the fetched line.
            this.newVersion = plugin.getDescription().getVersion();
            try {
                this.checkURL = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + projectID);
            } catch (MalformedURLException e) {
                // On failure checkURL stays null, so a later checkForUpdates throws, and both
                // callers catch that and log it.
                Bukkit.getLogger().warning(prefix + "§4Could not connect to Spigot");
            }
        }

        public String getResourceUrl() {
            return "https://spigotmc.org/resources/" + project;
        }

        public boolean checkForUpdates() throws Exception {
            URLConnection con = this.checkURL.openConnection();
            // Only the first response line is read; an empty response gives null, which never
            // equals the installed version, so an update is reported.
            this.newVersion = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            // Any textual difference counts as an update: an installed '2.0' and a fetched '1.9'
            // still return true.
            return !this.plugin.getDescription().getVersion().equals(this.newVersion);
        }
    }
}
