// Stand-in for the Minecraft server's outgoing chat packet; its text form is the component's JSON.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat {
    private IChatBaseComponent a;

    public PacketPlayOutChat(IChatBaseComponent a) {
        this.a = a;
    }

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}
