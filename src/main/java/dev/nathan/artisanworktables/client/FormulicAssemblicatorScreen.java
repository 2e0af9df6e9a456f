/*
 * Draws the assemblicator GUI from the client menu. It paints the frame, slots, and energy and
 * fluid bars from values synced into the menu. When a formula is present, it shows ghost items in
 * empty grid slots for the recipe the formula names. The buttons only send button ids to the
 * server through the menu, and tooltips and a status line reflect the menu's mode flags.
 */
package dev.nathan.artisanworktables.client;

import dev.nathan.artisanworktables.block.assembler.AssemblicatorLayout;
import dev.nathan.artisanworktables.item.CraftingFormulaItem;
import dev.nathan.artisanworktables.menu.FormulicAssemblicatorMenu;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.items.SlotItemHandler;

public class FormulicAssemblicatorScreen extends AbstractContainerScreen<FormulicAssemblicatorMenu> {

    public FormulicAssemblicatorScreen(FormulicAssemblicatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Size comes from the menu so it tracks the tier's layout; the inventory label sits 94
        // pixels above the bottom edge.
        this.imageWidth = menu.guiWidth();
        this.imageHeight = menu.guiHeight();
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos, y = topPos;
        // Clicks send only the menu id and a button constant; the menu on the server decides what
        // the button does.
        addRenderableWidget(Button.builder(
                Component.translatable("gui.artisanworktables.encode"),
                btn -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FormulicAssemblicatorMenu.BTN_ENCODE)
        ).bounds(x + 8, y + 36, 52, 14).tooltip(Tooltip.create(Component.translatable("gui.artisanworktables.encode.hint"))).build());

