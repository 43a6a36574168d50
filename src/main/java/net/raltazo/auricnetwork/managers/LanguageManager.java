/*
 * Builds player-facing chat components from per-locale YAML message files. Files are copied from
 * the plugin jar when absent, parsed once into a cache and dropped on reload. A lookup picks a
 * locale (the forced config value, else the client's language when it is en or es, else en), falls
 * back to en for missing keys, replaces {name} placeholders as plain text and only then parses
 * MiniMessage markup.
 */
package net.raltazo.auricnetwork.managers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.raltazo.auricnetwork.RaltazoNetwork;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LanguageManager {

    private final RaltazoNetwork plugin;
    /**
     * Cleared only by loadForcedLocale, so a reload makes every file be read from disk again.
     */
    private final Map<String, FileConfiguration> languageCache = new HashMap<>();
    private final String defaultLocale = "en";
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    // Clears inherited text decorations before the prefix is appended
    private final Component styleReset = MiniMessage.miniMessage().deserialize("<!italic><!bold><!underlined><!strikethrough><!obfuscated>");

    private String forcedLocale = null;

    public LanguageManager(RaltazoNetwork plugin) {
        this.plugin = plugin;
        loadForcedLocale();
    }

    private void loadForcedLocale() {
        this.forcedLocale = this.plugin.getConfig().getString("language", "");
        // A missing or empty language setting both end as null, which turns on per-player
        // detection.
        if (this.forcedLocale != null && this.forcedLocale.isEmpty()) this.forcedLocale = null;

        languageCache.clear();
        if (forcedLocale != null) {
            loadLanguageFile(forcedLocale);
        } else {
            // Preload English as fallback
            loadLanguageFile(defaultLocale);
        }
    }

    public void reload() {
        this.plugin.reloadConfig();
        loadForcedLocale();
    }

    private void loadLanguageFile(String locale) {
        // A cached locale is not re-read, so file edits apply only after reload clears the cache.
        if (languageCache.containsKey(locale)) return;

        String fileName = "languages/" + locale + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);

        if (!file.exists()) {
            // Copies the bundled file only when none exists, so a file edited on disk is kept.
            plugin.saveResource(fileName, false);
        }

        FileConfiguration langConfig = YamlConfiguration.loadConfiguration(file);
        languageCache.put(locale, langConfig);
    }

    private String getResolvedLocale(Player player) {
        if (forcedLocale != null) return forcedLocale;
        if (player != null) {
            String clientLang = player.locale().getLanguage();
            if (clientLang != null && (clientLang.equals("en") || clientLang.equals("es"))) return clientLang;
        }
        return defaultLocale;
    }

    public Component getMessage(String key, Player player, Map<String, String> placeholders) {
        String raw = getRawString(key, player, placeholders);
        if (raw == null) raw = "<red>Missing lang key: " + key + "</red>";
        return miniMessage.deserialize(raw);
    }

    public String getRawString(String key, Player player, Map<String, String> placeholders) {
        String locale = getResolvedLocale(player);
        if (!languageCache.containsKey(locale)) loadLanguageFile(locale);

        FileConfiguration config = languageCache.getOrDefault(locale, languageCache.get(defaultLocale));
        String raw = config.getString(key);

        // Example: a Spanish player whose es.yml lacks the key gets the en text; null comes back
        // only when both files lack it.
        if (raw == null && !locale.equals(defaultLocale)) {
            loadLanguageFile(defaultLocale);
            raw = languageCache.get(defaultLocale).getString(key);
        }
        if (raw == null) return null;

        // Values go in before MiniMessage parsing, so tags inside a value act as formatting; e.g.
        // the value lobby turns 'Joining {server}' into 'Joining lobby'.
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                raw = raw.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return raw;
    }

    public Component getMessageWithPrefix(String key, Player player, Map<String, String> placeholders) {
        String rawPrefix = getRawString("prefix", player, null);
        // A missing prefix key gives an empty prefix instead of the red missing-key text.
        if (rawPrefix == null) rawPrefix = "";

        Component prefixComponent = miniMessage.deserialize(rawPrefix);

        // Style reset + prefix + message
        return styleReset.append(prefixComponent).append(getMessage(key, player, placeholders));
    }
}
