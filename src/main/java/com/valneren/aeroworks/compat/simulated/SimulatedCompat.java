package com.valneren.aeroworks.compat.simulated;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Linked typewriter support driven from the console.
 *
 * <p>Every call is gated twice: a class probe at load decides whether the integration runs at
 * all, and {@link #guarded} catches a {@link LinkageError} from an incompatible Simulated build,
 * after which the integration stays off.
 */
public final class SimulatedCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String TYPEWRITER_PACKAGE = "dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.";
    /**
     * The probe runs once during class initialization and is never run again.
     */
    private static final boolean LOADED = hasTypewriterApi();
    /** Set after the first mismatch so the warning logs once and later calls are skipped. */
    private static volatile boolean broken;
    /** Whether a typewriter call made by the console is currently running. */
    private static boolean consoleDrivenTypewriterCall;

    private SimulatedCompat() {
    }

    /** Marks the start or end of a typewriter call made by the console. */
    static void setConsoleDrivenTypewriterCall(boolean value) {
        consoleDrivenTypewriterCall = value;
    }

    /** Whether the running typewriter call was made by the console. */
    public static boolean consoleDrivenTypewriterCall() {
        return consoleDrivenTypewriterCall;
    }

    private static boolean hasTypewriterApi() {
        // The class probe is skipped when the mod is absent, so no Simulated class lookup is
        // attempted.
        if (!ModList.get().isLoaded("simulated")) return false;
        try {
            ClassLoader loader = SimulatedCompat.class.getClassLoader();
            // Passing false keeps the probe from running the Simulated classes' static
            // initializers.
            Class<?> typewriter = Class.forName(TYPEWRITER_PACKAGE + "LinkedTypewriterBlockEntity",
                    false, loader);
            Class<?> entries = Class.forName(TYPEWRITER_PACKAGE + "LinkedTypewriterEntries",
                    false, loader);
            // The typewriter methods this integration calls.
            typewriter.getMethod("checkUser", UUID.class);
            typewriter.getMethod("checkAndStartUsing", UUID.class);
            typewriter.getMethod("disconnectUser");
            typewriter.getMethod("getTypewriterEntries");
            entries.getMethod("getEntry", int.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            // Any mismatch found during the probe disables the integration for the whole session.
            LOGGER.warn("Simulated is loaded but the typewriter API does not match. The console integration is off. Probe result: {}", e.toString());
            return false;
        }
    }

    /**
     * Runs a Simulated call only while the integration is loaded and not broken. The first
     * {@link LinkageError} it catches marks the integration broken and logs one warning.
     */
    @Nullable
    private static <T> T guarded(Supplier<T> call) {
        return guarded(call, false);
    }

    /**
     * {@link #guarded(Supplier)} that, when {@code evenWhenBroken} is set, still runs the call
     * after the integration was marked broken.
     */
    @Nullable
    private static <T> T guarded(Supplier<T> call, boolean evenWhenBroken) {
        // A disabled integration returns null, which callers treat the same as "nothing found".
        if (!LOADED || (broken && !evenWhenBroken)) return null;
        try {
            return call.get();
        } catch (LinkageError e) {
            // Once broken is set it is never reset, so every later guarded call is skipped.
            broken = true;
            LOGGER.warn("The installed Simulated build does not match this integration. Console typewriter support is now off.", e);
            return null;
        }
    }

    private static void guardedRun(Runnable call) {
        guardedRun(call, false);
    }

    private static void guardedRun(Runnable call, boolean evenWhenBroken) {
        guarded(() -> {
            call.run();
            return null;
        }, evenWhenBroken);
    }

    /**
     * Claims the first linked typewriter next to the deck for {@code userId}.
     *
     * @return the claimed typewriter's block pos, or null when none could be claimed
     */
    @Nullable
    public static BlockPos claimTypewriter(@Nullable Level level, List<BlockPos> deck, UUID userId) {
        return level == null ? null : guarded(() -> TypewriterBridge.claim(level, deck, userId));
    }

    /** Disconnects {@code userId} from every typewriter next to the deck they are using. */
    public static void releaseTypewriter(@Nullable Level level, List<BlockPos> deck, UUID userId) {
        if (level == null) return;
        guardedRun(() -> TypewriterBridge.release(level, deck, userId));
    }

    /** Whether the typewriter at {@code typewriterPos} has an entry for {@code key}; false when unavailable. */
    public static boolean typewriterKeyBound(@Nullable Level level, @Nullable BlockPos typewriterPos, int key) {
        // A null result from a skipped call counts as unbound.
        return level != null && typewriterPos != null
                && Boolean.TRUE.equals(guarded(() -> TypewriterBridge.keyBound(level, typewriterPos, key)));
    }

    /** Points the client bridge at the typewriter at {@code typewriterPos}, or dissociates it when null. */
    public static void clientSyncTypewriterAssociation(@Nullable Level level, @Nullable BlockPos typewriterPos) {
        if (level == null) return;
        guardedRun(() -> TypewriterClientBridge.sync(level, typewriterPos));
    }

    /** Clears the client association; runs even after the integration was marked broken. */
    public static void clientDissociateTypewriter() {
        // This call runs even after a break, so a client association that was already made can
        // still be cleared.
        guardedRun(TypewriterClientBridge::dissociate, true);
    }

    /** Forwards a key edge to Simulated's typewriter input handler. */
    public static void clientForwardTypewriterKey(int key, boolean pressed) {
        guardedRun(() -> TypewriterClientBridge.forwardKey(key, pressed));
    }
}
