// Stand-in for JEI itself: finds @JeiPlugin classes, records what they register, lays out recipes, opens click areas, transfers.
package mezz.jei.standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IRecipeTransferRegistration {
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();
    public final List<IRecipeTransferInfo<?, ?>> transfers = new ArrayList<>();

    /** Blits a texture of its size, or renders an item. */
    private record Drawable(String texture, ItemStack stack, int getWidth, int getHeight) implements IDrawable {
        @Override
        public void draw(GuiGraphics graphics, int x, int y) {
            if (stack != null) graphics.renderItem(stack, x, y);
            else graphics.blit(ResourceLocation.fromNamespaceAndPath("jei", texture), x, y, 0, 0, getWidth, getHeight, getWidth, getHeight);
        }
    }

    private static final IGuiHelper GUI = new IGuiHelper() {
        @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new Drawable(null, stack, 16, 16); }
        @Override public IDrawable getSlotDrawable() { return new Drawable("slot", null, 18, 18); }
        @Override public IDrawable getRecipeArrow() { return new Drawable("arrow", null, 24, 17); }
    };

    /** One slot of a laid-out recipe: what it shows, and its tooltip lines. */
    public static final class LaidSlot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public String name;
        public final List<Ingredient> ingredients = new ArrayList<>();
        public final List<ItemStack> stacks = new ArrayList<>();
        public final List<FluidStack> fluids = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();

        LaidSlot(RecipeIngredientRole role) { this.role = role; }

        @Override public LaidSlot setSlotName(String name) { this.name = name; return this; }
        /**
         * This and the other background and renderer settings only return the builder here, while
         * JEI applies them when it draws the slot.
         */
        @Override public LaidSlot setStandardSlotBackground() { return this; }
        @Override public LaidSlot setOutputSlotBackground() { return this; }
        @Override public LaidSlot setBackground(IDrawable background, int xOffset, int yOffset) { return this; }
        @Override public LaidSlot addIngredients(Ingredient ingredient) { ingredients.add(ingredient); return this; }
        @Override public LaidSlot addItemStacks(List<ItemStack> list) { stacks.addAll(list); return this; }
        @Override public LaidSlot addItemStack(ItemStack stack) { stacks.add(stack); return this; }
        @Override public LaidSlot addFluidStack(Fluid fluid, long amount) { fluids.add(new FluidStack(fluid, (int) amount)); return this; }
        @Override public LaidSlot setFluidRenderer(long capacity, boolean showCapacity, int width, int height) { return this; }
        @Override public LaidSlot addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) { tooltipCallbacks.add(callback); return this; }

        /** Every item the slot cycles through, its ingredients resolved. */
        public List<ItemStack> items() {
            List<ItemStack> items = new ArrayList<>();
            ingredients.forEach(i -> items.addAll(Arrays.asList(i.getItems())));
            items.addAll(stacks);
            return items;
        }

        public boolean accepts(ItemStack stack) {
            return ingredients.stream().anyMatch(i -> i.test(stack)) || stacks.stream().anyMatch(s -> ItemStack.isSameItem(s, stack));
        }

        public List<String> tooltip() {
            List<String> lines = new ArrayList<>();
            // Only the callbacks' lines are gathered here, with no ingredient name or other lines
            // that JEI adds to a slot's tooltip itself.
            tooltipCallbacks.forEach(callback -> callback.onRichTooltip(this, line -> lines.add(line.getString())));
            return lines;
        }
    }

    /** A recipe as its category lays it out and draws it. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<LaidSlot> slots = new ArrayList<>();
        public final GuiGraphics graphics = new GuiGraphics();
        public boolean shapeless;

        @Override
        public LaidSlot addSlot(RecipeIngredientRole role, int x, int y) {
            LaidSlot slot = new LaidSlot(role);
            slots.add(slot);
            return slot;
        }

        @Override public LaidSlot addInputSlot(int x, int y) { return addSlot(RecipeIngredientRole.INPUT, x, y); }
        @Override public LaidSlot addOutputSlot(int x, int y) { return addSlot(RecipeIngredientRole.OUTPUT, x, y); }
        @Override public void setShapeless() { shapeless = true; }
    }

    private JeiHost() { }

    /** Finds the plugins and calls them as JEI does: categories, recipes, catalysts, GUI handlers, transfer handlers. */
    public static JeiHost start() throws Exception {
        JeiHost host = new JeiHost();
        List<IModPlugin> plugins = findPlugins();
        plugins.forEach(plugin -> plugin.registerCategories(host));
        plugins.forEach(plugin -> plugin.registerRecipes(host));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(host));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(host));
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(host));
        return host;
    }

    /** Classes marked @JeiPlugin in the class path's folders (a class file carrying it names its descriptor). */
    private static List<IModPlugin> findPlugins() throws Exception {
        // Plugins are found here by scanning class-path folders, not jars, for the annotation's
        // descriptor, in sorted file order; JEI on NeoForge takes them from the loader's
        // annotation scan of mod files.
        String marker = "L" + JeiPlugin.class.getName().replace('.', '/') + ";";
        List<IModPlugin> plugins = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            if (!Files.isDirectory(root)) continue;
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classes) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(marker)) continue;
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceFirst("\\.class$", "");
                Class<?> type = Class.forName(name, false, JeiHost.class.getClassLoader());
                if (type.isAnnotationPresent(JeiPlugin.class)) plugins.add((IModPlugin) type.getConstructor().newInstance());
            }
        }
        return plugins;
    }

    @Override public IJeiHelpers getJeiHelpers() { return () -> GUI; }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) categories.put(category.getRecipeType(), category);
    }

    private void requireCategory(RecipeType<?> type) {
        if (!categories.containsKey(type)) throw new IllegalArgumentException("No category for recipe type " + type.uid());
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> added) {
        requireCategory(type);
        recipes.computeIfAbsent(type, ignored -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addRecipeCatalyst(ItemLike ingredient, RecipeType<?>... types) {
        for (RecipeType<?> type : types) {
            requireCategory(type);
            catalysts.computeIfAbsent(type, ignored -> new ArrayList<>()).add(new ItemStack(ingredient));
        }
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
        guiHandlers.put(guiClass, handler);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info) {
        transfers.add(info);
    }

    /** Lays the recipe out with its category and draws it. */
    @SuppressWarnings("unchecked")
    public <R> Layout layout(RecipeType<R> type, R recipe) {
        IRecipeCategory<R> category = (IRecipeCategory<R>) categories.get(type);
        Layout layout = new Layout();
        // The category gets an empty focus group here and, below, a mouse at 0,0, while JEI passes
        // the player's focuses and the pointer's position.
        category.setRecipe(layout, recipe, new IFocusGroup() { });
        category.draw(recipe, layout, layout.graphics, 0, 0);
        return layout;
    }

    /** The categories a click at the screen point opens, through the clickable areas of the screen's handlers. */
    @SuppressWarnings("unchecked")
    public List<IRecipeCategory<?>> click(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        double x = mouseX - screen.getGuiLeft(), y = mouseY - screen.getGuiTop();
        List<IRecipeCategory<?>> opened = new ArrayList<>();
        guiHandlers.forEach((type, handler) -> {
            if (!type.isInstance(screen)) return;
            for (IGuiClickableArea area : ((IGuiContainerHandler<AbstractContainerScreen<?>>) handler).getGuiClickableAreas(screen, x, y)) {
                IGuiClickableArea.Area a = area.getArea();
                if (x >= a.x() && x < a.x() + a.width() && y >= a.y() && y < a.y() + a.height()) {
                    area.getRecipeTypes().forEach(recipeType -> opened.add(categories.get(recipeType)));
                }
            }
        });
        return opened;
    }

    /** With the first handler of the type that accepts, each recipe slot it names (paired in order with the laid-out
     *  inputs) takes one matching item from the first of its inventory slots holding one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <R> boolean transfer(AbstractContainerMenu menu, RecipeType<R> type, R recipe) {
        for (IRecipeTransferInfo info : transfers) {
            if (!info.getRecipeType().equals(type) || !info.getContainerClass().isInstance(menu) || !info.canHandle(menu, recipe)) continue;
            List<LaidSlot> inputs = layout(type, recipe).slots.stream().filter(slot -> slot.role == RecipeIngredientRole.INPUT).toList();
            List<Slot> targets = info.getRecipeSlots(menu, recipe);
            List<Slot> sources = info.getInventorySlots(menu, recipe);
            // Items move directly within the menu in this stub, one per empty recipe slot; JEI
            // sends the transfer to the server, which also returns items already in the recipe
            // slots.
            for (int i = 0; i < Math.min(inputs.size(), targets.size()); i++) {
                if (targets.get(i).hasItem()) continue;
                for (Slot source : sources) {
                    if (source.hasItem() && inputs.get(i).accepts(source.getItem())) {
                        targets.get(i).set(source.remove(1));
                        break;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
