// Stand-in for the Minecraft server's network manager: its outbound queue is what the player's client receives.
package net.minecraft.server.v1_8_R3;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.embedded.EmbeddedChannel;

public class NetworkManager {
    public final EmbeddedChannel channel = new EmbeddedChannel();

    public NetworkManager() {
        channel.pipeline().addLast("packet_handler", new ChannelDuplexHandler());
    }
}
