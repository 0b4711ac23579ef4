package com.valneren.aeroworks.content.controls.console;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.valneren.aeroworks.content.controls.ScrollAnimation;
import com.valneren.aeroworks.content.controls.module.C2SOpenModuleMenu;
import com.valneren.aeroworks.content.controls.module.ModulePartRender;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.valneren.aeroworks.content.controls.socket.SubSocket;
import com.valneren.aeroworks.foundation.gui.AeroworksGuiTextures;
import com.valneren.aeroworks.foundation.gui.widget.HoverTintIconButton;
import com.simibubi.create.foundation.gui.AllIcons;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The console overview: one row per mounted module, clickable to open that
 * module's config. Shown for a whole grid group; when the group holds more
 * than one console, each row also names the console it belongs to.
 */
public class ConsoleScreen extends Screen {

    /** Panel chrome; its regions are named {@code AeroworksGuiTextures.CONSOLE_*}. */
    private static final int WINDOW_WIDTH = 198;
    private static final int WINDOW_HEIGHT = 153;
    /** Row plates are stacked with a two-pixel gap between them. */
    private static final int ROW_WIDTH = 174;
    private static final int ROW_HEIGHT = 28;
    private static final int ROW_GAP = 2;
    /**
     * Scrolling moves by whole rows, so one wheel notch shifts the list by one row plus its gap
     * (30 px).
     */
    private static final int SCROLL_STEP = ROW_HEIGHT + ROW_GAP;
    private static final int ITEM_OFFSET_X = 6;
    private static final int ITEM_OFFSET_Y = 6;
    private static final int LABEL_X = 26;

    private static final int ROW_X = 8;

    private static final int LIST_BOX_X = 4;
    private static final int LIST_BOX_Y = 16;
    private static final int LIST_BOX_W = 182;
    private static final int LIST_BOX_H = 106;
    private static final int LIST_PAD = 4;

    // Relative to the panel origin.
    private static final int TITLE_X = 7;
    private static final int TITLE_Y = 4;
    // Measured back from the panel's right and bottom edges.
    private static final int SAVE_OFFSET_X = 33;
    private static final int SAVE_OFFSET_Y = 24;

    private static final int TITLE_COLOR = 0x592424;
    private static final int LABEL_COLOR = 0x404040;
    private static final int CONSOLE_NAME_COLOR = 0x808080;
    private static final int HOVER_TINT = 0x30FFFFFF;

    /** Offset of the console preview from the panel's right edge and vertical middle. */
    private static final int PREVIEW_OFFSET_X = 34;
    private static final int PREVIEW_OFFSET_Y = 41;

    /** Zoom of the 3D console preview; the console model spans about a block. */
    private static final float PREVIEW_SCALE = 42.0f;

    /** Module idle pose — the console just sits. */
    private static final ModulePartRender.ChannelValues REST = id -> 0.0f;

    private final ConsoleBlockEntity console;

    private final List<Row> rows = new ArrayList<>();

    private int windowLeft;
    private int windowTop;
    private int rowLeft;
    private int listLeft;
    private int listTop;

    // Total height of the list content, and how many of its pixels are scrolled past.
    private int contentHeight;
    private int scroll;
    // Eased toward `scroll` each frame so wheel clicks glide.
    private float renderedScroll;

    /**
     * One list row: a mounted module, or one of its nested heads. {@code subPath}
     * is the sub-socket path from the mounted module to the row's module (empty
     * for a root row); {@code depth} indents nested rows.
     */
    private record Row(
        BlockPos pos, int socket, String subPath, Component label, @Nullable Component consoleName,
        ItemStack icon, int depth
    ) {
    }

    public ConsoleScreen(ConsoleBlockEntity console) {
        super(console.getBlockState().getBlock().getName());
        this.console = console;
    }

    /**
     * Lists every mounted module, recursing into each one's nested heads depth-
     * first. A row knows its socket chain via {@code subPath} so clicking any row
     * opens exactly that module.
     */
    private void buildRows() {
        rows.clear();
        // Every console in the grid group contributes rows, in the order the group returns them.
        List<ConsoleBlockEntity> deck = ConsoleGroup.of(console);
        for (ConsoleBlockEntity member : deck) {
            Component consoleName = null;
            // A console name is attached only when the group holds more than one console; a null
            // name later selects the one-line row layout.
            if (deck.size() > 1) {
                consoleName = member.getBlockState().getBlock().getName();
                // The console this screen was opened from is shown in italics so it stands out
                // from its neighbours.
                if (member == console) {
                    consoleName = consoleName.copy().withStyle(ChatFormatting.ITALIC);
                }
            }
            for (int i = 0; i < member.socketCount(); i++) {
                MountedModule module = member.module(i);
                if (module != null) {
                    addNode(member.getBlockPos(), consoleName, i, "", module, 0);
                }
            }
        }
    }

