package dev.nathan.artisanworktables.client;

import dev.nathan.artisanworktables.block.WorktableBlockEntity;
import dev.nathan.artisanworktables.menu.WorktableMenu;
import dev.nathan.artisanworktables.table.TableTier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** Container screen for the worktable tiers: a textured panel per tier and, for the fluid-enabled tiers,
 *  a blue fill gauge on the right with a tooltip. */
public class WorktableScreen extends AbstractContainerScreen<WorktableMenu> {

    private static final ResourceLocation BG_WORKTABLE =
            ResourceLocation.fromNamespaceAndPath("artisanworktables", "textures/gui/worktable_3.png");
    private static final ResourceLocation BG_WORKSTATION =
            ResourceLocation.fromNamespaceAndPath("artisanworktables", "textures/gui/workstation_3.png");
    private static final ResourceLocation BG_WORKSHOP =
            ResourceLocation.fromNamespaceAndPath("artisanworktables", "textures/gui/worktable_5.png");

    private final int tankX, tankW;
    private final int tankY = 18, tankH = 50;

    public WorktableScreen(WorktableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        TableTier tier = menu.worktable().tier();
        // The 5x5 panel is taller (176x256) than the 3x3 ones (176x222).
        this.imageWidth = 176;
        this.imageHeight = tier.gridSize() == 5 ? 256 : 222;
        // Keeps the inventory label 94 px above the panel's bottom edge, where the player
        // inventory sits: 222 gives 128 and 256 gives 162.
        this.inventoryLabelY = this.imageHeight - 94;
        if (tier == TableTier.WORKSHOP) {
            // the Workshop image has its own narrower tank well
            this.tankX = 160;
            this.tankW = 10;
        } else {
            this.tankX = 154;
            this.tankW = 12;
        }
    }

    private ResourceLocation background() {
        return switch (menu.worktable().tier()) {
            case WORKTABLE -> BG_WORKTABLE;
            case WORKSTATION -> BG_WORKSTATION;
            case WORKSHOP -> BG_WORKSHOP;
        };
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // One textured panel blit.
        g.blit(background(), leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);

        // On the 3x3 tiers, draw three empty slot cells in the right-hand column.
        if (menu.worktable().tier() != TableTier.WORKSHOP) {
            int resultX = 124, resultY = 35;
            for (int i = 0; i < WorktableBlockEntity.EXTRA_OUTPUT_SLOTS; i++) {
                // Cells sit one, two and three rows (18 px each) below resultY, moved 1 px up and
                // left so the 18x18 dark border frames a 16x16 slot.
                int sx = leftPos + resultX - 1, sy = topPos + resultY + 18 * (i + 1) - 1;
                g.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
            }
        }

        // fluid gauge
        renderFluid(g);
    }

    private void renderFluid(GuiGraphics g) {
        if (!menu.worktable().tier().hasFluid()) return;
        FluidTank tank = menu.worktable().tank();
        // Returning here keeps an empty tank blank, since the one-pixel minimum below would
        // otherwise always show a sliver.
        if (tank.getFluidAmount() <= 0) return;
        // The long cast keeps amount * tankH from overflowing, and the capacity floor of 1 avoids
        // dividing by zero. Any fluid shows at least 1 px: 500 of 4000 with tankH 50 gives 6 px.
        int fill = Math.max(1, (int) (tank.getFluidAmount() * (long) tankH / Math.max(1, tank.getCapacity())));
        int x0 = leftPos + tankX, y0 = topPos + tankY;
        // The top edge is y0 + (tankH - fill), so the bar grows up from the bottom of the well.
        g.fill(x0, y0 + (tankH - fill), x0 + tankW, y0 + tankH, 0xFF3F76E4);  // water blue, drawn from the bottom
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background first, so it is not drawn here again.
        super.render(g, mouseX, mouseY, partialTick);
        // The item tooltip is drawn first, so the fluid tooltip below is drawn after it.
        renderTooltip(g, mouseX, mouseY);
        // fluid tooltip
        if (menu.worktable().tier().hasFluid()) {
            // The hover area is the tank well padded by 2 px on every side, which is tankW + 4 by
            // tankH + 4.
            int tx0 = leftPos + tankX - 2, ty0 = topPos + tankY - 2;
            if (mouseX >= tx0 && mouseX < tx0 + tankW + 4 && mouseY >= ty0 && mouseY < ty0 + tankH + 4) {
                FluidStack fs = menu.worktable().getFluid();
                if (!fs.isEmpty()) {
                    g.renderTooltip(font, Component.literal(fs.getHoverName().getString() + ": " + fs.getAmount() + " mB"), mouseX, mouseY);
                } else {
                    g.renderTooltip(font, Component.literal("Empty"), mouseX, mouseY);
                }
            }
        }
    }
}
