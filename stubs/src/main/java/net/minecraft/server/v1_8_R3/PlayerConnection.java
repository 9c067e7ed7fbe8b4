// Stand-in for the Minecraft server's player connection: a packet sent to it goes to the player's channel.
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {
    public final NetworkManager networkManager = new NetworkManager();

    /**
     * Takes any object; the server's method takes only a Packet.
     */
    public void sendPacket(Object packet) {
        networkManager.channel.writeAndFlush(packet);
    }
}
