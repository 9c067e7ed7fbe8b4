/*
 * Checks that codes are read in either case, that a colour drops earlier formats and &r clears
 * them all, and that stray & signs stay as text.
 */
package me.dalvavik.messageinjector.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONMessageTest {
    private static String json(String troca) {
        return new JSONMessage().parseToJSON(troca).toString();
    }

    @Test
    public void codesStyleTheRunsThatFollow() {
        assertEquals("[\"\",{\"italic\":true,\"text\":\"a\"},{\"color\":\"red\",\"text\":\"b\"},{\"color\":\"red\",\"underlined\":true,\"text\":\"c\"},{\"text\":\"d\"}]",
                json("&Oa&cb&Nc&rd"));
        assertEquals("[\"\",{\"text\":\"a & b&z&\"}]", json("a & b&z&"));
        assertEquals("[\"\"]", json(""));
    }
}
