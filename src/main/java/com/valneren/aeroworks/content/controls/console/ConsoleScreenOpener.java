package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.content.controls.module.C2SOpenModuleMenu;
import com.valneren.aeroworks.content.controls.module.MountedModule;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side opener for a console.
 *
 * <p>Jumps straight to a module's config when the console group holds a single
 * module without heads; otherwise shows the {@link ConsoleScreen} overview.
 */
public final class ConsoleScreenOpener {

    private ConsoleScreenOpener() {
    }

    /**
     * Jumps straight to the lone mounted module's config when it has no heads,
     * otherwise shows the overview. Shows a message when nothing is mounted.
     */
    public static void open(ConsoleBlockEntity console) {
        // Only the last mounted module found is kept, which is enough because the direct jump is
        // taken only when exactly one module is counted.
        int mountedCount = 0;
        ConsoleBlockEntity onlyConsole = null;
        int onlySocket = -1;
        boolean anyHeads = false;
        for (ConsoleBlockEntity member : ConsoleGroup.of(console)) {
            for (int i = 0; i < member.socketCount(); i++) {
                MountedModule module = member.module(i);
                if (module != null) {
                    mountedCount++;
                    onlyConsole = member;
                    onlySocket = i;
                    anyHeads |= !module.heads().isEmpty();
                }
            }
        }
        Minecraft mc = Minecraft.getInstance();
        if (mountedCount == 0) {
            if (mc.player != null) {
                mc.player.displayClientMessage(
                    Component.translatable("message.aeroworks.console.no_modules"), true);
            }
            return;
        }
        // With one module and no heads the overview would show a single row, so its menu is asked
        // for directly with an empty sub-path.
        if (mountedCount == 1 && !anyHeads) {
            // Skip the one-row tree; open the module menu directly.
            PacketDistributor.sendToServer(new C2SOpenModuleMenu(onlyConsole.getBlockPos(), (byte) onlySocket, ""));
            return;
        }
        mc.setScreen(new ConsoleScreen(console));
    }

    /**
     * Whether opening should show the overview panel (true) or jump straight into
     * the single module's menu (false). Any module with heads forces the overview.
     */
    public static boolean hasOverview(ConsoleBlockEntity console) {
        // This must agree with the decision in open(): no modules, or one module without heads,
        // gives false.
        int mounted = 0;
        for (ConsoleBlockEntity member : ConsoleGroup.of(console)) {
            for (int i = 0; i < member.socketCount(); i++) {
                MountedModule module = member.module(i);
                if (module != null) {
                    mounted++;
                    if (!module.heads().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        // Zero mounted modules also returns false, even though open() then shows a message instead
        // of a menu.
        return mounted > 1;
    }
}
