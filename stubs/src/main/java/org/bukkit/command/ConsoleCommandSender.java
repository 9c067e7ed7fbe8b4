// Stand-in for the Bukkit API's console: a message sent to it is printed.
package org.bukkit.command;

public interface ConsoleCommandSender {
    void sendMessage(String message);
}
