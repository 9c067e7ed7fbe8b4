// Stand-in for the Minecraft server's chat component and its JSON serializer.
package net.minecraft.server.v1_8_R3;

import com.google.gson.JsonParser;

public interface IChatBaseComponent {
    String c();

    class ChatSerializer {
        public static IChatBaseComponent a(String json) {
            return new ChatComponent(JsonParser.parseString(json));
        }
    }
}
