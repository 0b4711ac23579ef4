package com.valneren.aeroworks.content.controls.channel;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

/**
 * A virtual redstone linker fronting ONE channel of a console's module. It never receives, only
 * sends &mdash; {@link #getTransmittedStrength()} reads the channel's current output fresh on
 * every call.
 */
public final class ControlTransmitter implements IRedstoneLinkable {
    private final ConsoleBlockEntity console;
    private final int socket;
    private final String channelId;
    /** Positive sends the channel's positive side, negative its negative side and also selects
     * the second frequency pair; {@code 0} sends full power whenever the channel is non-zero. */
    private final int sign;
    /** Broadcasts the channel's full |value| regardless of {@link #sign}. */
    private final boolean fullTravel;
    /** The computed frequency pair, resolved once and held for the transmitter's lifetime. */
    private final Couple<RedstoneLinkNetworkHandler.Frequency> networkKey;
    /**
     * Public and mutable; nothing here writes it.
     */
    public int lastStrength;

    /** A transmitter routed by {@code sign} only, without full travel. */
    public ControlTransmitter(final ConsoleBlockEntity console, final int socket, final String channelId, final int sign) {
        this(console, socket, channelId, sign, false);
    }

    public ControlTransmitter(final ConsoleBlockEntity console, final int socket, final String channelId, final int sign, final boolean fullTravel) {
        this.console = console;
        this.socket = socket;
        this.channelId = channelId;
        this.sign = sign;
        this.fullTravel = fullTravel;
        // Computed once, so a frequency change in the channel config only takes effect on a new
        // transmitter.
        this.networkKey = this.computeNetworkKey();
    }

    @Override
    public int getTransmittedStrength() {
        // The module is looked up on every call, so a removed module drops the output to 0 at
        // once.
        final MountedModule module = this.console.module(this.socket);
        if (module == null)
            return 0;
        if (this.fullTravel)
            return ControlTransmitter.tuned(module, this.channelId, Math.abs(module.value(this.channelId)));
        return ControlTransmitter.strengthFor(module, this.channelId, this.sign);
    }

    /** The redstone power a channel sends on {@code sign}'s side, tuned the way its channel config
     * asks. With {@code sign} 0 any non-zero value sends full power; otherwise only the part of
     * the value on the sign's side counts. A channel with no config sends the untuned strength. */
    public static int strengthFor(final MountedModule module, final String channelId, final int sign) {
        final int value = module.value(channelId);
        if (sign == 0)
            return ControlTransmitter.tuned(module, channelId, value != 0 ? 15 : 0);
        // Keeps only the sign's side: sign -1 with value -6 gives 6, while with value 6 it gives
        // 0.
        return ControlTransmitter.tuned(module, channelId, Math.max(0, sign * value));
    }

    private static int tuned(final MountedModule module, final String channelId, final int strength) {
        final ModuleConfig.ChannelConfig config = module.channelConfig(channelId);
        // Without a config the raw strength passes through untuned.
        return config == null ? strength : config.tuning().outputFor(strength);
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return this.networkKey;
    }

    private Couple<RedstoneLinkNetworkHandler.Frequency> computeNetworkKey() {
        final MountedModule module = this.console.module(this.socket);
        final ModuleConfig.ChannelConfig config = module == null ? null : module.channelConfig(this.channelId);
        // A missing module or config at creation leaves both frequencies empty for the whole
        // lifetime.
        if (config == null)
            return Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
        // Negative sign uses frequency items 2 and 3, any other sign items 0 and 1, so the list
        // must hold at least four entries.
        final int first = this.sign < 0 ? 2 : 0;
        return Couple.create(RedstoneLinkNetworkHandler.Frequency.of(config.frequencyItems().get(first)), RedstoneLinkNetworkHandler.Frequency.of(config.frequencyItems().get(first + 1)));
    }

    @Override
    public void setReceivedStrength(final int power) {
    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public boolean isAlive() {
        // Becomes dead once the console is removed or the socket empties.
        return !this.console.isRemoved() && this.console.module(this.socket) != null;
    }

    @Override
    public BlockPos getLocation() {
        return this.console.getBlockPos();
    }
}