    /** Adds one module row then recurses into its heads. */
    private void addNode(BlockPos pos, @Nullable Component consoleName, int socket, String subPath,
                         MountedModule module, int depth) {
        ItemStack icon = module.toStack();
        rows.add(new Row(pos, socket, subPath, icon.getHoverName(), consoleName, icon, depth));
        for (SubSocket sub : module.type().subSockets().values()) {
            MountedModule head = module.heads().get(sub.id());
            if (head != null) {
                // Root rows keep an empty path, and nested ids are joined with '/', for example
                // "a" and then "a/b", so the path sent on click reaches exactly this head.
                addNode(pos, consoleName, socket,
                    subPath.isEmpty() ? sub.id() : subPath + "/" + sub.id(), head, depth + 1);
            }
        }
    }

    @Override
    protected void init() {
        buildRows();
        // Content height is rows times step, less the trailing gap, plus padding above and below;
        // e.g. 3 rows give 3*30-2+8 = 96 px, which fits the 106 px box without scrolling. An empty
        // list counts as zero height.
        contentHeight = rows.isEmpty() ? 0 : rows.size() * SCROLL_STEP - ROW_GAP + 2 * LIST_PAD;

        windowLeft = (width - WINDOW_WIDTH) / 2;
        windowTop = (height - WINDOW_HEIGHT) / 2;
        rowLeft = windowLeft + ROW_X;
        listLeft = windowLeft + LIST_BOX_X;
        listTop = windowTop + LIST_BOX_Y;
        // The rows may have changed since the last init, for example after a resize, so an old
        // scroll offset is clamped back into range; it never goes below 0, even when the content
        // is shorter than the box.
        scroll = Mth.clamp(scroll, 0, Math.max(0, contentHeight - LIST_BOX_H));

        // A green confirm glyph in the panel's bottom-right corner closes the overview.
        HoverTintIconButton saveButton = new HoverTintIconButton(
            windowLeft + WINDOW_WIDTH - SAVE_OFFSET_X, windowTop + WINDOW_HEIGHT - SAVE_OFFSET_Y,
            AllIcons.I_CONFIRM, 0x80FF80
        );
        saveButton.withCallback(this::onClose);
        saveButton.setToolTip(Component.translatable("gui.aeroworks.module.done"));
        addRenderableWidget(saveButton);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dim the world so the panel stands out, but drop the default screen blur.
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        AeroworksGuiTextures.CONSOLE_BACKGROUND.render(g, windowLeft, windowTop);
    }

    @Override
    public void tick() {
        // A destroyed console closes its overview.
        if (console.isRemoved()) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The drawn offset trails the target offset, so row positions and hit tests both follow
        // the eased value rather than the clamped target.
        renderedScroll = ScrollAnimation.approach(renderedScroll, scroll);

        g.drawString(font, title, windowLeft + TITLE_X, windowTop + TITLE_Y, TITLE_COLOR, false);
        renderConsolePreview(g);

        Row hovered = rowAt(mouseX, mouseY);
        g.enableScissor(listLeft, listTop, listLeft + LIST_BOX_W, listTop + LIST_BOX_H);
        for (int i = 0; i < rows.size(); i++) {
            int rowTop = rowTop(i);
            // Rows lying wholly outside the list box are skipped; rows that straddle its edge are
            // drawn and then trimmed by the scissor.
            if (rowTop + ROW_HEIGHT < listTop || rowTop > listTop + LIST_BOX_H) {
                continue;
            }
            renderRow(g, rows.get(i), rowTop, hovered);
        }
        g.disableScissor();
    }

