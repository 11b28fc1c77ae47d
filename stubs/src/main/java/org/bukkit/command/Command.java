// Stand-in for a Bukkit plug-in command.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

    private final String name;
    private final String permission;
    private String permissionMessage;
    private JavaPlugin executor;

    public Command(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(JavaPlugin executor) {
        this.executor = executor;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            // A null message is sent as is; Bukkit sends its own refusal text instead.
            sender.sendMessage(permissionMessage);
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }
}
