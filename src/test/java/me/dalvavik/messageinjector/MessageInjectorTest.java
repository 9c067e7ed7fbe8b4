/*
 * Loads the plug-in compiled into target/classes into a CraftServer whose plugins folder is a
 * fresh temporary folder, joins a player and checks what reaches that player's channel when chat
 * is sent. Each test may first write RULES as the plug-in's config.yml. Standard output is
 * captured from setUp until tearDown, so the plug-in's console messages can be compared.
 */
package me.dalvavik.messageinjector;

import static org.junit.Assert.*;

import io.netty.channel.ChannelPipeline;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageInjectorTest {
    /**
     * Four rule sections keyed a, b, c in order. Exact rules a and b match the same text in
     * different case, and a Troca of '' marks a message that is expected to vanish.
     */
    private static final String RULES = String.join("\n",
            "Mensagens:",
            "  a: {Mensagem: Ola, Troca: '&aOla &lmundo'}",
            "  b: {Mensagem: OLA, Troca: outra}",
            "  c: {Mensagem: some, Troca: ''}",
            "Mensagens_RegEx:",
            "  a: {Mensagem: 'Vida:(?: (.*))?', Troca: 'Tens $1'}",
            "  b: {Mensagem: 'Sai (.*)', Troca: ''}",
            "  c: {Mensagem: '(.)(.)(.)(.)(.)(.)(.)(.)(.)(.)!', Troca: '$10$1'}",
            "Mensagens_SendRaw:",
            "  a: {Mensagem: raw, Troca: '{\"text\":\"&cRaw\"}'}",
            "Mensagens_RegEx_SendRaw:",
            "  a: {Mensagem: 'rr(?: (\\w+))?', Troca: '{\"text\":\"$1!\"}'}");
    /**
     * What JSONMessage builds from '&aOla &lmundo': &a starts a green run "Ola ", and &l adds bold
     * to that green style for "mundo".
     */
    private static final String OLA_MUNDO = "[\"\",{\"color\":\"green\",\"text\":\"Ola \"},{\"color\":\"green\",\"bold\":true,\"text\":\"mundo\"}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects everything printed during a test; systemOut keeps the real stream so it can be put
     * back.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final PrintStream systemOut = System.out;
    private CraftServer server;

    @Before
    public void setUp() {
        System.setOut(new PrintStream(console, true));
        server = new CraftServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(systemOut);
    }

    private void start(String config) throws Exception {
        // With no config, the data folder is left empty, so the plug-in has to save its default
        // config.yml there.
        if (config != null) {
            // JavaPlugin.load names the data folder after the name in plugin.yml, which these
            // tests expect to be FMessageInjector.
            File dataFolder = folder.newFolder("FMessageInjector");
            Files.write(new File(dataFolder, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        server.start(Collections.singletonList(new File("target/classes")));
    }

    private void startAndJoin() throws Exception {
        start(RULES);
        server.join("Steve");
    }

    private String chat(String text) {
        // Gives "null" when no packet reached Steve; otherwise it gives the received object's
        // text, which for a chat packet is its JSON.
        return String.valueOf(server.chat(text).get("Steve"));
    }

    @Test
    public void enableSavesDefaultConfigAndReadsItsRules() throws Exception {
        start(null);
        server.join("Steve");
        assertTrue(new File(folder.getRoot(), "FMessageInjector/config.yml").isFile());
        assertEquals(String.format("[FMessageInjector] Ativando plugin...%n[FMessageInjector] Plugin ativado%n"), console.toString());
        assertEquals("[\"\",{\"color\":\"red\",\"text\":\"Comando desconhecido.\"}]", chat("Unknown command. Type \"/help\" for help."));
    }

    @Test
    public void joinAddsHandlerBeforePacketHandler() throws Exception {
        startAndJoin();
        List<String> names = server.channel("Steve").pipeline().names();
        // NetworkManager adds packet_handler, and the plug-in's handler, named after the player,
        // must sit just before it.
        assertEquals("Steve", names.get(names.indexOf("packet_handler") - 1));
    }

    @Test
    public void exactRuleIgnoresCaseAndFirstWins() throws Exception {
        startAndJoin();
        // When case is ignored, "oLA" matches both a and b; a's replacement is the one expected.
        assertEquals(OLA_MUNDO, chat("oLA"));
    }

    @Test
    public void regexRuleFillsEscapedGroups() throws Exception {
        startAndJoin();
        // The chat is Vida: "a\b". Group 1 holds the quotes and the backslash, and both must come
        // out escaped in the JSON text.
        assertEquals("[\"\",{\"text\":\"Tens \\\"a\\\\b\\\"\"}]", chat("Vida: \"a\\b\""));
        assertEquals("[\"\",{\"text\":\"Tens \"}]", chat("Vida:"));
    }

    @Test
    public void regexRuleFillsTenthGroupBeforeFirst() throws Exception {
        startAndJoin();
        // Ten one-letter groups on "abcdefghij!" give $10 = j and $1 = a. The result "ja" shows
        // that $10 is read as group ten, not as group 1 followed by 0.
        assertEquals("[\"\",{\"text\":\"ja\"}]", chat("abcdefghij!"));
    }

    @Test
    public void rawRulesSendTheirJsonWithSectionSigns() throws Exception {
        startAndJoin();
        // Raw rules are expected to send their Troca as written rather than as a JSONMessage
        // array, with & turned into §.
        assertEquals("{\"text\":\"§cRaw\"}", chat("RAW"));
        assertEquals("{\"text\":\"abc!\"}", chat("rr abc"));
        assertEquals("{\"text\":\"!\"}", chat("rr"));
    }

    @Test
    public void emptyTrocaDropsTheMessage() throws Exception {
        startAndJoin();
        assertNull(server.chat("SOME").get("Steve"));
        assertNull(server.chat("Sai daqui").get("Steve"));
    }

    @Test
    public void unmatchedAndNonChatPacketsPassUnchanged() throws Exception {
        startAndJoin();
        assertEquals("{\"text\":\"nada\"}", chat("nada"));
        Object packet = new Object();
        server.getOnlinePlayers().iterator().next().getHandle().playerConnection.sendPacket(packet);
        assertSame(packet, server.channel("Steve").readOutbound());
    }

    @Test
    public void quitRemovesHandler() throws Exception {
        startAndJoin();
        // The pipeline is kept before quit, because quit removes Steve from the player map and
        // channel("Steve") would then fail.
        ChannelPipeline pipeline = server.channel("Steve").pipeline();
        server.quit("Steve");
        assertFalse(pipeline.names().contains("Steve"));
    }

    @Test
    public void reloadInjectsPlayersAlreadyOnline() throws Exception {
        startAndJoin();
        // reload disables and re-enables the plug-in without a new join, so the rules work only if
        // enabling also injects players already online.
        server.reload();
        assertEquals(OLA_MUNDO, chat("ola"));
    }

    @Test
    public void disableRemovesHandlersAndListeners() throws Exception {
        startAndJoin();
        console.reset();
        server.stop();
        assertEquals(String.format("[FMessageInjector] Desativando plugin...%n[FMessageInjector] Plugin desativado%n"), console.toString());
        assertFalse(server.channel("Steve").pipeline().names().contains("Steve"));
        assertEquals("{\"text\":\"ola\"}", chat("ola"));
        server.join("Alex");
        assertFalse(server.channel("Alex").pipeline().names().contains("Alex"));
    }
}