    /**
     * Draws the console and its mounted modules as a 3D preview to the right of
     * the panel, always shown north-facing and floor-mounted.
     */
    private void renderConsolePreview(GuiGraphics g) {
        // The preview always uses a fixed north-facing, floor-mounted state, whatever the real
        // block's placement, so the view never changes with how the console was placed.
        Direction facing = Direction.NORTH;
        BlockState state = console.getBlockState()
            .setValue(ConsoleBlock.FACING, facing)
            .setValue(ConsoleBlock.CEILING, false);
        int px = windowLeft + WINDOW_WIDTH + PREVIEW_OFFSET_X;
        int py = windowTop + WINDOW_HEIGHT / 2 + PREVIEW_OFFSET_Y;

        PoseStack ms = g.pose();
        ms.pushPose();
        ms.translate(px, py, 200);
        // The Y scale is negated because GUI Y grows downward while model Y grows upward.
        ms.scale(PREVIEW_SCALE, -PREVIEW_SCALE, PREVIEW_SCALE);
        ms.mulPose(Axis.XP.rotationDegrees(30));
        ms.mulPose(Axis.YP.rotationDegrees(225));
        // Moves the pivot to the block centre so that the two rotations above turn the model about
        // its middle.
        ms.translate(-0.5, -0.5, -0.5);

        MultiBufferSource.BufferSource buffers = g.bufferSource();
        VertexConsumer vb = buffers.getBuffer(RenderType.cutout());
        // Full-bright light (0xF000F0) keeps the preview independent of the world's lighting at
        // the console.
        CachedBuffers.block(state).light(LightTexture.FULL_BRIGHT).renderInto(ms, vb);
        List<Socket> sockets = console.sockets();
        for (int i = 0; i < sockets.size(); i++) {
            MountedModule module = console.module(i);
            if (module == null) {
                continue;
            }
            Socket socket = sockets.get(i);
            Vec3 offset = socket.offset();
            for (ModulePartRender.RenderPart part : ModulePartRender.flatten(module, socket.type())) {
                PartialModel partial = ModulePartials.get(part.model());
                if (partial == null) {
                    continue;
                }
                // The part is moved to the block centre, turned to the facing, placed at the
                // socket offset (measured from the centre in X and Z), then rotated by the socket
                // orientation about its own base centre.
                SuperByteBuffer partBuffer = CachedBuffers.partial(partial, state)
                    .translate(0.5, 0, 0.5)
                    .rotateYDegrees(-facing.toYRot())
                    .translate(offset.x - 0.5, offset.y, offset.z - 0.5)
                    .rotate(socket.orientation())
                    .translate(-0.5, 0, -0.5);
                ModulePartRender.apply(partBuffer, part,
                    ModulePartRender.displayValues(module, REST), socket.orientation(), false);
                partBuffer.light(LightTexture.FULL_BRIGHT).renderInto(ms, vb);
            }
        }
        // The buffers are flushed under 3D item lighting, then flat item lighting is restored for
        // the 2D GUI drawing that follows.
        Lighting.setupFor3DItems();
        buffers.endBatch();
        Lighting.setupForFlatItems();
        ms.popPose();
    }

    private int rowTop(int index) {
        // The float scroll value is truncated to whole pixels, so rows snap to integer positions
        // while easing.
        return (int) (listTop + LIST_PAD + index * SCROLL_STEP - renderedScroll);
    }

    private void renderRow(GuiGraphics g, Row row, int rowTop, @Nullable Row hovered) {
        AeroworksGuiTextures sprite =
            row.depth() == 0 ? AeroworksGuiTextures.CONSOLE_ROW : AeroworksGuiTextures.CONSOLE_ROW_SUB;
        sprite.render(g, rowLeft, rowTop);
        if (hovered == row) {
            g.fill(rowLeft, rowTop, rowLeft + ROW_WIDTH, rowTop + ROW_HEIGHT, HOVER_TINT);
        }
        if (!row.icon().isEmpty()) {
            g.renderItem(row.icon(), rowLeft + ITEM_OFFSET_X, rowTop + ITEM_OFFSET_Y);
        }
        if (row.consoleName() == null) {
            g.drawString(font, row.label(), rowLeft + LABEL_X, rowTop + 10, LABEL_COLOR, false);
        } else {
            // Two lines for grouped consoles: the module, then which console it's on.
            g.drawString(font, row.label(), rowLeft + LABEL_X, rowTop + 5, LABEL_COLOR, false);
            g.drawString(font, row.consoleName(), rowLeft + LABEL_X, rowTop + 15, CONSOLE_NAME_COLOR, false);
        }
    }

    private @Nullable Row rowAt(double mouseX, double mouseY) {
        // Clicks outside the visible list box never hit a row, even one drawn partly past its
        // edge, because the scissor clips that part.
        if (mouseX < rowLeft || mouseX >= rowLeft + ROW_WIDTH
            || mouseY < listTop || mouseY >= listTop + LIST_BOX_H) {
            return null;
        }
        for (int i = 0; i < rows.size(); i++) {
            int rowTop = rowTop(i);
            if (mouseY >= rowTop && mouseY < rowTop + ROW_HEIGHT) {
                return rows.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Row row = rowAt(mouseX, mouseY);
        if (row != null) {
            minecraft.getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, 0.25f));
            // Ask the server to open the clicked module's config menu.
            PacketDistributor.sendToServer(new C2SOpenModuleMenu(row.pos(), (byte) row.socket(), row.subPath()));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (contentHeight > LIST_BOX_H) {
            // Each wheel notch moves exactly one row whatever its magnitude; signum turns any
            // positive delta into a scroll up (a smaller offset).
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY) * SCROLL_STEP, 0, contentHeight - LIST_BOX_H);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
