/*
 * Main plugin class. On enable it creates the Config and PlaceholderManager, registers the command
 * and event handlers, and starts two repeating tasks that redraw sidebars. Each player gets their
 * own Scoreboard kept in a map, and updateScoreboard rebuilds a single "scorez" objective on it
 * from the player's world title and lines after placeholder and colour expansion. removeScoreboard
 * gives the player a fresh empty board and forgets the stored one. reloadPluginConfig re-reads
 * settings, then redraws or clears each online player.
 */
package com.Welbetix.ScoreZ;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class ScoreZ extends JavaPlugin {

    private ScoreboardManager scoreboardManager;
    /**
     * Keyed by the Player object; removeScoreboard drops a player's entry.
     */
    private Map<Player, Scoreboard> playerScoreboards;
    private Config config;
    private PlaceholderManager placeholderManager;
    private boolean papiAvailable = false;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when no file exists yet, so Config's first load finds
        // one.
        saveDefaultConfig();

        scoreboardManager = Bukkit.getScoreboardManager();
        playerScoreboards = new HashMap<>();
        // Config has to exist before the updaters start and before commands or events can use it.
        this.config = new Config(this);
        this.placeholderManager = new PlaceholderManager(this);

        // Checked once at enable, so PlaceholderAPI installed later is not picked up until the
        // plugin is enabled again.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            papiAvailable = true;
            getLogger().info("PlaceholderAPI found! Enabling placeholder support.");
        } else {
            getLogger().info("PlaceholderAPI not found. Placeholders won't work until it's installed.");
        }

        getCommand("scorez").setExecutor(new Commands(this));
        Bukkit.getPluginManager().registerEvents(new PlayerEvents(this), this);

        startScoreboardUpdater();

        getLogger().info("ScoreZ has been enabled with per-world scoreboard support!");
    }

    @Override
    public void onDisable() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            removeScoreboard(player);
        }

        getLogger().info("ScoreZ has been disabled!");
    }

    /**
     * The first timer redraws every online player every 60 ticks, which keeps placeholder values
     * current. The second runs at the animation interval, which is read once here, so a reload
     * does not change its rate. Both start with no delay.
     */
    public void startScoreboardUpdater() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateScoreboard(player);
                }
            }
        }.runTaskTimer(this, 0, 60);

        new BukkitRunnable() {
            @Override
            public void run() {
                // When no animation is enabled, the task still runs but does nothing. Frames
                // advance before the redraw, so the first animated redraw shows frame 1.
                if (config.isAnimationEnabled()) {
                    config.advanceAnimationFrame();

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (config.isScoreboardEnabledFor(player)) {
                            updateScoreboard(player);
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0, config.getAnimationInterval());
    }

    public void updateScoreboard(Player player) {
        // Disabled players are skipped without clearing their board; clearing is left to
        // removeScoreboard.
        if (!config.isScoreboardEnabledFor(player)) {
            return;
        }

        Scoreboard scoreboard = playerScoreboards.get(player);
        // A player's board is created on their first update and reused after that.
        if (scoreboard == null) {
            scoreboard = scoreboardManager.getNewScoreboard();
            playerScoreboards.put(player, scoreboard);
        }

        // The old objective is dropped before a new one of the same name is registered, since
        // registering a name that already exists throws. This also clears every old row, so lines
        // removed from the config vanish.
        if (scoreboard.getObjective("scorez") != null) {
            scoreboard.getObjective("scorez").unregister();
        }

        String worldTitle = config.getTitle(player);
        List<String> worldLines = config.getLines(player);

        // Uses the "dummy" criteria, so scores change only when set here; the display name is the
        // expanded, coloured title.
        Objective objective = scoreboard.registerNewObjective("scorez", "dummy",
                colorize(placeholderManager.parsePlaceholders(player, worldTitle)));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Scores count down from the line count, so 7 lines get 7 to 1. The sidebar sorts highest
        // first, which keeps the config order. Rows are keyed by their text, so a repeated line
        // gets colour resets added until it is unique; otherwise it would share one row.
        int scoreValue = worldLines.size();
        Set<String> entries = new HashSet<>();

        for (String line : worldLines) {
            String parsedLine = placeholderManager.parsePlaceholders(player, line);
            String entry = colorize(parsedLine);
            while (!entries.add(entry)) {
                entry += ChatColor.RESET;
            }
            Score score = objective.getScore(entry);
            score.setScore(scoreValue--);
        }

        player.setScoreboard(scoreboard);
    }

    public void removeScoreboard(Player player) {
        // A fresh empty board makes the sidebar disappear. Dropping the stored board means the
        // next update builds a new one.
        player.setScoreboard(scoreboardManager.getNewScoreboard());
        playerScoreboards.remove(player);
    }

    public void reloadPluginConfig() {
        reloadConfig();
        config.reload();

        // A player whose board the new config turns off is cleared, as the toggle command does;
        // updateScoreboard alone would leave the old board frozen on screen.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (config.isScoreboardEnabledFor(player)) {
                updateScoreboard(player);
            } else {
                removeScoreboard(player);
            }
        }

        getLogger().info("Configuration reloaded! Per-world scoreboards updated.");
    }

    /**
     * Public so other classes, such as Commands when showing the title, share the same '&'-code
     * translation.
     */
    public String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public boolean isPapiAvailable() {
        return papiAvailable;
    }

    public Config getConfigManager() {
        return config;
    }

}
