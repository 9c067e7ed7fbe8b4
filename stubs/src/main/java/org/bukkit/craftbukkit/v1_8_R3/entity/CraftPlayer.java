// Stand-in for the server's player: an online player with its own connection.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
    private final String name;
    private final EntityPlayer handle = new EntityPlayer();

    public CraftPlayer(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public EntityPlayer getHandle() {
        return handle;
    }
}
