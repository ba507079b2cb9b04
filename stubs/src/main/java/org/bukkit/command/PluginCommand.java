// Stand-in for a plugin's Bukkit command: the executor it hands a command line to.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Stays null until set, unlike Bukkit, which falls back to the owning plugin.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }
}
