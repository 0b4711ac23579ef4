// Stand-in for Create's NixieTubeBlockEntity: a tube showing a redstone strength (NBT "RedstoneStrength").
package com.simibubi.create.content.redstone.nixieTube;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class NixieTubeBlockEntity extends SmartBlockEntity {
    /**
     * Only the number is held; Create's tube can also show custom text in place of the strength,
     * which this stub drops.
     */
    private int redstoneStrength;

    public NixieTubeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putInt("RedstoneStrength", redstoneStrength);
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        redstoneStrength = compound.getInt("RedstoneStrength");
        super.read(compound, registries, clientPacket);
    }
}
