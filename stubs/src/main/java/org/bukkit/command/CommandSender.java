// Stand-in for the Paper server API: whoever sends a command; the stand-in prints what it is sent.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String name);

    // Printed as plain text after the receiver's name, without § colour codes.
    default void sendMessage(String message) {
        Bukkit.getServer().print(getName() + ": " + message.replaceAll("§.", ""));
    }

    @Override
    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
