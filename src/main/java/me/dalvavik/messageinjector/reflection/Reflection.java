/*
 * Resolves server-internal classes, methods and fields by reflection for the running server build,
 * then lets callers walk from a Bukkit player to its connection, network manager and channel, and
 * convert chat components to and from strings. All reflective handles are built in field
 * initializers, so construction fails with a checked exception if any name is missing. The player
 * and chat lookups catch reflection errors, print the stack trace and return null.
 */
package me.dalvavik.messageinjector.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Reflection {
	// dynamic bukkit version
	private final String VERSION = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	// api class's
	private final Class<?> CraftPlayer = Class.forName("org.bukkit.craftbukkit." + VERSION + ".entity.CraftPlayer");
	// nms.minecraft class's
	private final Class<?> EntityPlayer = Class.forName("net.minecraft.server." + VERSION + ".EntityPlayer");
	private final Class<?> PlayerConnection = Class.forName("net.minecraft.server." + VERSION + ".PlayerConnection");
	private final Class<?> NetworkManager = Class.forName("net.minecraft.server." + VERSION + ".NetworkManager");
	private final Class<?> PacketPlayOutChat = Class.forName("net.minecraft.server." + VERSION + ".PacketPlayOutChat");
	private final Class<?> IChatBaseComponent = Class.forName("net.minecraft.server." + VERSION + ".IChatBaseComponent");
	/**
	 * Takes the first nested class that the component type declares and uses it as the serializer.
	 */
	private final Class<?> ChatSerializer = IChatBaseComponent.getDeclaredClasses()[0];
	// nms.minecraft.methods
	private final Method getHandle = CraftPlayer.getDeclaredMethod("getHandle");
	private final Method chatToString = IChatBaseComponent.getDeclaredMethod("c");
	private final Method chatFromString = ChatSerializer.getDeclaredMethod("a", String.class);
	// nms.minecraft.fields
	private final Field playerConnection = EntityPlayer.getDeclaredField("playerConnection");
	private final Field networkManager = PlayerConnection.getDeclaredField("networkManager");
	private final Field channel = NetworkManager.getDeclaredField("channel");
	
	/**
	 * The body is empty; the throws clause exists because the field initializers run as part of
	 * this constructor.
	 */
	public Reflection() throws ClassNotFoundException, NoSuchMethodException, SecurityException, NoSuchFieldException {}
	
	public Class<?> getPacketPlayOutChat() {
		return PacketPlayOutChat;
	}
	
	// nms
	public Object getPlayerConnection(Player p) {
		Object connection = null;
		try {
			// getHandle turns the Bukkit player into the server entity, whose playerConnection
			// field is then read.
			connection = playerConnection.get(getHandle.invoke(p));
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return connection;
	}

	public Object getNetworkManager(Player p) {
		Object network = null;
		try {
			// Builds on getPlayerConnection, so a null connection from there is passed straight
			// into this field read.
			network = networkManager.get(getPlayerConnection(p));
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return network;
	}

	public Object getChannel(Player p) {
		Object pchannel = null;
		try {
			// Third step of the same chain: player, connection, network manager, channel.
			pchannel = channel.get(getNetworkManager(p));
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return pchannel;
	}

	public String getIChatBaseComponentString(Object ichatbasecomponent) {
		String s = null;
		try {
			s = (String) chatToString.invoke(ichatbasecomponent);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return s;
	}

	public Object getIChatBaseComponentFromString(String ichatbasecomponentstring) {
		Object obj = null;
		try {
			// Passes the serializer class as the receiver and parses the string into a component
			// object.
			obj = chatFromString.invoke(ChatSerializer, ichatbasecomponentstring);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// variable methods
	public void setField(Object obj, String field, Object value) {
		try {
			// Only fields declared directly on the object's runtime class are found; inherited
			// fields raise NoSuchFieldException, which is caught and printed.
			Field f = obj.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(obj, value);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public Object getField(Object obj, String field) {
		Object o = null;
		try {
			// Uses the same lookup rules as setField, and returns null when the lookup or read
			// fails.
			Field f = obj.getClass().getDeclaredField(field);
			f.setAccessible(true);
			o = f.get(obj);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return o;
	}
}
