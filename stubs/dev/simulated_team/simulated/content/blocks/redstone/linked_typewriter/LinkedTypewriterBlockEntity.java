// Stand-in for Simulated's LinkedTypewriterBlockEntity: keeps its one user, its bound keys and its pressed keys.
package dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LinkedTypewriterBlockEntity extends SmartBlockEntity {
    @Nullable
    private UUID user;
    private final LinkedTypewriterEntries entries = new LinkedTypewriterEntries();
    /** Keys held down on this typewriter right now. */
    public final Set<Integer> pressedKeys = new LinkedHashSet<>();

    public LinkedTypewriterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Nullable
    public UUID getUser() {
        return user;
    }

    /** True when this player is the typewriter's user. */
    public boolean checkUser(UUID id) {
        return id != null && id.equals(user);
    }

    /** Takes the typewriter for this player if it is free (or already theirs); false when someone else uses it. */
    public boolean checkAndStartUsing(UUID id) {
        if (user != null && !user.equals(id)) return false;
        boolean fresh = user == null;
        user = id;
        if (fresh) {
            Player player = playerOf(id);
            if (player != null) sendConnectMessage(player);
        }
        return true;
    }

    /** Lets go of the current user and releases every held key. */
    public void disconnectUser() {
        if (user == null) return;
        Player player = playerOf(user);
        user = null;
        pressedKeys.clear();
        if (player != null) sendDisconnectMessage(player);
    }

    /** The user and the bound keys travel with saves and client syncs. */
    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (user != null) tag.putUUID("User", user);
        tag.putIntArray("Keys", entries.keys());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        user = tag.hasUUID("User") ? tag.getUUID("User") : null;
        entries.setKeys(tag.getIntArray("Keys"));
    }

    public LinkedTypewriterEntries getTypewriterEntries() {
        return entries;
    }

    public void sendConnectMessage(Player player) {
        player.displayClientMessage(Component.translatable("simulated.linked_typewriter.connected"), true);
    }

    public void sendDisconnectMessage(Player player) {
        player.displayClientMessage(Component.translatable("simulated.linked_typewriter.disconnected"), true);
    }

    @Nullable
    private Player playerOf(UUID id) {
        return level == null ? null : level.getPlayerByUUID(id);
    }
}
