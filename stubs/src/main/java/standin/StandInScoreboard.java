// Stand-in for a Minecraft scoreboard: objectives by name, each with its scores by entry text.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

class StandInScoreboard implements Scoreboard {

    final Map<String, StandInObjective> objectives = new LinkedHashMap<>();

    @Override
    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        StandInObjective objective = new StandInObjective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    class StandInObjective implements Objective {

        private final String name;
        final String displayName;
        DisplaySlot slot;
        // One score per entry text: setting an entry again replaces its score.
        final Map<String, Integer> scores = new LinkedHashMap<>();

        StandInObjective(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        @Override
        public void unregister() {
            objectives.remove(name);
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            // Only this objective records the slot, so several can hold SIDEBAR at once, unlike
            // Bukkit, where setting a slot takes it from the objective that held it.
            this.slot = slot;
        }

        @Override
        public Score getScore(String entry) {
            return score -> scores.put(entry, score);
        }

    }

}
