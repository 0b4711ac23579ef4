package com.valneren.aeroworks.compat;

import com.valneren.aeroworks.compat.drivebywire.ConsoleWireChannels;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ObjIntConsumer;

/**
 * Tiny diff for console-channel publish sweeps.
 *
 * <p>Contract: a channel is propagated when it's new with a non-zero value or its value
 * changed since the previous sweep. The consumer only needs to push the values this
 * class hands it.
 */
public final class ChannelPublishDiff {

    /**
     * Last value handed out per channel name; the diff keeps its state across sweeps until clear
     * is called.
     */
    private final Map<String, Integer> published = new HashMap<>();

    /**
     * Walks the console's channel strengths and hands any new/changed value to the sink.
     */
    public void forEachChanged(ConsoleBlockEntity console, ObjIntConsumer<String> sink) {
        ConsoleWireChannels.forEachStrength(console, (channel, strength) -> {
            // put records the new strength before the comparison, so a value is remembered even
            // when it is not forwarded.
            Integer last = published.put(channel, strength);
            // A channel seen for the first time at 0 is skipped, because receivers are assumed to
            // start at 0; after that, any change including a drop to 0 is forwarded.
            if (last == null ? strength != 0 : last.intValue() != strength) {
                sink.accept(channel, strength);
            }
        });
    }

    /** True when no channel has been published yet. */
    public boolean isEmpty() {
        return published.isEmpty();
    }

    /** Drop every channel we've ever published; next call observes a fresh slate. */
    public void clear() {
        // After clearing, the next sweep resends every non-zero channel, which is useful when the
        // receiving side has lost its state.
        published.clear();
    }
}
