/*
 * Sends a player to another server whose host:port string sits under the config's servers section.
 * The address is checked first, and any problem ends with a prefixed chat message. A valid one
 * starts a once-per-tick countdown that announces the wait, plays a fading sound each second and
 * then calls player.transfer. If that call throws, a repeating retry task tries again every two
 * seconds and is tracked per player UUID, so a newer retry replaces an older one.
 */
package net.raltazo.auricnetwork.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.raltazo.auricnetwork.RaltazoNetwork;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TransferManager {

    private final RaltazoNetwork plugin;
    /**
     * At most one retry task per player UUID; cancelRetry removes the entry when a retry succeeds,
     * gives up or finds the player offline.
     */
    private final Map<UUID, BukkitRunnable> retryTasks = new HashMap<>();

    public TransferManager(RaltazoNetwork plugin) {
        this.plugin = plugin;
    }

    public void transferPlayer(Player player, String serverName) {
        String serverAddress = plugin.getConfig().getString("servers." + serverName);
        if (serverAddress == null || serverAddress.isEmpty()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("server", serverName);
            player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("server_offline", player, placeholders));
            return;
        }

        String[] parts = serverAddress.split(":");
        // An address with no port, or with extra colons, splits into other than two parts and is
        // rejected.
        if (parts.length != 2) {
            player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("transfer_error", player, null));
            return;
        }

        String host = parts[0];
        int port;
        try {
            port = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("transfer_error", player, null));
            return;
        }

        startTransferSequence(player, serverName, host, port);
    }

    private void startTransferSequence(Player player, String serverName, String host, int port) {
        double delaySeconds = plugin.getConfig().getDouble("transfer_immersion.delay", 3.0);
        // Config delay is in seconds at 20 ticks per second; e.g. 2.5 gives 50 ticks, while {time}
        // shows the truncated 2.
        int totalTicks = (int) (delaySeconds * 20);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("server", serverName);
        placeholders.put("time", String.valueOf((int) delaySeconds));

        player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("transferring", player, placeholders));

        new BukkitRunnable() {
            int ticksPassed = 0;
            float currentVolume = 1.0f;

            @Override
            public void run() {
                // The check precedes the counter increment, so a 60-tick delay transfers on the
                // 61st run; cancel ends the countdown whether the transfer worked or a retry was
                // queued.
                if (ticksPassed >= totalTicks) {
                    try {
                        player.transfer(host, port);
                    } catch (Exception e) {
                        player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("transfer_error", player, null));
                        queueRetry(player, serverName, host, port);
                    }
                    cancel();
                    return;
                }

                if (plugin.getConfig().getBoolean("transfer_immersion.sound.enabled", true)) {
                    if (ticksPassed % 20 == 0) {
                        NamespacedKey key = NamespacedKey.minecraft(plugin.getConfig().getString("transfer_immersion.sound.sound_id", "block.amethyst_block.hit"));

                        Sound sound = Registry.SOUNDS.get(key);

                        if (sound != null) {
                            player.playSound(player.getLocation(), sound, currentVolume, 1.0f);
                        }

                        if (plugin.getConfig().getBoolean("transfer_immersion.sound.fade_out", true)) {
                            // Volume falls by one over the whole seconds of delay, floored at 0.1:
                            // a 3 s delay plays at 1.0, 0.67, 0.33. Below one second the int
                            // divisor is 0, the float division gives infinity and the volume jumps
                            // to 0.1.
                            currentVolume = Math.max(0.1f, currentVolume - (1.0f / (totalTicks / 20)));
                        }
                    }
                }

                ticksPassed++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void queueRetry(Player player, String serverName, String host, int port) {
        cancelRetry(player.getUniqueId());

        BukkitRunnable retryTask = new BukkitRunnable() {
            int attempts = 0;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancelRetry(player.getUniqueId());
                    return;
                }

                attempts++;
                // Runs start 20 ticks in and repeat every 40, so the 31st run, about 61 seconds
                // after the failure, reports the error and stops.
                if (attempts > 30) {
                    player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("transfer_error", player, null));
                    cancelRetry(player.getUniqueId());
                    return;
                }

                try {
                    player.transfer(host, port);
                    cancelRetry(player.getUniqueId());
                } catch (Exception e) {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("server", serverName);
                    // The position value is the attempt count, from 1 to 30.
                    placeholders.put("position", String.valueOf(attempts));
                    player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("queue_position", player, placeholders));
                }
            }
        };

        retryTask.runTaskTimer(plugin, 20L, 40L);
        retryTasks.put(player.getUniqueId(), retryTask);
    }

    private void cancelRetry(UUID playerUUID) {
        BukkitRunnable task = retryTasks.remove(playerUUID);
        // An unknown UUID is ignored, so callers need not check for a task first.
        if (task != null) task.cancel();
    }
}
