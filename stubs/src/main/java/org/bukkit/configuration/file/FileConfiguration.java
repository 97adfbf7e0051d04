// Stand-in for Bukkit's FileConfiguration: the whole of config.yml as a section.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration(Map<?, ?> values) {
        super(values);
    }

}