        addRenderableWidget(Button.builder(Component.literal("Auto"),
                btn -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FormulicAssemblicatorMenu.BTN_AUTO)
        ).bounds(x + 62, y + 18, 34, 14).build());

        addRenderableWidget(Button.builder(Component.literal("Stock"),
                btn -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FormulicAssemblicatorMenu.BTN_STOCK)
        ).bounds(x + 62, y + 34, 34, 14).build());

        // Placed relative to the bottom-right corner, so it moves with the tier-dependent GUI
        // size.
        addRenderableWidget(Button.builder(
                Component.translatable("gui.artisanworktables.craft"),
                btn -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FormulicAssemblicatorMenu.BTN_CRAFT)
        ).bounds(x + imageWidth - 86, y + imageHeight - 98, 70, 14).build());
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // Frame.
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFFC6C6C6);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xFF8B8B8B);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFFC6C6C6);

        for (Slot slot : menu.slots) {
            // Slot x and y mark the top-left of the 16x16 item area, so the 18x18 backdrop starts
            // one pixel up and left.
            int sx = x + slot.x - 1, sy = y + slot.y - 1;
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
        }

        // Ghost previews of recipe ingredients in empty grid slots.
        renderGhostIngredients(g, x, y);

        // Energy bar.
        int barH = 52, energyX = x + imageWidth - 12, energyY = y + 18;
        g.fill(energyX, energyY, energyX + 6, energyY + barH, 0xFF373737);
        // Scaled to the 50-pixel inner height, using long to avoid overflow and a divisor of at
        // least 1 for a zero maximum. Example: 20,000 of 40,000 FE fills 25 pixels.
        int energyFill = (int) ((long) menu.energyStored() * (barH - 2) / Math.max(1, menu.energyMax()));
        g.fill(energyX + 1, energyY + barH - 1 - energyFill, energyX + 5, energyY + barH - 1, 0xFFE04040);
        // Fluid bar.
        if (menu.fluidCapacity() > 0) {
            int fluidX = x + imageWidth - 22;
            g.fill(fluidX, energyY, fluidX + 6, energyY + barH, 0xFF373737);
            int fluidFill = (int) ((long) menu.fluidAmount() * (barH - 2) / Math.max(1, menu.fluidCapacity()));
            g.fill(fluidX + 1, energyY + barH - 1 - fluidFill, fluidX + 5, energyY + barH - 1, 0xFF3A7FDF);
        }
    }

    /** Draws translucent item ghosts for each recipe ingredient wherever the grid slot is empty. */
    private void renderGhostIngredients(GuiGraphics g, int x, int y) {
        // Returns with nothing drawn if the formula has no recipe id, there is no level, the id is
        // unknown, or the recipe is not an ArtisanRecipe.
        var formulaStack = menu.assembler().items().getStackInSlot(menu.layout().formula);
        var recipeIdOpt = CraftingFormulaItem.getRecipeId(formulaStack);
        if (recipeIdOpt.isEmpty() || minecraft.level == null) return;
        var holder = minecraft.level.getRecipeManager().byKey(recipeIdOpt.get());
        if (holder.isEmpty() || !(holder.get().value() instanceof ArtisanRecipe recipe)) return;

        AssemblicatorLayout l = menu.layout();
        int size = menu.assembler().tier().gridSize();
        long time = minecraft.level.getGameTime();

        // Shapeless ingredients fill the grid in order from the first grid slot.
        if (recipe.shapeless()) {
            for (int i = 0; i < recipe.shapelessIngredients().size(); i++) {
                Slot slot = findMachineSlot(l.gridStart + i);
                if (slot == null || slot.hasItem()) continue;
                drawGhost(g, x + slot.x, y + slot.y, recipe.shapelessIngredients().get(i), time);
            }
        } else {
            for (int row = 0; row < recipe.patternHeight(); row++) {
                // A row index beyond the stored pattern is read as an empty line; space and
                // underscore mark empty cells, and unknown or empty keys are skipped.
                String line = row < recipe.pattern().size() ? recipe.pattern().get(row) : "";
                for (int col = 0; col < recipe.patternWidth(); col++) {
                    if (col >= line.length()) continue;
                    char c = line.charAt(col);
                    if (c == ' ' || c == '_') continue;
                    Ingredient ing = recipe.key().get(c);
                    if (ing == null || ing.isEmpty()) continue;
                    // The index uses the machine's grid width, not the pattern's. Example: on a
                    // 3x3 grid, row 1 column 2 maps to gridStart + 5.
                    Slot slot = findMachineSlot(l.gridStart + row * size + col);
                    if (slot == null || slot.hasItem()) continue;
                    drawGhost(g, x + slot.x, y + slot.y, ing, time);
                }
            }
        }
    }

    /** Finds the screen slot that maps to a given machine container slot index. */
    private Slot findMachineSlot(int containerSlot) {
        for (Slot s : menu.slots) {
            // The first pass matches container indices only among menu slots whose index is below
            // the machine size. The second pass falls back to item-handler slot indices, and null
            // means no slot was found.
            if (!(s.index < menu.layout().size)) continue;
            if (s.getContainerSlot() == containerSlot) return s;
        }
        for (Slot s : menu.slots) {
            if (s instanceof SlotItemHandler handler) {
                if (handler.getSlotIndex() == containerSlot) return s;
            }
        }
        return null;
    }

    private void drawGhost(GuiGraphics g, int sx, int sy, Ingredient ing, long time) {
        ItemStack[] options = ing.getItems();
        if (options.length == 0) return;
        // Cycles through the options every 20 game ticks. Example: at tick 45 with 3 options,
        // 45/20 = 2, and 2 % 3 picks the third option.
        ItemStack display = options[(int) ((time / 20) % options.length)];
        // Translucent backdrop so ghost is visually distinct from real items.
        g.fill(sx, sy, sx + 16, sy + 16, 0x55FF5555);
        g.renderItem(display, sx, sy);
        g.renderItemDecorations(font, display, sx, sy);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after super.render, so they sit on top of slots and items; super.render
        // draws the background first.
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);

        // The hover areas match the 6x52 bar rectangles drawn in renderBg.
        int energyX = leftPos + imageWidth - 12, energyY = topPos + 18;
        if (mouseX >= energyX && mouseX < energyX + 6 && mouseY >= energyY && mouseY < energyY + 52) {
            g.renderTooltip(font, Component.literal(menu.energyStored() + " / " + menu.energyMax() + " FE"), mouseX, mouseY);
        }
        if (menu.fluidCapacity() > 0) {
            int fluidX = leftPos + imageWidth - 22;
            if (mouseX >= fluidX && mouseX < fluidX + 6 && mouseY >= energyY && mouseY < energyY + 52) {
                g.renderTooltip(font, Component.literal(menu.fluidAmount() + " / " + menu.fluidCapacity() + " mB"), mouseX, mouseY);
            }
        }

        // Upgrade placeholders that label themselves on hover when empty.
        AssemblicatorLayout l = menu.layout();
        // The upgrade labels show only while the slot is empty and hovered.
        Slot speed = findMachineSlot(l.upgradeSpeed);
        if (speed != null && isHovering(speed.x, speed.y, 16, 16, mouseX, mouseY) && !speed.hasItem()) {
            g.renderTooltip(font, Component.translatable("gui.artisanworktables.upgrade.speed"), mouseX, mouseY);
        }
        Slot energy = findMachineSlot(l.upgradeEnergy);
        if (energy != null && isHovering(energy.x, energy.y, 16, 16, mouseX, mouseY) && !energy.hasItem()) {
            g.renderTooltip(font, Component.translatable("gui.artisanworktables.upgrade.energy"), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
        // Status lines.
        String status = (menu.autoMode() ? "AUTO " : "") + (menu.stockControl() ? "STOCK " : "") + (menu.formulaEncoded() ? "FORMULA" : "");
        if (!status.isBlank()) g.drawString(font, status.trim(), 8, 6, 0x205020, false);
    }
}
