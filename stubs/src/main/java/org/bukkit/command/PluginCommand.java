// Stand-in for the Paper server API: a command of plugin.yml, with its aliases, executor and tab completer.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {

    private final List<String> aliases;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases) {
        super(name);
        this.aliases = aliases;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    // Without a tab completer the stand-in offers nothing.
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
