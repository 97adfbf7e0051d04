// Stand-in for a Minecraft world: its time and weather, which the console's set line changes.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;

class StandInWorld implements World {

    private final StandInServer server;
    private final String name;

    // Fields that the console's set line changes, by these names.
    long time;
    boolean storm;
    boolean thundering;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (StandInPlayer player : server.players.values()) {
            if (player.world == this) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

}
