// Stand-in for NeoForge's IPayloadContext: what a payload handler gets with the payload (the main-thread queue).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread; this stand-in has one thread, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
