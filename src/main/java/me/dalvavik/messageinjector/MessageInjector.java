/*
 * Rewrites outgoing chat packets for each player by adding a Netty handler before the
 * "packet_handler" entry of that player's channel pipeline. onEnable builds two rule maps from the
 * config, one for exact text and one for regex, with each replacement turned into a JSON string,
 * and then injects every player already online. Join and quit events add and remove the handler,
 * and onDisable removes it from all online players. For each chat packet the handler tries four
 * rule groups in order: exact, regex, raw exact, then raw regex. The first match replaces the
 * packet's "a" field. Handlers are keyed by player name, so a name must be injected before it can
 * be uninjected.
 */
package me.dalvavik.messageinjector;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dalvavik.messageinjector.json.JSONMessage;
import me.dalvavik.messageinjector.reflection.Reflection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageInjector extends JavaPlugin implements Listener {

    private Reflection reflection;
    /**
     * Exact rules: each key is compared case-insensitively to the chat text, and each value is the
     * replacement already serialized as JSON. Insertion order follows the config, so the earliest
     * matching entry wins.
     */
    private LinkedHashMap<String, String> mensagens;
    /**
     * Regex rules: each key must match the whole chat text, because String.matches is used, and
     * each value is JSON that may hold $n group placeholders.
     */
    private LinkedHashMap<String, String> mensagens_reg;

    @Override
    public void onEnable() {
        ConsoleCommandSender sender = this.getServer().getConsoleSender();
        sender.sendMessage("[FMessageInjector] Ativando plugin...");
        // Writes the bundled config to the data folder only if no file is there yet, so the
        // sections read below exist on the first run.
        saveDefaultConfig();
        try {
            reflection = new Reflection();
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | NoSuchFieldException ex) {
            ex.printStackTrace();
            sender.sendMessage("[FMessageInjector] Nao foi possivel ativar o plugin!");
            this.getServer().getPluginManager().disablePlugin(this);
            // Returning here leaves reflection null and skips injection, which onDisable relies
            // on.
            return;
        }
        mensagens = new LinkedHashMap<>();
        mensagens_reg = new LinkedHashMap<>();
        // Each child section gives a Mensagem (the text to match) and a Troca (the replacement).
        // Two sections with the same Mensagem leave only the later Troca in the map.
        for (String s : this.getConfig().getConfigurationSection("Mensagens").getKeys(false)) {
            mensagens.put(this.getConfig().getString("Mensagens." + s + ".Mensagem"), new JSONMessage().parseToJSON(this.getConfig().getString("Mensagens." + s + ".Troca")).toString());
        }
        for (String s : this.getConfig().getConfigurationSection("Mensagens_RegEx").getKeys(false)) {
            mensagens_reg.put(this.getConfig().getString("Mensagens_RegEx." + s + ".Mensagem"), new JSONMessage().parseToJSON(this.getConfig().getString("Mensagens_RegEx." + s + ".Troca")).toString());
        }
        this.getServer().getPluginManager().registerEvents(this, this);
        // Players who are already online, for example after a reload, fire no join event, so they
        // are injected here.
        this.getServer().getOnlinePlayers().forEach(player -> injectPlayer(player));
        sender.sendMessage("[FMessageInjector] Plugin ativado");
    }

    @Override
    public void onDisable() {
        ConsoleCommandSender sender = this.getServer().getConsoleSender();
        sender.sendMessage("[FMessageInjector] Desativando plugin...");
        // Players were never injected when the Reflection setup failed in onEnable.
        if (reflection != null) {
            this.getServer().getOnlinePlayers().forEach(player -> uninjectPlayer(player));
        }
        HandlerList.unregisterAll(this);
        sender.sendMessage("[FMessageInjector] Plugin desativado");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void packetInjector(PlayerJoinEvent e) {
        injectPlayer(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void packetUninjector(PlayerQuitEvent e) {
        uninjectPlayer(e.getPlayer());
    }

    public void injectPlayer(Player p) {
        ((Channel) reflection.getChannel(p)).pipeline().addBefore("packet_handler", p.getName(), new ChannelDuplexHandler() {
            @Override
            public void write(ChannelHandlerContext context, Object packet, ChannelPromise promise) throws Exception {
                // The class must be exactly equal, so any other packet class, subclasses included,
                // passes through untouched.
                if (packet.getClass().equals(reflection.getPacketPlayOutChat())) {
                    try {
                        // tem means message now holds replacement JSON. raw means a raw exact rule
                        // replaced ichatbasecomponent. Both flags stop the later rule groups from
                        // running.
                        boolean tem = false;
                        boolean raw = false;
                        Object ichatbasecomponent = reflection.getField(packet, "a");
                        String message = reflection.getIChatBaseComponentString(ichatbasecomponent);
                        for (Map.Entry<String, String> rule : mensagens.entrySet()) {
                            if (rule.getKey().equalsIgnoreCase(message)) {
                                // An empty replacement drops the packet entirely
                                if (rule.getValue().equals("[\"\"]")) {
                                    // Completing the promise without calling super.write drops the
                                    // packet, while the caller still sees a successful write.
                                    promise.setSuccess();
                                    return;
                                }
                                message = rule.getValue();
                                tem = true;
                                break;
                            }
                        }
                        if (!tem) {
                            for (Map.Entry<String, String> rule : mensagens_reg.entrySet()) {
                                if (message.matches(rule.getKey())) {
                                    if (rule.getValue().equals("[\"\"]")) {
                                        promise.setSuccess();
                                        return;
                                    }
                                    // String.matches only returns a boolean, so a Matcher has to
                                    // run matches() itself before group() can be read.
                                    Matcher matcher = Pattern.compile(rule.getKey()).matcher(message);
                                    matcher.matches();
                                    message = rule.getValue();
                                    // Groups are substituted from the highest down to $1, so with
                                    // ten or more groups "$10" is filled before the "$1" pass.
                                    for (int i = matcher.groupCount(); i >= 1; i--) {
                                        // Each group is JSON-escaped because it lands inside a
                                        // JSON string, and a group that took no part in the match
                                        // becomes empty. Example: the pattern "(\w+) joined" on
                                        // "Bob joined" puts Bob in place of $1.
                                        message = message.replace("$" + i, escapeJson(Objects.toString(matcher.group(i), "")));
                                    }
                                    tem = true;
                                    break;
                                }
                            }
                        }
                        if (!tem) {
                            for (String rule : getConfig().getConfigurationSection("Mensagens_SendRaw").getKeys(false)) {
                                if (message.equalsIgnoreCase(getConfig().getString("Mensagens_SendRaw." + rule + ".Mensagem"))) {
                                    // Ampersands become section-sign color codes. This text goes
                                    // straight to getIChatBaseComponentFromString without passing
                                    // through JSONMessage.
                                    String troca = getConfig().getString("Mensagens_SendRaw." + rule + ".Troca").replace("&", "§");
                                    ichatbasecomponent = reflection.getIChatBaseComponentFromString(troca);
                                    raw = true;
                                    break;
                                }
                            }
                        }
                        if (!tem && !raw) {
                            for (String rule : getConfig().getConfigurationSection("Mensagens_RegEx_SendRaw").getKeys(false)) {
                                // This group is reached only when none of the earlier groups
                                // matched, and each rule's pattern is read from the config again
                                // for every packet.
                                if (message.matches(getConfig().getString("Mensagens_RegEx_SendRaw." + rule + ".Mensagem"))) {
                                    Matcher matcher = Pattern.compile(getConfig().getString("Mensagens_RegEx_SendRaw." + rule + ".Mensagem")).matcher(message);
                                    matcher.matches();
                                    String troca = getConfig().getString("Mensagens_RegEx_SendRaw." + rule + ".Troca").replace("&", "§");
                                    for (int i = matcher.groupCount(); i >= 1; i--) {
                                        troca = troca.replace("$" + i, escapeJson(Objects.toString(matcher.group(i), "")));
                                    }
                                    ichatbasecomponent = reflection.getIChatBaseComponentFromString(troca);
                                    // As the last group, it sets no flag and only swaps the
                                    // component that is written back below.
                                    break;
                                }
                            }
                        }
                        // When tem is set, the packet gets a component built from the JSON string.
                        // Otherwise it gets ichatbasecomponent, which is either the original
                        // component or a raw replacement.
                        reflection.setField(packet, "a", tem ? reflection.getIChatBaseComponentFromString(message) : ichatbasecomponent);
                    } catch (Exception ex) {
                        // The field is set as the last step, so a failure anywhere above leaves
                        // the packet unchanged, and it is still sent below.
                        ex.printStackTrace();
                    }
                }
                super.write(context, packet, promise);
            }
        });
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void uninjectPlayer(Player p) {
        Channel channel = (Channel) reflection.getChannel(p);
        // The removal runs on the channel's own event loop. Returning null makes the lambda a
        // Callable.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove(p.getName());
            return null;
        });
    }

}
