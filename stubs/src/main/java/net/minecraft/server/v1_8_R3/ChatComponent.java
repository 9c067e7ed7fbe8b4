// Stand-in for the Minecraft server's chat component: chat JSON held as a Gson tree.
package net.minecraft.server.v1_8_R3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChatComponent implements IChatBaseComponent {
    private final JsonElement json;

    ChatComponent(JsonElement json) {
        this.json = json;
    }

    @Override
    public String c() {
        return plainText(json);
    }

    private static String plainText(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        StringBuilder text = new StringBuilder();
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("text")) {
                text.append(plainText(object.get("text")));
            }
            if (object.has("extra")) {
                text.append(plainText(object.get("extra")));
            }
        } else if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(element -> text.append(plainText(element)));
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
