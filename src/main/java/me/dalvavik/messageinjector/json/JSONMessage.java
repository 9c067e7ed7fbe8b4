package me.dalvavik.messageinjector.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Turns text with & colour and format codes into chat JSON: an array that starts with "" and
 * holds one object for each run of text that shares its style.
 */
public class JSONMessage {
    // & codes in the order of COLORS followed by FORMATS, then r for reset
    private static final String CODES = "0123456789abcdefklmnor";
    /**
     * A & followed by a letter outside CODES, or one that ends the text, gives -1 and stays
     * literal. Case is ignored, so &O is italic.
     */
    private static final String[] COLORS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
            "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};
    private static final String[] FORMATS = {"obfuscated", "bold", "strikethrough", "underlined", "italic"};

    public JsonArray parseToJSON(String text) {
        JsonArray json = new JsonArray();
        json.add("");
        JsonObject style = new JsonObject();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int code = text.charAt(i) == '&' && i + 1 < text.length() ? CODES.indexOf(Character.toLowerCase(text.charAt(i + 1))) : -1;
            if (code < 0) {
                run.append(text.charAt(i));
                continue;
            }
            // Flush the text so far with the style it had before this code.
            addRun(json, style, run);
            i++;
            if (code < COLORS.length) {
                // a colour clears the formats before it
                style = new JsonObject();
                style.addProperty("color", COLORS[code]);
            } else if (code < COLORS.length + FORMATS.length) {
                style.addProperty(FORMATS[code - COLORS.length], true);
            } else {
                style = new JsonObject();
            }
        }
        addRun(json, style, run);
        return json;
    }

    private static void addRun(JsonArray json, JsonObject style, StringBuilder run) {
        if (run.length() > 0) {
            // Copied because format codes change style in place, so sharing it would restyle parts
            // already added.
            JsonObject part = style.deepCopy();
            part.addProperty("text", run.toString());
            json.add(part);
            run.setLength(0);
        }
    }
}
