/*
 * Drives the plug-in end to end through StandInServer. start writes config.yml into the JUnit
 * temporary folder when it is given one, then builds and enables a server whose output goes into
 * the shared out buffer. run feeds it console lines such as join, world, tick, set, papi, board
 * and sender-prefixed /scorez commands, clearing the buffer first so each call returns only what
 * those lines printed. Assertions compare that text with expected boards, printed as a sidebar
 * title followed by score lines counting down to 1, and with messages prefixed by the sender's
 * name. start may be called again within a test: it replaces the server but keeps the folder and
 * buffer, so a config file written earlier carries over.
 */
package com.Welbetix.ScoreZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Plays the plug-in's jobs through the stand-in server, as its console does.
 */
class ScoreZTest {

    /**
     * Four cases in one file: the default board, a custom nether board, a cold entry with enabled
     * false that the switch test shows falling back to the default board rather than hiding it,
     * and end, listed in disabled-worlds, which gets no board at all.
     */
    private static final String CONFIG = """
            global:
              default:
                title: '&aMain'
                lines: ['&7%player_name%', '%player_xp_level%']
            worlds:
              nether:
                title: Hot
                lines: ['%world_name%']
              cold:
                enabled: false
                title: Cold
            disabled-worlds: [end]
            """;
    /**
     * Two configured lines are scored 2 and 1, top to bottom; '&a' comes out as '§a', and
     * %player_xp_level% is 0 for a player who has just joined.
     */
    private static final String MAIN_BOARD = "alice sidebar: §aMain\n  2 §7alice\n  1 0\n";
    /**
     * Each line starts with "> " and holds no other '>', so replacing ">" with "alice>" or
     * "console>" yields exactly what that sender is shown.
     */
    private static final String HELP = "> §e§l----- ScoreZ Help -----\n"
            + "> §6/scorez toggle §7- Toggle your scoreboard visibility\n"
            + "> §6/scorez info §7- Show your current world scoreboard info\n";
    /**
     * Appended only for senders allowed to reload: the console has that permission, a player who
     * is not op does not.
     */
    private static final String RELOAD_HELP = "> §6/scorez reload §7- Reload the plugin configuration\n"
            + "> §6/scorez worlds §7- List all worlds and their scoreboard status\n";

