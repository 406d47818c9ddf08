// Stand-in for KubeJS's class filter: what scripts may reach through Java.loadClass.
package dev.latvian.mods.kubejs.plugin;

import java.util.ArrayList;
import java.util.List;

public class ClassFilter {
    private final List<String> allowed = new ArrayList<>();

    /** A package prefix or an exact class name. */
    public void allow(String name) {
        allowed.add(name);
    }

    /** True for an allowed class, a nested class of one, or a class in an allowed package (or below it). */
    public boolean isAllowed(String className) {
        for (String a : allowed) {
            if (className.equals(a) || className.startsWith(a + ".") || className.startsWith(a + "$")) {
                return true;
            }
        }
        return false;
    }
}
