/*
 * Gives module screens one interface to read a mounted module and push edits to it; the config
 * screen reads module() only after valid() and sends each widget change through the setters.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ModuleHolder {

    @Nullable MountedModule module();

    String subPath();

    /**
     * While false, the config screen treats the module as gone and closes itself on its next tick.
     */
    boolean valid();

    void writeTo(RegistryFriendlyByteBuf buffer);

    void setBind(String localId, boolean positive, String binding);

    void setAnalogSource(String localId, String source);

    void setChannelFlag(String localId, ModuleSetting setting, boolean value);

    void setChannelNumber(String localId, ChannelNumber number, int value);

    void setChannelTravel(String localId, ChannelTravel travel);

    void setFrequency(String localId, int slot, ItemStack stack);

    void setName(String name);

    void setOrientation(int degrees);

    void clearFrequencies();

    /**
     * The config screen calls this on close while its module and channel still exist.
     */
    void reopenModuleMenu();

}