    /**
     * A new folder for each test, so plugins/ScoreZ/config.yml never leaks from one case into
     * another.
     */
    @TempDir
    Path dir;
    /**
     * Every server started in a test prints here, including ones that start replaces.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    /**
     * A null config leaves the folder as it is: either no file, so the plug-in copies its bundled
     * one, or a file written earlier by writeConfig. installed names extra plug-ins the server
     * reports, such as PlaceholderAPI.
     */
    private void start(String config, String... installed) throws Exception {
        if (config != null) {
            writeConfig(config);
        }
        // Autoflush and UTF-8 make each printed line reach the buffer at once and let the § signs
        // decode intact in run.
        server = new StandInServer(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), installed);
        server.enable();
    }

    private void writeConfig(String config) throws Exception {
        // The plugins/ScoreZ folder does not exist before the first start, so it is created here;
        // later calls just overwrite the file ahead of a reload or a restart.
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), config);
    }

    private Path configFile() {
        return dir.resolve("plugins/ScoreZ/config.yml");
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    // The text of alice's one-line board after the next 60-tick redraw.
    private String redrawnLine(String... lines) {
        // Setup lines run first and their output is thrown away.
        run(lines);
        // After a tick 60 that lands on a redraw, the text after the score-1 prefix is the line's
        // content: "alice sidebar: X\n  1 6:00 AM Clear S\n" splits into a second part "6:00 AM
        // Clear S\n", which trim cuts to "6:00 AM Clear S".
        return run("tick 60", "board alice").split("\n  1 ")[1].trim();
    }

    private String boardIn(String config, String world) throws Exception {
        // A new server per call, so each config is judged on its own.
        start(config);
        return run("join alice " + world, "board alice");
    }

    @Test
    void enableWritesTheBundledConfigOnceAndLogsPerWorldStatus() throws Exception {
        // The handler goes onto the "ScoreZ" logger before start so the enable messages are
        // caught; flush pushes out what StreamHandler buffered, and removal keeps this global
        // logger from writing into the buffer in later tests.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger logger = Logger.getLogger("ScoreZ");
        logger.addHandler(handler);
        start(null);
        handler.flush();
        logger.removeHandler(handler);
        assertTrue(log.toString().contains("Loaded configuration. Per-world enabled: true"));
        // With no file present, enable must have copied the bundled config.yml byte for byte.
        try (InputStream bundled = ScoreZ.class.getResourceAsStream("/config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(configFile()));
        }
        assertTrue(run("join alice", "board alice").startsWith("alice sidebar: §e§lScoreZ\n"));

        // The second start finds an existing file: it must stay untouched, and its own settings
        // must drive the board.
        writeConfig(CONFIG);
        start(null);
        assertEquals(CONFIG, Files.readString(configFile()));
        assertEquals(MAIN_BOARD, run("join alice", "board alice"));
    }

    @Test
    void boardShowsTheWorldsLinesInOrderAndIsRedrawnEvery60Ticks() throws Exception {
        start(CONFIG);
        assertEquals("bob sidebar: Hot\n  1 nether\n", run("join bob nether", "board bob"));
        // The first tick after the join draws the board; the level then changes, and 59 more ticks
        // (60 in all) are not yet a redraw, so the old 0 stays.
        assertEquals(MAIN_BOARD, run("join alice", "tick", "set alice level 5", "tick 59", "board alice"));
        // The 61st tick is the next redraw and shows level 5.
        assertEquals(MAIN_BOARD.replace(" 0\n", " 5\n"), run("tick", "board alice"));
    }

    @Test
    void changingWorldShowsThatWorldsBoardOrClearsIt() throws Exception {
        start(CONFIG);
        run("join alice");
        assertEquals("alice sidebar: Hot\n  1 nether\n", run("world alice nether", "board alice"));
        // end is in disabled-worlds, so moving there clears the board instead of leaving nether's
        // up.
        assertEquals("alice sidebar: none\n", run("world alice end", "board alice"));
        // The default world is named world and has no section, so the default board comes back.
        assertEquals(MAIN_BOARD, run("world alice world", "board alice"));
    }

    @Test
    void animationAdvancesTitleAndLinesEveryInterval() throws Exception {
        start("""
                global:
                  default:
                    title: A
                    lines: [x, y]
                    animation:
                      enabled: true
                      interval: 5
                      titles: [A, B]
                      animated-lines: {1: [y, z]}
                """);
        // Key 1 in animated-lines addresses the second line (y), shown at score 1.
        assertEquals("alice sidebar: A\n  2 x\n  1 y\n", run("join alice", "board alice"));
        // The first tick moves both title and line to their next frame.
        assertEquals("alice sidebar: B\n  2 x\n  1 z\n", run("tick", "board alice"));
        // Ticks two to five stay within the interval of 5, so the frame holds.
        assertEquals("alice sidebar: B\n  2 x\n  1 z\n", run("tick 4", "board alice"));
        // The sixth tick starts the next interval and wraps both lists back to their first frame.
        assertEquals("alice sidebar: A\n  2 x\n  1 y\n", run("tick", "board alice"));
    }

    @Test
    void helpListsReloadAndWorldsOnlyForHoldersOfReload() throws Exception {
        start(CONFIG);
        run("join alice");
        // Neither a bare /scorez nor an unknown sub-command gets an error; both print the short
        // help.
        assertEquals(HELP.replace(">", "alice>"), run("alice /scorez"));
        assertEquals(HELP.replace(">", "alice>"), run("alice /scorez nope"));
        assertEquals((HELP + RELOAD_HELP).replace(">", "console>"), run("console /scorez"));
    }

    @Test
    void reloadRereadsTheConfigAndClearsBoardsItTurnsOff() throws Exception {
        start(CONFIG);
        run("join alice");
        // Only the title changes, so the board must show New right after the reload without
        // waiting for a tick.
        writeConfig(CONFIG.replace("&aMain", "New"));
        assertEquals("console> §aScoreZ configuration reloaded successfully!\n", run("console /scorez reload"));
        assertEquals(MAIN_BOARD.replace("§aMain", "New"), run("board alice"));

        writeConfig("global:\n  enabled: false\n");
        run("console /scorez reload");
        // A reload that turns the plug-in off clears a board already on screen.
        assertEquals("alice sidebar: none\n", run("board alice"));
    }

    @Test
    void toggleHidesAndShowsThePlayersBoard() throws Exception {
        start(CONFIG);
        run("join alice");
        assertEquals("alice> §cScoreboard disabled!\n", run("alice /scorez toggle"));
        // A full redraw period later the board is still gone, so the periodic redraw respects the
        // toggle.
        assertEquals("alice sidebar: none\n", run("tick 60", "board alice"));
        assertEquals("alice> §aScoreboard enabled!\n" + MAIN_BOARD, run("alice /scorez toggle", "board alice"));
    }

    @Test
    void worldsListsEachWorldWithPlayersAndConfigType() throws Exception {
        start(CONFIG);
        // alice and carol join the default world, which has no section (Default, 2 players); bob's
        // nether has one (Custom, 1 player).
        assertEquals("""
                console> §e§l----- World Scoreboards -----
                console> §6world §7- Players: §f2 §7| Config: §7Default
                console> §6nether §7- Players: §f1 §7| Config: §aCustom
                console> §7
                console> §7Custom configs are defined in the worlds section of config.yml
                """, run("join alice", "join carol", "join bob nether", "console /scorez worlds"));
    }

    @Test
    void infoDescribesThePlayersBoard() throws Exception {
        start(CONFIG);
        assertEquals("""
                bob> §e§l----- Your Scoreboard Info -----
                bob> §6Current World: §fnether
                bob> §6Scoreboard Status: §aEnabled
                bob> §6Configuration Type: §aWorld-Specific
                bob> §6Current Title: §rHot
                bob> §6Animation: §cDisabled
                bob> §6Lines Count: §f1
                """, run("join bob nether", "bob /scorez info"));
    }

    @Test
    void builtInPlaceholdersAreResolved() throws Exception {
        start("""
                global:
                  default:
                    lines:
                      - '%player_name% %player_displayname% %player_world% %player_health% %player_max_health%'
                      - '%player_food% %player_xp_level% %player_gamemode% %player_is_flying% %player_is_sneaking%'
                      - '%player_x% %player_y% %player_z% %player_x_precise% %player_direction%'
                      - '%world_name% %world_players% %world_time% %world_weather%'
                      - '%server_online% %server_max_players% %server_name% %server_version% %server_tps%'
                """);
        // The first tick lets the following tick 60 fall on a redraw.
        run("join alice", "tick", "set alice displayName Al", "set alice health 12.5", "set alice foodLevel 7",
                "set alice level 3", "set alice gameMode creative", "set alice flying true", "set alice sneaking true",
                "set alice x -1.5", "set alice y 70", "set alice z 2.25", "set alice yaw 180");
        // Decimals are built with String.format in the default locale, so the expected separator
        // is whatever the JVM uses. Worked values: x -1.5 rounds down to block -2 and z 2.25 to 2,
        // while the precise x keeps two places (-1.50); yaw 180 reads N; world time 0 reads 6:00
        // AM; five configured lines are scored 5 to 1.
        assertEquals(String.format("""
                alice sidebar: §e§lScoreZ
                  5 alice Al world %.1f %.1f
                  4 7 3 creative Yes Yes
                  3 -2 70 2 %.2f N
                  2 world 1 6:00 AM Clear
                  1 1 20 StandIn 1.0 (stand-in) N/A
                """, 12.5, 20.0, -1.5), run("tick 60", "board alice"));
    }

    @Test
    void placeholderApiResolvesLeftoverTokensOnlyWhenInstalled() throws Exception {
        String config = "global:\n  default:\n    lines: ['%p% %player_name%']\n";
        start(config, "PlaceholderAPI");
        // papi p hi sets p to hi, and with PlaceholderAPI reported as installed the leftover %p%
        // is filled.
        assertTrue(run("papi p hi", "join alice", "board alice").endsWith("  1 hi alice\n"));
        start(config);
        // The same value is set, but without PlaceholderAPI reported the token stays as written,
        // so the lookup depends on the plug-in being installed, not on the value existing.
        assertTrue(run("papi p hi", "join alice", "board alice").endsWith("  1 %p% alice\n"));
    }

    @Test
    void switchesTurnBoardsOffOrBackToTheDefault() throws Exception {
        // In order: everything off; a world in disabled-worlds; per-world boards turned off, so
        // nether shows the default board; and cold, whose own enabled false also falls back to the
        // default board.
        assertEquals("alice sidebar: none\n", boardIn(CONFIG.replace("global:\n", "global:\n  enabled: false\n"), "world"));
        assertEquals("alice sidebar: none\n", boardIn(CONFIG, "end"));
        assertEquals(MAIN_BOARD, boardIn(CONFIG.replace("global:\n", "global:\n  per-world-enabled: false\n"), "nether"));
        assertEquals(MAIN_BOARD, boardIn(CONFIG, "cold"));
    }

    @Test
    void disableGivesEveryPlayerAnEmptyBoard() throws Exception {
        start(CONFIG);
        run("join alice");
        // disable alone, with no tick, must already have cleared the board.
        server.disable();
        assertEquals("alice sidebar: none\n", run("board alice"));
    }

    @Test
    void configFallsBackToTopLevelKeysAndTheDefaultLines() throws Exception {
        start("""
                scoreboard:
                  title: Top
                  lines: [t]
                animation: {enabled: true, animated-lines: {0: [t, u]}}
                """);
        // With no global section the top-level scoreboard and animation keys are used; key 0
        // animates the only line, so the first tick turns t into u, while the title, with no
        // titles list, stays Top.
        assertEquals("alice sidebar: Top\n  1 u\n", run("join alice", "tick", "board alice"));

        // Empty lists get the built-in sample, repeated lines kept apart; the shortest enabled
        // interval (3) drives the animation, and a non-numeric line key is skipped.
        start("""
                global:
                  default:
                    lines: []
                    animation: {enabled: true, interval: 20}
                worlds:
                  nether:
                    lines: []
                    animation:
                      enabled: true
                      interval: 3
                      animated-lines: {0: [f0, f1], bad: [q]}
                """);
        // bob is in the default world, whose empty lines get the sample; nothing fills the Vault
        // token, so it prints as written.
        assertEquals("""
                bob sidebar: §e§lScoreZ
                  7 §7§m--------------------
                  6 §bWelcome, §abob
                  5 §7
                  4 §eOnline: §f1/20
                  3 §eBalance: §f$%vault_eco_balance_formatted%
                  2 §7§r
                  1 §7§m--------------------§r
                """, run("join bob", "board bob"));
        // In nether the sample's first line (key 0) is the animated one and starts at f0, above
        // the sample's own second line.
        assertTrue(run("join alice nether", "board alice").contains("  7 f0\n  6 §bWelcome, §aalice\n"));
        assertTrue(run("tick", "board alice").contains("  7 f1\n"));
        // Three ticks after the first frame change is the next one, wrapping f1 back to f0.
        assertTrue(run("tick 3", "board alice").contains("  7 f0\n"));
    }

    @Test
    void worldTimeWeatherAndDirectionCoverEachBranch() throws Exception {
        start("global:\n  default:\n    lines: ['%world_time% %world_weather% %player_direction%']\n");
        run("join alice", "tick");
        // The expected hours fit time 0 as 6:00 AM with 1000 ticks an hour: 6500 is 6.5 hours
        // later, 12:30 PM, and 18000 is 18 hours later, 12:00 AM.
        assertEquals("6:00 AM Clear S", redrawnLine("set world time 0", "set alice yaw 0"));
        assertEquals("12:30 PM Raining W", redrawnLine("set world time 6500", "set world storm true", "set alice yaw 90"));
        // Storm stays on from the previous step, so thunder is what tells Thundering from Raining.
        assertEquals("12:00 AM Thundering N", redrawnLine("set world time 18000", "set world thundering true",
                "set alice yaw 180"));
        // Only yaw changes; the world's time and weather carry over from the line before.
        assertEquals("12:00 AM Thundering E", redrawnLine("set alice yaw -90"));
    }

    @Test
    void refusalsWithoutPermissionOrFromTheConsole() throws Exception {
        start(CONFIG);
        run("join alice");
        String denied = "alice> §cYou don't have permission to use this command.\n";
        // alice is not op, so the two admin sub-commands are refused even though the help would
        // not list them anyway.
        assertEquals(denied, run("alice /scorez reload"));
        assertEquals(denied, run("alice /scorez worlds"));
        String playersOnly = "console> §cThis command can only be used by players.\n";
        // toggle and info need a player, so the console is turned away before any permission check
        // matters.
        assertEquals(playersOnly, run("console /scorez toggle"));
        assertEquals(playersOnly, run("console /scorez info"));
    }

}
