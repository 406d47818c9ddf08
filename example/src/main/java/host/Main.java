package host;

import stubs.mixin.StandInMixinService;

/**
 * The host's start: the mixin service comes first, before any class the mixins target is loaded,
 * then Host plays NeoForge, KubeJS and the game. Usage: [--world DIR] [SCRIPT_OR_FOLDER ...]
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandInMixinService.bootstrap();
        Host.run(args);
        // Mixin failures do not stop the run. They are printed after it and turn into exit status
        // 1.
        if (!StandInMixinService.failures().isEmpty()) {
            System.err.println("mixin failures: " + StandInMixinService.failures());
            System.exit(1);
        }
    }
}
