/*
 * Keeps a joystick console whose socket 0 holds a non-removable joystick module with one button
 * head named "grip", and exposes tilt, button and flag accessors over that module's channels. On
 * load, a tag with no "Modules" key but with any of the older keys is first rewritten into a
 * one-entry Modules list, then passed to the parent read. After a read or a component apply, the
 * fixed module is created if absent and re-marked non-removable. The flag setters change channel
 * configs and act only on the server.
 */
package com.valneren.aeroworks.content.joystick;

import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.ModuleSetting;
import com.valneren.aeroworks.content.controls.module.MountedModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class JoystickBlockEntity extends ConsoleBlockEntity {
    /**
     * The old inventory held ten frequency stacks as five pairs, in the same order as the binding
     * indices below: each index n owns slots 2n and 2n+1, so button (4) owns slots 8 and 9.
     */
    private static final int LEGACY_FREQUENCY_SLOTS = 10;
    /**
     * Indices into the five-entry legacy binding array in the order forward, right, back, left,
     * button.
     */
    private static final int LEGACY_FORWARD = 0;
    private static final int LEGACY_RIGHT = 1;
    private static final int LEGACY_BACK = 2;
    private static final int LEGACY_LEFT = 3;
    private static final int LEGACY_BUTTON = 4;

    public JoystickBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void initialize() {
        // Installed before the parent initializes, so socket 0 is already filled when that runs.
        ensureFixedModule();
        super.initialize();
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Migration runs only when "Modules" is absent, so a tag already in the newer form is
        // never rewritten.
        if (!tag.contains("Modules") && (tag.contains("Frequencies") || tag.contains("Bindings") || tag.contains("TiltX")))
            migrateLegacyTag(tag, registries);
        super.read(tag, registries, clientPacket);
        // Re-marks the module and every head non-removable, whatever state the read left them in,
        // and recreates the default if socket 0 came back empty.
        markFixed(ensureFixedModule());
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        markFixed(ensureFixedModule());
    }

    @Override
    protected boolean skipContentsComponent() {
        // An empty socket 0 also counts as pristine here.
        return isPristine();
    }

    /**
     * Returns socket 0's module, installing the default only when the socket is empty; an existing
     * module of any type is returned unchanged.
     */
    private MountedModule ensureFixedModule() {
        MountedModule module = module(0);
        if (module == null) {
            module = defaultFixedModule();
            installModule(0, module);
        }
        return module;
    }

    /**
     * True only for an empty socket or the exact default layout: an unnamed joystick with default
     * config and a single head "grip" that is an unnamed, head-less button with default config.
     * Channel values such as tilt are not compared, so a tilted but otherwise default joystick is
     * still pristine.
     */
    private boolean isPristine() {
        MountedModule module = module(0);
        if (module == null)
            return true;
        if (module.type() != AeroworksModuleTypes.JOYSTICK || module.customName() != null
                || !module.config().equals(ModuleConfig.defaultFor(AeroworksModuleTypes.JOYSTICK))
                || module.heads().size() != 1)
            return false;
        MountedModule head = module.heads().get("grip");
        return head != null && head.type() == AeroworksModuleTypes.BUTTON && head.customName() == null
                && head.heads().isEmpty() && head.config().equals(ModuleConfig.defaultFor(AeroworksModuleTypes.BUTTON));
    }

    private static MountedModule defaultFixedModule() {
        MountedModule module = new MountedModule(AeroworksModuleTypes.JOYSTICK,
                ModuleConfig.defaultFor(AeroworksModuleTypes.JOYSTICK));
        module.attachHead("grip",
                new MountedModule(AeroworksModuleTypes.BUTTON, ModuleConfig.defaultFor(AeroworksModuleTypes.BUTTON)));
        markFixed(module);
        return module;
    }

    private static void markFixed(MountedModule module) {
        module.setRemovable(false);
        // Recurses, so heads nested at any depth become non-removable too.
        for (MountedModule head : module.heads().values())
            markFixed(head);
    }

    private static void migrateLegacyTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Without a "Frequencies" key all ten slots stay empty stacks.
        ItemStackHandler frequencies = new ItemStackHandler(LEGACY_FREQUENCY_SLOTS);
        if (tag.contains("Frequencies")) {
            // A copy is edited so the caller's tag keeps its original "Frequencies" entry. Forcing
            // "Size" to ten keeps slots 8 and 9 in range even if a smaller size was stored.
            CompoundTag freqTag = tag.getCompound("Frequencies").copy();
            freqTag.putInt("Size", LEGACY_FREQUENCY_SLOTS);
            frequencies.deserializeNBT(registries, freqTag);
        }

        // Defaults in legacy order. A shorter stored list overrides only its leading entries, and
        // entries past the fifth are ignored.
        String[] bindings = {"key.keyboard.w", "key.keyboard.d", "key.keyboard.s", "key.keyboard.a", "key.mouse.left"};
        if (tag.contains("Bindings")) {
            ListTag bindList = tag.getList("Bindings", Tag.TAG_STRING);
            for (int i = 0; i < bindings.length && i < bindList.size(); i++)
                bindings[i] = bindList.getString(i);
        }

        // ShowHud and UseMouseInput default to true when absent, and SpringBack defaults to false.
        boolean showHud = !tag.contains("ShowHud") || tag.getBoolean("ShowHud");
        boolean useMouseInput = !tag.contains("UseMouseInput") || tag.getBoolean("UseMouseInput");
        boolean springBack = tag.contains("SpringBack") && tag.getBoolean("SpringBack");

        ModuleConfig config = ModuleConfig.defaultFor(AeroworksModuleTypes.JOYSTICK);
        // X takes right as positive and left as negative, with frequency slots 2-3 and 6-7. Y
        // takes back as positive and forward as negative, with slots 4-5 and 0-1.
        config = config.withChannel("x", axisConfig(config.channel("x"),
                bindings[LEGACY_RIGHT], bindings[LEGACY_LEFT], frequencies,
                2, 6, useMouseInput, springBack, showHud));
        config = config.withChannel("y", axisConfig(config.channel("y"),
                bindings[LEGACY_BACK], bindings[LEGACY_FORWARD], frequencies,
                4, 0, useMouseInput, springBack, showHud));

        MountedModule module = new MountedModule(AeroworksModuleTypes.JOYSTICK, config);
        // A missing TiltX or TiltY reads as 0 from getByte.
        module.setValue("x", tag.getByte("TiltX"));
        module.setValue("y", tag.getByte("TiltY"));

        ModuleConfig buttonConfig = ModuleConfig.defaultFor(AeroworksModuleTypes.BUTTON);
        buttonConfig = buttonConfig.withChannel("press", buttonConfig.channel("press")
                .withPositiveKey(bindings[LEGACY_BUTTON])
                .withShowHud(showHud)
                .withFrequencyItem(0, frequencies.getStackInSlot(8))
                .withFrequencyItem(1, frequencies.getStackInSlot(9)));
        module.attachHead("grip", new MountedModule(AeroworksModuleTypes.BUTTON, buttonConfig));
        markFixed(module);

        // Stored as the single list entry with Socket 0, so the tag now has the newer shape that
        // the parent read receives.
        CompoundTag moduleTag = module.write(registries);
        moduleTag.putInt("Socket", 0);
        ListTag list = new ListTag();
        list.add(moduleTag);
        tag.put("Modules", list);
    }

    private static ModuleConfig.ChannelConfig axisConfig(ModuleConfig.ChannelConfig defaults, String positiveKey,
                                                         String negativeKey, ItemStackHandler frequencies,
                                                         int positiveSlot, int negativeSlot,
                                                         boolean analogActive, boolean springBack, boolean showHud) {
        // Frequency items 0-1 come from the positive slot pair and items 2-3 from the negative
        // pair. For example, positiveSlot 2 and negativeSlot 6 copy slots 2, 3, 6 and 7.
        return defaults.withPositiveKey(positiveKey).withNegativeKey(negativeKey)
                .withAnalogActive(analogActive).withSpringBack(springBack).withShowHud(showHud)
                .withFrequencyItem(0, frequencies.getStackInSlot(positiveSlot))
                .withFrequencyItem(1, frequencies.getStackInSlot(positiveSlot + 1))
                .withFrequencyItem(2, frequencies.getStackInSlot(negativeSlot))
                .withFrequencyItem(3, frequencies.getStackInSlot(negativeSlot + 1));
    }

    /**
     * Values go through clampStep before narrowing to byte; with no module the result is 0.
     */
    public byte getTiltX() { return (byte) legacyValue("x"); }

    public byte getTiltY() { return (byte) legacyValue("y"); }

    /**
     * "grip/press" addresses the press channel of the grip head, and any non-zero value counts as
     * pressed.
     */
    public boolean isButtonPressed() { return legacyValue("grip/press") != 0; }

    public boolean isPowered() { return level != null && level.hasNeighborSignal(getBlockPos()); }

    /**
     * Reads the flag from channel x only, while the setter writes it to every channel.
     */
    public boolean isShowHud() {
        MountedModule module = module(0);
        return module != null && module.showHudFor("x");
    }

    public void setShowHud(boolean show) { legacyChannelFlag(ModuleSetting.SHOW_HUD, show); }

    public boolean isUseMouseInput() {
        MountedModule module = module(0);
        return module != null && module.analogActiveFor("x");
    }

    public void setUseMouseInput(boolean use) { legacyChannelFlag(ModuleSetting.ANALOG_ACTIVE, use); }

    public boolean isSpringBack() {
        MountedModule module = module(0);
        return module != null && module.springBackFor("x");
    }

    public void setSpringBack(boolean springBack) { legacyChannelFlag(ModuleSetting.SPRING_BACK, springBack); }

    /**
     * Latch follows redstone power. Only x's latch is compared, and both axes are rewritten when
     * it differs, which keeps y in step with x. The tilt values are applied after the latch
     * update.
     */
    public void setTiltFromController(byte tiltX, byte tiltY) {
        MountedModule module = module(0);
        boolean latch = isPowered();
        if (module != null && module.latchFor("x") != latch) {
            updateChannelConfig(0, "x", config -> config.withLatch(latch));
            updateChannelConfig(0, "y", config -> config.withLatch(latch));
        }
        setChannelFromController(0, "x", tiltX);
        setChannelFromController(0, "y", tiltY);
    }

    private int legacyValue(String channelId) {
        MountedModule module = module(0);
        return module == null ? 0 : clampStep(module.value(channelId));
    }

    private void legacyChannelFlag(ModuleSetting setting, boolean value) {
        MountedModule module = module(0);
        // Does nothing on the client, before a level is set, or when socket 0 is empty.
        if (module == null || level == null || level.isClientSide)
            return;
        boolean changed = false;
        for (ControlChannel channel : module.channels()) {
            // SHOW_HUD goes to every channel; other settings go only to channels that offer them.
            if (channel.offers(setting) || setting == ModuleSetting.SHOW_HUD) {
                if (module.updateChannelConfig(channel.id(), config -> setting.apply(config, value)))
                    changed = true;
            }
        }
        // configChanged fires once, and only if at least one channel update reported a change.
        if (changed)
            configChanged();
    }
}
