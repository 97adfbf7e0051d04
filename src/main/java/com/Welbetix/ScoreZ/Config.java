/*
 * Loads scoreboard settings from the plugin's config file into one default WorldConfig plus a map
 * of per-world ones, and answers which set applies to a player by world name. reload re-reads the
 * file and rebuilds both, and a world entry that omits its title or lines takes them from the
 * default. Animation state lives inside each WorldConfig as a frame counter that
 * advanceAnimationFrame moves forward, and getTitle and getLines read that frame when building the
 * current text. Players who switched their board off are kept in memory and combined with the
 * global and per-world switches in isScoreboardEnabledFor.
 */
package com.Welbetix.ScoreZ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Config {

    private final ScoreZ plugin;
    private FileConfiguration config;
    /**
     * UUIDs of players who toggled their board off. reload never touches this list, so it survives
     * reloads, but it starts empty whenever a new Config is built.
     */
    private List<UUID> disabledPlayers;

    private WorldConfig defaultConfig;
    /**
     * Keyed by the world name exactly as written in the file; HashMap lookup is case-sensitive.
     */
    private Map<String, WorldConfig> worldConfigs;
    private boolean perWorldEnabled;

    public Config(ScoreZ plugin) {
        this.plugin = plugin;
        this.disabledPlayers = new ArrayList<>();
        this.worldConfigs = new HashMap<>();
        // Loads at construction, so every field is filled before any getter runs; the collections
        // are created first because loadConfig writes into them.
        reload();
    }

    public void reload() {
        // Re-reads the file from disk before taking the FileConfiguration, so edits made since the
        // last load are seen.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        loadConfig();
    }

    private void loadConfig() {
        perWorldEnabled = config.getBoolean("global.per-world-enabled", true);
        // The default must be built before the world entries, because a world without a title or
        // lines copies them from defaultConfig.
        loadDefaultConfig();

        if (perWorldEnabled) {
            loadWorldConfigs();
        } else {
            // A reload that turns per-world off drops the worlds loaded before.
            worldConfigs.clear();
        }

        plugin.getLogger().info("Loaded configuration. Per-world enabled: " + perWorldEnabled);
        plugin.getLogger().info("World configurations loaded: " + worldConfigs.size());
    }

    private void loadDefaultConfig() {
        // Two layouts are accepted: a global.default section, or the top-level scoreboard and
        // animation keys when that section is absent.
        ConfigurationSection defaultSection = config.getConfigurationSection("global.default");
        if (defaultSection == null) {
            defaultConfig = new WorldConfig(
                    config.getString("scoreboard.title", "&e&lScoreZ"),
                    config.getStringList("scoreboard.lines"),
                    loadAnimationConfig(config.getConfigurationSection("animation"))
            );
        } else {
            defaultConfig = new WorldConfig(
                    defaultSection.getString("title", "&e&lScoreZ"),
                    defaultSection.getStringList("lines"),
                    loadAnimationConfig(defaultSection.getConfigurationSection("animation"))
            );
        }

        // getStringList gives an empty list for a missing key, so this also covers a config with
        // no lines at all. The built-in lines then become the default, and world entries without
        // lines copy them.
        if (defaultConfig.getLines().isEmpty()) {
            List<String> defaultLines = new ArrayList<>();
            defaultLines.add("&7&m--------------------");
            defaultLines.add("&bWelcome, &a%player_name%");
            defaultLines.add("&7");
            defaultLines.add("&eOnline: &f%server_online%/%server_max_players%");
            defaultLines.add("&eBalance: &f$%vault_eco_balance_formatted%");
            defaultLines.add("&7");
            defaultLines.add("&7&m--------------------");
            defaultConfig.setLines(defaultLines);
        }
    }

    private void loadWorldConfigs() {
        // Cleared before filling so that worlds removed from the file disappear on reload.
        worldConfigs.clear();

        ConfigurationSection worldsSection = config.getConfigurationSection("worlds");
        if (worldsSection != null) {
            for (String worldName : worldsSection.getKeys(false)) {
                ConfigurationSection worldSection = worldsSection.getConfigurationSection(worldName);

                // Keys that are not sections, and entries with enabled set to false, are skipped;
                // such a world then falls back to the default config rather than losing its board.
                // Turning a board off for a world is done through disabled-worlds instead.
                if (worldSection != null && worldSection.getBoolean("enabled", true)) {
                    WorldConfig worldConfig = new WorldConfig(
                            worldSection.getString("title", defaultConfig.getTitle()),
                            worldSection.getStringList("lines"),
                            loadAnimationConfig(worldSection.getConfigurationSection("animation"))
                    );

                    // A world with its own title or animation but no lines gets a copy of the
                    // default lines.
                    if (worldConfig.getLines().isEmpty()) {
                        worldConfig.setLines(new ArrayList<>(defaultConfig.getLines()));
                    }

                    worldConfigs.put(worldName, worldConfig);
                    plugin.getLogger().info("Loaded configuration for world: " + worldName);
                }
            }
        }
    }

    /**
     * A missing animation section gives a disabled AnimationConfig with a 10-tick interval and no
     * frames.
     */
    private AnimationConfig loadAnimationConfig(ConfigurationSection animSection) {
        if (animSection == null) {
            return new AnimationConfig();
        }

        boolean enabled = animSection.getBoolean("enabled", false);
        int interval = animSection.getInt("interval", 10);
        List<String> titles = animSection.getStringList("titles");
        Map<Integer, List<String>> animatedLines = new HashMap<>();

        ConfigurationSection linesSection = animSection.getConfigurationSection("animated-lines");
        if (linesSection != null) {
            // Keys are zero-based line indexes written as strings, so "2" overrides the third
            // line. Non-numeric keys are logged and skipped, and keys with an empty list are
            // dropped.
            for (String key : linesSection.getKeys(false)) {
                try {
                    int lineIndex = Integer.parseInt(key);
                    List<String> animations = linesSection.getStringList(key);
                    if (!animations.isEmpty()) {
                        animatedLines.put(lineIndex, animations);
                    }
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid line index in animation config: " + key);
                }
            }
        }

        return new AnimationConfig(enabled, interval, titles, animatedLines);
    }

    /**
     * Never returns null: with per-world off every world gets the default, and otherwise unmatched
     * names fall back to it too.
     */
    public WorldConfig getConfigForWorld(String worldName) {
        if (!perWorldEnabled) {
            return defaultConfig;
        }

        WorldConfig worldConfig = worldConfigs.get(worldName);
        return worldConfig != null ? worldConfig : defaultConfig;
    }

    public String getTitle(Player player) {
        return getConfigForWorld(player.getWorld().getName()).getCurrentTitle();
    }

    public List<String> getLines(Player player) {
        return getConfigForWorld(player.getWorld().getName()).getCurrentLines();
    }

    /**
     * Advances the default and every loaded world, whether or not anyone is in that world; each
     * counter moves only if its own animation is enabled.
     */
    public void advanceAnimationFrame() {
        defaultConfig.advanceAnimationFrame();
        for (WorldConfig worldConfig : worldConfigs.values()) {
            worldConfig.advanceAnimationFrame();
        }
    }

    public boolean isAnimationEnabled() {
        if (defaultConfig.getAnimationConfig().isEnabled()) {
            return true;
        }

        for (WorldConfig worldConfig : worldConfigs.values()) {
            if (worldConfig.getAnimationConfig().isEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the smallest interval among enabled animations, so a default of 20 and one world at
     * 5 give 5, letting the fastest animation keep pace. With none enabled it returns 10.
     */
    public int getAnimationInterval() {
        int minInterval = Integer.MAX_VALUE;
        boolean foundEnabled = false;

        if (defaultConfig.getAnimationConfig().isEnabled()) {
            minInterval = Math.min(minInterval, defaultConfig.getAnimationConfig().getInterval());
            foundEnabled = true;
        }

        for (WorldConfig worldConfig : worldConfigs.values()) {
            if (worldConfig.getAnimationConfig().isEnabled()) {
                minInterval = Math.min(minInterval, worldConfig.getAnimationConfig().getInterval());
                foundEnabled = true;
            }
        }

        return foundEnabled ? minInterval : 10;
    }

    /**
     * Checks run in order: the global.enabled switch, then the disabled-worlds list read fresh
     * from the file data on each call, then the toggled-off players; any one of them gives false.
     */
    public boolean isScoreboardEnabledFor(Player player) {
        if (!config.getBoolean("global.enabled", true)) {
            return false;
        }

        String worldName = player.getWorld().getName();
        List<String> disabledWorlds = config.getStringList("disabled-worlds");

        if (disabledWorlds.contains(worldName)) {
            return false;
        }

        if (disabledPlayers.contains(player.getUniqueId())) {
            return false;
        }

        return true;
    }

    /**
     * Flips membership: a UUID already in the list is removed, and any other is added.
     */
    public void toggleScoreboard(Player player) {
        UUID uuid = player.getUniqueId();
        if (disabledPlayers.contains(uuid)) {
            disabledPlayers.remove(uuid);
        } else {
            disabledPlayers.add(uuid);
        }
    }

    public static class WorldConfig {
        private String title;
        private List<String> lines;
        private AnimationConfig animationConfig;
        /**
         * The counter grows by one per animation tick and is reduced modulo each list's size when
         * read, so lists of different lengths cycle on their own. At frame 4, three titles show
         * index 1 and a two-frame line shows index 0.
         */
        private int currentAnimationFrame = 0;

        public WorldConfig(String title, List<String> lines, AnimationConfig animationConfig) {
            this.title = title;
            // Stores a copy, so later changes to the caller's list do not reach this config.
            this.lines = new ArrayList<>(lines);
            this.animationConfig = animationConfig;
        }

        public String getTitle() {
            return title;
        }

        public String getCurrentTitle() {
            // Animated titles are used only when animation is enabled and at least one title is
            // listed; otherwise the static title is shown.
            if (animationConfig.isEnabled() && !animationConfig.getTitles().isEmpty()) {
                return animationConfig.getTitles().get(currentAnimationFrame % animationConfig.getTitles().size());
            }
            return title;
        }

        public List<String> getLines() {
            return lines;
        }

        public void setLines(List<String> lines) {
            this.lines = new ArrayList<>(lines);
        }

        public List<String> getCurrentLines() {
            List<String> currentLines = new ArrayList<>(lines);

            if (animationConfig.isEnabled() && !animationConfig.getAnimatedLines().isEmpty()) {
                for (Map.Entry<Integer, List<String>> entry : animationConfig.getAnimatedLines().entrySet()) {
                    int lineIndex = entry.getKey();
                    List<String> animations = entry.getValue();

                    if (lineIndex >= 0 && lineIndex < currentLines.size() && !animations.isEmpty()) {
                        String animatedLine = animations.get(currentAnimationFrame % animations.size());
                        currentLines.set(lineIndex, animatedLine);
                    }
                }
            }

            return currentLines;
        }

        public AnimationConfig getAnimationConfig() {
            return animationConfig;
        }

        /**
         * A disabled animation keeps its counter at 0.
         */
        public void advanceAnimationFrame() {
            if (animationConfig.isEnabled()) {
                currentAnimationFrame++;
            }
        }
    }

    /**
     * Parsed animation settings; the no-argument form means disabled, a 10-tick interval, and no
     * titles or animated lines.
     */
    public static class AnimationConfig {
        private boolean enabled;
        private int interval;
        private List<String> titles;
        private Map<Integer, List<String>> animatedLines;

        public AnimationConfig() {
            this.enabled = false;
            this.interval = 10;
            this.titles = new ArrayList<>();
            this.animatedLines = new HashMap<>();
        }

        public AnimationConfig(boolean enabled, int interval, List<String> titles,
                               Map<Integer, List<String>> animatedLines) {
            this.enabled = enabled;
            this.interval = interval;
            this.titles = new ArrayList<>(titles);
            this.animatedLines = new HashMap<>(animatedLines);
        }

        public boolean isEnabled() { return enabled; }
        public int getInterval() { return interval; }
        public List<String> getTitles() { return titles; }
        public Map<Integer, List<String>> getAnimatedLines() { return animatedLines; }
    }
}
