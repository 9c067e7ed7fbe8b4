// Stand-in for the Minecraft server's console: loads the jars in plugins/ and runs the commands read from standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

public class Main {
    public static void main(String[] args) throws Exception {
        File pluginsDir = new File("plugins");
        CraftServer server = new CraftServer(pluginsDir);
        server.start(Arrays.asList(pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"))));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
            if (line.startsWith("join ")) {
                server.join(line.substring(5));
            } else if (line.startsWith("quit ")) {
                server.quit(line.substring(5));
            } else if (line.equals("reload")) {
                server.reload();
            } else {
                // Any other line goes out as chat to each player, whereas a real server console
                // runs such input as a command.
                server.chat(line).forEach((name, packet) -> System.out.println(name + " <- " + (packet == null ? "nothing arrived" : packet)));
            }
        }
        server.stop();
    }
}
