/*
 * Polls a public Minecraft server status web API for each host:port entry under the config's
 * servers section and keeps the latest result per server key in memory. start puts fetchAll on an
 * asynchronous repeating timer, which checks the servers one after another with blocking HTTP
 * requests. fetchServer reads each reply with plain string searches and overwrites the cached
 * entry, storing an offline entry on a non-200 reply or any exception. The query methods only read
 * the cache, so until a key's first poll they report offline, zero players and not full.
 */
package net.raltazo.auricnetwork.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.raltazo.auricnetwork.RaltazoNetwork;

import org.bukkit.Bukkit;

public class ServerStatusFetcher {

    private final RaltazoNetwork plugin;
    /**
     * A concurrent map, since entries are written on the asynchronous timer thread while the query
     * methods may run on other threads.
     */
    private final Map<String, ServerStatus> cache = new ConcurrentHashMap<>();
    private int taskId = -1;

    public ServerStatusFetcher(RaltazoNetwork plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!this.plugin.getConfig().getBoolean("server_status_api.enabled", false)) return;

        int interval = this.plugin.getConfig().getInt("server_status_api.update_interval_seconds", 30);
        // Intervals under 10 seconds are raised to 10, or 200 ticks; the first poll runs 20 ticks
        // after start.
        if (interval < 10) interval = 10;

        taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(this.plugin, this::fetchAll, 20L, interval * 20L).getTaskId();
    }

    public void stop() {
        if (taskId != -1) Bukkit.getScheduler().cancelTask(taskId);
    }

    private void fetchAll() {
        // Without a servers section nothing is polled, and earlier cache entries stay as they are.
        if (this.plugin.getConfig().getConfigurationSection("servers") == null) return;

        for (String serverKey : this.plugin.getConfig().getConfigurationSection("servers").getKeys(false)) {
            String address = this.plugin.getConfig().getString("servers." + serverKey);
            if (address == null) continue;

            String[] parts = address.split(":");
            if (parts.length != 2) continue;

            String host = parts[0];
            int port;
            try {
                port = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                continue;
            }

            fetchServer(serverKey, host, port);
        }
    }

    private void fetchServer(String key, String host, int port) {
        HttpURLConnection conn = null;
        try {
            URI uri = URI.create("https://api.mcsrvstat.us/2/" + host + ":" + port);
            conn = (HttpURLConnection) uri.toURL().openConnection();
            // Each request may wait 3 s to connect and 3 s more to read, and these waits add up
            // across servers in one pass.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder json = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();

                String data = json.toString();
                ServerStatus status = new ServerStatus();

                if (data.contains("\"online\":true")) {
                    status.online = true;
                    if (data.contains("\"players\"")) {
                        // Takes the text after the players key up to the first closing brace; e.g.
                        // "players":{"online":5,"max":20} gives online 5 and max 20, each value
                        // ending at the next comma or the section's end.
                        String playersPart = data.split("\"players\"")[1].split("}")[0];
                        if (playersPart.contains("\"online\"")) {
                            String onlineStr = playersPart.split("\"online\":")[1].split(",")[0].trim();
                            status.onlinePlayers = Integer.parseInt(onlineStr);
                        }
                        if (playersPart.contains("\"max\"")) {
                            String maxStr = playersPart.split("\"max\":")[1].split(",")[0].trim();
                            status.maxPlayers = Integer.parseInt(maxStr);
                        }
                    }
                } else {
                    status.online = false;
                }

                cache.put(key, status);
            } else {
                cache.put(key, new ServerStatus(false, 0, 0));
            }
        } catch (Exception e) {
            // Timeouts, network errors and number-format errors from the string parsing all end
            // here and mark the server offline.
            cache.put(key, new ServerStatus(false, 0, 0));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public int getOnlinePlayers(String serverKey) {
        ServerStatus status = cache.get(serverKey);
        return (status != null && status.online) ? status.onlinePlayers : 0;
    }

    public boolean isOnline(String serverKey) {
        ServerStatus status = cache.get(serverKey);
        return status != null && status.online;
    }

    public boolean isFull(String serverKey) {
        ServerStatus status = cache.get(serverKey);
        if (status == null || !status.online) return false;
        // A max of 0 counts as unknown and never full; 20 of 20 is full, 19 of 20 is not.
        return status.maxPlayers > 0 && status.onlinePlayers >= status.maxPlayers;
    }

    private static class ServerStatus {
        boolean online = false;
        int onlinePlayers = 0;
        int maxPlayers = 0;

        ServerStatus() {}

        ServerStatus(boolean online, int onlinePlayers, int maxPlayers) {
            this.online = online;
            this.onlinePlayers = onlinePlayers;
            this.maxPlayers = maxPlayers;
        }
    }
}
