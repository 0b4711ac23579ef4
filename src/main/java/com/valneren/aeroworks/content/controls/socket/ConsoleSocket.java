/*
 * Connects a module menu to one socket of a console block entity, or to a node nested inside that
 * socket's module when subPath is set. Reads resolve locally: the socket's base module first, then
 * the node at subPath within it. Each write sends a packet to the server that addresses the target
 * by block position, socket byte and a path. Channel edits send the channel id prefixed with
 * subPath, while node-wide edits send subPath alone. setName and setOrientation also change the
 * local node before sending, and writeTo serializes the same address.
 */
package com.valneren.aeroworks.content.controls.socket;

import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.C2SModuleClearFrequencies;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetAnalogSource;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetBind;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetChannelFlag;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetChannelNumber;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetChannelTravel;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetFrequency;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetName;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetOrientation;
import com.valneren.aeroworks.content.controls.module.C2SOpenModuleMenu;
import com.valneren.aeroworks.content.controls.module.ModuleHolder;
import com.valneren.aeroworks.content.controls.module.ModuleMenu;
import com.valneren.aeroworks.content.controls.module.ModuleSetting;
import com.valneren.aeroworks.content.controls.module.MountedModule;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** See {@link ModuleHolder}. Reads through to the console's module tree, writes via {@code subPath}-addressed packets. */
public record ConsoleSocket(ConsoleBlockEntity be, int socket, String subPath) implements ModuleHolder {

  /**
   * An empty subPath addresses the socket's root module, and assembledId then returns channel ids
   * unchanged.
   */
  public ConsoleSocket(ConsoleBlockEntity be, int socket) {
    this(be, socket, "");
  }

  public @Nullable MountedModule baseModule() {
    return be.module(socket);
  }

  @Override
  public @Nullable MountedModule module() {
    MountedModule base = baseModule();
    // Null when the socket holds no module; otherwise the result is whatever nodeAt finds at
    // subPath in that module.
    return base == null ? null : base.nodeAt(subPath);
  }

  public String assembledId(final String localId) {
    // For example, subPath "a/b" and localId "pitch" give "a/b/pitch", while an empty subPath
    // gives plain "pitch".
    return subPath.isEmpty() ? localId : subPath + "/" + localId;
  }

  @Override
  public boolean valid() {
    // Only checks that the console block entity has not been removed, not that the socket still
    // holds a module.
    return !be.isRemoved();
  }

  /** Holder type byte, console position, socket index and sub-path. */
  @Override
  public void writeTo(final RegistryFriendlyByteBuf buf) {
    // The field order here sets the byte layout of the holder address.
    buf.writeByte(ModuleMenu.KIND_CONSOLE);
    buf.writeBlockPos(be.getBlockPos());
    // The socket is written as a single byte, so only its low eight bits are carried, like the
    // (byte) casts in the packets below.
    buf.writeByte(socket);
    buf.writeUtf(subPath);
  }

  @Override
  public void setBind(final String channelId, final boolean positive, final String value) {
    // Channel-level packets carry the full assembled id rather than subPath as a separate field.
    PacketDistributor.sendToServer(
        new C2SModuleSetBind(be.getBlockPos(), (byte) socket, assembledId(channelId), positive, value));
  }

  @Override
  public void setAnalogSource(final String channelId, final String name) {
    PacketDistributor.sendToServer(
        new C2SModuleSetAnalogSource(be.getBlockPos(), (byte) socket, assembledId(channelId), name));
  }

  @Override
  public void setChannelFlag(final String channelId, final ModuleSetting flag, final boolean enabled) {
    PacketDistributor.sendToServer(
        new C2SModuleSetChannelFlag(be.getBlockPos(), (byte) socket, assembledId(channelId), flag.flag(), enabled));
  }

  @Override
  public void setChannelNumber(
        final String channelId,
        final ChannelNumber number,
        final int value) {
    PacketDistributor.sendToServer(
        new C2SModuleSetChannelNumber(
            be.getBlockPos(), (byte) socket, assembledId(channelId), number.flag(), value));
  }

  @Override
  public void setChannelTravel(
        final String channelId,
        final ChannelTravel travel) {
    PacketDistributor.sendToServer(
        new C2SModuleSetChannelTravel(
            be.getBlockPos(), (byte) socket, assembledId(channelId), travel.flag()));
  }

  @Override
  public void setFrequency(final String channelId, final int index, final ItemStack freq) {
    // The stack is copied so that later changes to the caller's ItemStack do not reach the packet.
    PacketDistributor.sendToServer(
        new C2SModuleSetFrequency(
            be.getBlockPos(), (byte) socket, assembledId(channelId), index, freq.copy()));
  }

  @Override
  public void setName(final String name) {
    MountedModule node = module();
    // The local node stores the sanitized name, while the packet carries the raw name as given.
    if (node != null)
      node.setCustomName(MountedModule.sanitizeName(name));
    PacketDistributor.sendToServer(
        new C2SModuleSetName(be.getBlockPos(), (byte) socket, subPath, name));
  }

  @Override
  public void setOrientation(final int degrees) {
    MountedModule node = module();
    if (node != null) {
      // The local node's config is replaced with one carrying the new orientation, and the same
      // degrees are then sent.
      node.setConfig(node.config().withOrientation(degrees));
    }
    PacketDistributor.sendToServer(
        new C2SModuleSetOrientation(be.getBlockPos(), (byte) socket, subPath, degrees));
  }

  @Override
  public void clearFrequencies() {
    // Node-wide packets send subPath itself, with no channel id.
    PacketDistributor.sendToServer(
        new C2SModuleClearFrequencies(be.getBlockPos(), (byte) socket, subPath));
  }

  @Override
  public void reopenModuleMenu() {
    PacketDistributor.sendToServer(
        new C2SOpenModuleMenu(be.getBlockPos(), (byte) socket, subPath));
  }
}
