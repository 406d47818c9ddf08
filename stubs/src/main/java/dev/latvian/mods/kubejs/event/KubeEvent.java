// Stand-in for KubeJS's event marker interface: the objects EventHandler.post hands to script handlers.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
}
