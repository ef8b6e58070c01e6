// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.command;

import java.util.function.Consumer;

public final class PluginCommand extends Command {

    private final Consumer<CommandExecutor> executorSink;
    private final Consumer<TabCompleter> completerSink;

    /** Not in the API: the stand-in server hands in where the executor and tab completer go. */
    public PluginCommand(Consumer<CommandExecutor> executorSink, Consumer<TabCompleter> completerSink) {
        this.executorSink = executorSink;
        this.completerSink = completerSink;
    }

    public void setExecutor(CommandExecutor executor) {
        executorSink.accept(executor);
    }

    public void setTabCompleter(TabCompleter completer) {
        completerSink.accept(completer);
    }
}
