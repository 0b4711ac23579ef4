// Stand-in for Create's ScrollValueBehaviour: an int setting with bounds on a value box; changes call back, save and sync.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import java.util.function.Consumer;

import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class ScrollValueBehaviour extends BlockEntityBehaviour implements ValueSettingsBehaviour {

    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");

    /**
     * Stored but never read in this stub; Create uses the slot to place and hit-test the value
     * box.
     */
    protected ValueBoxTransform slotPositioning;
    protected Component label;
    protected int value;
    protected int min = 0;
    protected int max = 1;
    protected Consumer<Integer> callback = v -> {};

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.label = label;
        this.slotPositioning = slot;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    /**
     * Create's behaviour also has an active condition and a client-side callback, which this stub
     * lacks, so here the value is always settable.
     */
    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ScrollValueBehaviour withCallback(Consumer<Integer> valueCallback) {
        this.callback = valueCallback;
        return this;
    }

    /** Clamps to the bounds; a real change calls back, marks the block entity changed and syncs it. */
    public void setValue(int value) {
        value = Mth.clamp(value, min, max);
        if (value == this.value) return;
        this.value = value;
        callback.accept(value);
        blockEntity.setChanged();
        blockEntity.sendData();
    }

    public int getValue() {
        return value;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.putInt("ScrollValue", value);
        super.write(nbt, registries, clientPacket);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        if (nbt.contains("ScrollValue")) value = nbt.getInt("ScrollValue");
        super.read(nbt, registries, clientPacket);
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        return new ValueSettingsBoard(label, max, 10, ImmutableList.of(Component.literal("Value")),
                new ValueSettingsFormatter(ValueSettings::format));
    }

    @Override
    public void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown) {
        if (valueSetting.equals(getValueSettings())) return;
        setValue(valueSetting.value());
        playFeedbackSound(this);
    }

    @Override
    public ValueSettings getValueSettings() {
        return new ValueSettings(0, value);
    }
}
