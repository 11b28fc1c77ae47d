// Stand-in for a Bukkit player: all permissions if op.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private String displayName;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return () -> "world";
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Non-ops lack every permission here, even those Bukkit grants by default.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
