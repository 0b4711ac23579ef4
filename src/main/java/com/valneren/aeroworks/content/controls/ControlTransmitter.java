package com.valneren.aeroworks.content.controls;

import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

/**
 * A redstone-link transmitter for one console channel: it feeds the channel's value into Create's
 * {@link RedstoneLinkNetworkHandler} under a key built from that channel's frequency pair. It only transmits and never listens.
 */
public final class ControlTransmitter implements IRedstoneLinkable {

    private final ConsoleBlockEntity console;
    private final int socket;
    private final String channelId;
    /**
     * Which side of a binary output this transmitter carries: {@code +1} while the channel runs positive, {@code -1} while it runs negative,
     * {@code 0} for the channel's single output.
     */
    private final int sign;
    /** A full-travel channel transmits across its whole travel rather than one polarity. */
    private final boolean fullTravel;
    private final Couple<RedstoneLinkNetworkHandler.Frequency> networkKey;
    int lastStrength;

    public ControlTransmitter(ConsoleBlockEntity console, int socket, String channelId, int sign) {
        this(console, socket, channelId, sign, false);
    }

    public ControlTransmitter(ConsoleBlockEntity console, int socket, String channelId, int sign, boolean fullTravel) {
        this.console = console;
        this.socket = socket;
        this.channelId = channelId;
        this.sign = sign;
        this.fullTravel = fullTravel;
        this.networkKey = computeNetworkKey();
    }

    @Override
    public int getTransmittedStrength() {
        MountedModule module = console.module(socket);
        if (module == null) {
            return 0;
        }
        // A full-travel channel transmits the magnitude of its value in either direction.
        if (fullTravel) {
            // Example: a value of -7 transmits as strength 7 before tuning, the same as +7.
            return tuned(module, channelId, Math.abs(module.value(channelId)));
        }
        return strengthFor(module, channelId, sign);
    }

    /**
     * The strength one transmitter carries. A signed transmitter transmits only while its own polarity holds; a
     * single-output channel transmits full strength whenever it is engaged.
     */
    public static int strengthFor(MountedModule module, String channelId, int sign) {
        int value = module.value(channelId);
        if (sign == 0) {
            // A single output ignores magnitude: any nonzero value sends 15, and zero sends 0.
            return tuned(module, channelId, value != 0 ? 15 : 0);
        }
        // Example: with sign -1 and a value of -9, the transmitter sends 9; with a value of +9 it
        // sends 0.
        return tuned(module, channelId, Math.max(0, sign * value));
    }

    /**
     * Runs the channel's tuning over a 0-15 strength.
     */
    private static int tuned(MountedModule module, String channelId, int strength) {
        ModuleConfig.ChannelConfig config = module.channelConfig(channelId);
        // Channels without a config pass the strength through untuned.
        return config == null ? strength : config.tuning().outputFor(strength);
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return networkKey;
    }

    /**
     * The key is computed once in the constructor, so changing the frequency or the module later
     * needs a new transmitter.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> computeNetworkKey() {
        MountedModule module = console.module(socket);
        ModuleConfig.ChannelConfig config = module == null ? null : module.channelConfig(channelId);
        if (config == null) {
            return Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
        }
        // The negative side uses the second frequency pair.
        int offset = sign < 0 ? 2 : 0;
        return Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(config.frequencyItems().get(offset)),
                RedstoneLinkNetworkHandler.Frequency.of(config.frequencyItems().get(offset + 1)));
    }

    @Override
    public void setReceivedStrength(int power) {
        // Transmit-only: never receives.
    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public boolean isAlive() {
        // The handler is expected to drop this transmitter once the console is removed or its
        // socket empties.
        return !console.isRemoved() && console.module(socket) != null;
    }

    @Override
    public BlockPos getLocation() {
        return console.getBlockPos();
    }
}
