// Stand-in for KubeJS's event group registry: collects the groups plugins register, which scripts see as globals.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;

public class EventGroupRegistry {
    private final List<EventGroup> groups = new ArrayList<>();

    public void register(EventGroup group) {
        groups.add(group);
    }

    public List<EventGroup> getGroups() {
        return groups;
    }
}
