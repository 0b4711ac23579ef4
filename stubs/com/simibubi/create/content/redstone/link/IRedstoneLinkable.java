// Stand-in for Create's IRedstoneLinkable: one end of a redstone link (transmitter or receiver) on a frequency pair.
package com.simibubi.create.content.redstone.link;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

public interface IRedstoneLinkable {

    int getTransmittedStrength();

    void setReceivedStrength(int power);

    /** True for receivers, false for transmitters. */
    boolean isListening();

    boolean isAlive();

    Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey();

    BlockPos getLocation();
}
