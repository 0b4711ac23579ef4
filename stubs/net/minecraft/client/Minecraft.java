// Stand-in for Minecraft's Minecraft: the one client singleton; the harness fills its public fields, and setScreen opens/closes screens.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    public @Nullable HitResult hitResult;
    public @Nullable MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final DeltaTracker.Timer timer = new DeltaTracker.Timer(1f, 1f);
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Closes the current screen (its {@code removed()}) and opens {@code next} sized to the GUI-scaled window. */
    public void setScreen(@Nullable Screen next) {
        Screen old = this.screen;
        if (old != null && next != old) old.removed();
        this.screen = next;
        if (next != null) {
            mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            // Here the screen is simply left empty; Minecraft instead opens the title screen when
            // no level is loaded, or the death screen when the player is dead.
            mouseHandler.grabMouse();
        }
    }

    /** One client tick of the open screen. */
    public void tick() {
        // Only the open screen is ticked here, whereas Minecraft's tick also advances the level,
        // the player and input handling.
        if (screen != null) screen.tick();
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }
}
