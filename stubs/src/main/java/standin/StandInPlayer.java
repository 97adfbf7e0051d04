// Stand-in for a Minecraft player: the fields the console's set line changes, read by the plug-in.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    StandInWorld world;
    Scoreboard scoreboard;

    // Fields that the console's set line changes, by these names.
    boolean op;
    double health = 20;
    double maxHealth = 20;
    int foodLevel = 20;
    int level;
    GameMode gameMode = GameMode.SURVIVAL;
    boolean flying;
    boolean sneaking;
    String displayName;
    double x = 0.5;
    double y = 64;
    double z = 0.5;
    float yaw;

    StandInPlayer(StandInServer server, String name, StandInWorld world) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.displayName = name;
        this.scoreboard = server.getNewScoreboard();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        // Prints to the server's output as name, "> ", message, where Bukkit would send it to the
        // player's client.
        server.out.println(name + "> " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(op, permission);
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        // Pitch is always 0 here, whereas a real player's location carries the pitch they face.
        return new Location(world, x, y, z, yaw, 0);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public double getMaxHealth() {
        return maxHealth;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

}
