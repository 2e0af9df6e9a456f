/*
 * Defines a worktable crafting recipe and decides whether an ArtisanRecipeInput satisfies it. It
 * checks in turn the table type, the tier range, the tools, the optional fluid and the secondary
 * items, then matches the grid either as a shaped pattern (optionally mirrored) or as a shapeless
 * set. Output is a weighted pick plus extras that each roll on their own chance. canPlayerCraft
 * and consumePlayerRequirements handle the player's level and experience as separate calls.
 * Recipes are decoded from JSON by CODEC and synced by STREAM_CODEC, and both paths end in the
 * main constructor, which pads the pattern.
 */
package dev.nathan.artisanworktables.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public class ArtisanRecipe implements Recipe<ArtisanRecipeInput> {

    private final String tableType;
    private final boolean shapeless;

    /**
     * Shaped grid rows, padded by the constructor to equal length; ' ' and '_' mark cells that
     * must stay empty. For shapeless recipes the rows are kept as given and matching never reads
     * them.
     */
    private final List<String> pattern;
    /**
     * Maps pattern characters to ingredients; a character absent here counts as an empty cell in
     * matching and as Ingredient.EMPTY in getIngredients.
     */
    private final Map<Character, Ingredient> key;
    private final List<Ingredient> shapelessIngredients;

    /**
     * Matched by position: requirement i must accept the input's tool i.
     */
    private final List<ToolRequirement> tools;
    private final Optional<SizedFluidIngredient> fluid;
    private final List<Ingredient> secondaryIngredients;
    private final boolean consumeSecondary;
    private final boolean mirrored;

    private final List<WeightedOutput> outputs;
    private final List<ChanceOutput> extraOutputs;
    private final RecipeLimits limits;
    /**
     * Pattern size after padding; both stay 0 for shapeless recipes.
     */
    private final int width;
    private final int height;

    public ArtisanRecipe(
            String tableType, boolean shapeless,
            List<String> pattern, Map<Character, Ingredient> key, List<Ingredient> shapelessIngredients,
            List<ToolRequirement> tools, Optional<SizedFluidIngredient> fluid,
            List<Ingredient> secondaryIngredients, boolean consumeSecondary, boolean mirrored,
            List<WeightedOutput> outputs,
            List<ChanceOutput> extraOutputs,
            RecipeLimits limits
    ) {
        this.tableType = tableType;
        this.shapeless = shapeless;
        // The copies are immutable, so neither callers nor getters can change a recipe after
        // construction; List.copyOf and Map.copyOf reject null elements.
        this.key = Map.copyOf(key);
        this.shapelessIngredients = List.copyOf(shapelessIngredients);
        this.tools = List.copyOf(tools);
        this.fluid = fluid;
        this.secondaryIngredients = List.copyOf(secondaryIngredients);
        this.consumeSecondary = consumeSecondary;
        this.mirrored = mirrored;
        this.outputs = List.copyOf(outputs);
        this.extraOutputs = List.copyOf(extraOutputs);
        // A null limits falls back to DEFAULT, which allows tiers 0 to 2 and requires no
        // experience.
        this.limits = limits == null ? RecipeLimits.DEFAULT : limits;

        if (shapeless) {
            this.pattern = List.copyOf(pattern);
            this.width = 0;
            this.height = 0;
        } else {
            // Shorter rows are right-padded with spaces to the widest row, so charAt never runs
            // past a row's end during matching. For example, rows "AB" and "C" become "AB" and "C
            // " with width 2 and height 2.
            int w = 0;
            for (String row : pattern) w = Math.max(w, row.length());
            List<String> grid = new ArrayList<>(pattern.size());
            for (String row : pattern) {
                if (row.length() < w) {
                    grid.add(row + " ".repeat(w - row.length()));
                } else {
                    grid.add(row);
                }
            }
            this.pattern = List.copyOf(grid);
            this.height = this.pattern.size();
            this.width = w;
        }
    }
    /**
     * Takes the limits as separate values and wraps them in a RecipeLimits for the main
     * constructor.
     */
    public ArtisanRecipe(
            String tableType, boolean shapeless,
            List<String> pattern, Map<Character, Ingredient> key, List<Ingredient> shapelessIngredients,
            List<ToolRequirement> tools, Optional<SizedFluidIngredient> fluid,
            List<Ingredient> secondaryIngredients, boolean consumeSecondary, boolean mirrored,
            List<WeightedOutput> outputs,
            List<ChanceOutput> extraOutputs,
            int minimumTier, int maximumTier,
            int experienceRequired, int levelRequired, boolean consumeExperience
    ) {
        this(tableType, shapeless,
                pattern, key, shapelessIngredients,
                tools, fluid, secondaryIngredients, consumeSecondary, mirrored,
                outputs, extraOutputs,
                new RecipeLimits(minimumTier, maximumTier, experienceRequired, levelRequired, consumeExperience));
    }

    public String tableType() {
        return tableType;
    }

    public List<ToolRequirement> tools() {
        return tools;
    }

    public Optional<SizedFluidIngredient> fluid() {
        return fluid;
    }

    public List<Ingredient> secondaryIngredients() {
        return secondaryIngredients;
    }

    public boolean consumeSecondary() {
        return consumeSecondary;
    }

    public List<ChanceOutput> extraOutputs() {
        return extraOutputs;
    }

    public RecipeLimits limits() {
        return limits;
    }

    public int minimumTier() {
        return limits.minimumTier();
    }

    public int maximumTier() {
        return limits.maximumTier();
    }

    public int experienceRequired() {
        return limits.experienceRequired();
    }

    public int levelRequired() {
        return limits.levelRequired();
    }

    public boolean consumeExperience() {
        return limits.consumeExperience();
    }

    public boolean shapeless() {
        return shapeless;
    }

    public List<String> pattern() {
        return pattern;
    }

    public Map<Character, Ingredient> key() {
        return key;
    }

    public List<Ingredient> shapelessIngredients() {
        return shapelessIngredients;
    }

    public List<WeightedOutput> outputs() {
        return outputs;
    }

    public boolean mirrored() {
        return mirrored;
    }

    public int patternWidth() {
        return width;
    }

    public int patternHeight() {
        return height;
    }

    /**
     * Runs the cheap checks first and returns false at the first one that fails: table type, the
     * inclusive tier range, tools, the fluid only when the recipe names one, secondary items, and
     * the grid last. With the default limits, a tierId of 3 fails before any item is tested.
     */
    @Override
    public boolean matches(ArtisanRecipeInput input, Level level) {
        if (!input.tableType().equals(tableType)) return false;
        if (input.tierId() < minimumTier() || input.tierId() > maximumTier()) return false;
        if (!matchesTools(input)) return false;
        if (fluid.isPresent() && !fluid.get().test(input.fluid())) return false;
        if (!matchesSecondary(input)) return false;

        return shapeless ? matchesShapeless(input) : matchesShaped(input);
    }

    /**
     * Input tools beyond the recipe's count are ignored; having fewer input tools than
     * requirements fails at once.
     */
    private boolean matchesTools(ArtisanRecipeInput input) {
        if (tools.size() > input.tools().size()) return false;
        for (int i = 0; i < tools.size(); i++) {
            ToolRequirement requirement = tools.get(i);
            ItemStack stack = i < input.tools().size() ? input.tools().get(i) : ItemStack.EMPTY;
            if (!requirement.ingredient().test(stack)) return false;
        }
        return true;
    }

    /**
     * Each ingredient takes one item from the first stack that accepts it. The work is done on
     * copies, so the input's stacks keep their counts. A stack of two coal therefore serves two
     * coal ingredients. There is no reassignment, so the order of secondaryIngredients decides
     * which stack each ingredient uses.
     */
    private boolean matchesSecondary(ArtisanRecipeInput input) {
        if (secondaryIngredients.isEmpty()) return true;
        List<ItemStack> available = new ArrayList<>();
        for (ItemStack stack : input.secondary()) {
            if (!stack.isEmpty()) available.add(stack.copy());
        }

        for (Ingredient ingredient : secondaryIngredients) {
            boolean found = false;
            for (ItemStack stack : available) {
                if (!stack.isEmpty() && ingredient.test(stack)) {
                    stack.shrink(1);
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Each non-empty slot counts as one entry, whatever its stack size. The slot count must equal
     * the ingredient count exactly. Each ingredient then claims a slot of its own, taking one from
     * an earlier ingredient when that one can move to another, so a broad ingredient listed first
     * never keeps the only slot a narrow one accepts.
     */
    private boolean matchesShapeless(ArtisanRecipeInput input) {
        // Copies of the non-empty grid stacks, in slot order; claims refer to positions in this
        // list.
        List<ItemStack> available = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) available.add(stack.copy());
        }
        if (available.size() != shapelessIngredients.size()) return false;

        // claimedBy[i] holds the index of the ingredient that owns slot i, or -1 when the slot is
        // free. Each ingredient starts with a fresh seen array, so its search may revisit slots
        // that earlier searches tried.
        int[] claimedBy = new int[available.size()];
        Arrays.fill(claimedBy, -1);
        for (int ingredient = 0; ingredient < shapelessIngredients.size(); ingredient++) {
            if (!claimSlot(ingredient, available, claimedBy, new boolean[available.size()])) return false;
        }
        return true;
    }

    /**
     * Gives the ingredient a slot it accepts, moving that slot's claimant on to another when it
     * can. Seen marks the slots already tried.
     */
    private boolean claimSlot(int ingredient, List<ItemStack> available, int[] claimedBy, boolean[] seen) {
        // Example with ingredients "any plank" then "oak plank" over slots oak and birch. The
        // first ingredient claims slot 0. The second finds slot 0 taken, so the holder of slot 0
        // moves to slot 1 because birch suits it. The second ingredient then takes slot 0.
        for (int i = 0; i < available.size(); i++) {
            if (seen[i] || !shapelessIngredients.get(ingredient).test(available.get(i))) continue;
            // Marking the slot before recursing stops a displaced claimant from trying the same
            // slot again, so the search always ends.
            seen[i] = true;
            if (claimedBy[i] < 0 || claimSlot(claimedBy[i], available, claimedBy, seen)) {
                claimedBy[i] = ingredient;
                return true;
            }
        }
        return false;
    }

    /**
     * Slides the pattern over every offset where it fits inside the grid, and tries the mirrored
     * form at each offset when mirrored is set. A 2x2 pattern on a 3x3 grid tries 4 offsets. A
     * pattern wider or taller than the grid makes the loops run zero times, so the result is
     * false.
     */
    private boolean matchesShaped(ArtisanRecipeInput input) {
        for (int oy = 0; oy <= input.height() - height; oy++) {
            for (int ox = 0; ox <= input.width() - width; ox++) {
                if (matchesShapedAt(input, ox, oy, false)) return true;
                if (mirrored && matchesShapedAt(input, ox, oy, true)) return true;
            }
        }
        return false;
    }

    /**
     * Checks every grid cell, not only those under the pattern. A cell outside the pattern, or
     * under ' ', '_' or a character missing from key, must hold nothing. With flip set, column px
     * reads pattern column width-1-px, so a width-3 pattern reads column 2 for px 0.
     */
    private boolean matchesShapedAt(ArtisanRecipeInput input, int ox, int oy, boolean flip) {
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                ItemStack stack = input.getGridItem(x, y);
                int px = x - ox;
                int py = y - oy;

                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    int readX = flip ? (width - 1 - px) : px;
                    char c = pattern.get(py).charAt(readX);
                    if (c != ' ' && c != '_') {
                        ingredient = key.getOrDefault(c, Ingredient.EMPTY);
                    }
                }

                if (ingredient.isEmpty()) {
                    if (!stack.isEmpty()) return false;
                } else if (!ingredient.test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false when a positive level requirement exceeds the player's level. The experience
     * requirement is then checked against the player's totals. With neither requirement set, any
     * player passes.
     */
    public boolean canPlayerCraft(Player player) {
        if (levelRequired() > 0 && player.experienceLevel < levelRequired()) return false;
        if (experienceRequired() > 0) {
            return player.totalExperience >= experienceRequired()
                    || player.experienceLevel * 7 >= experienceRequired();
        }
        return true;
    }

    /**
     * Does nothing when consumeExperience is false. When both requirements are positive, only
     * levels are taken; experience points are taken only when no level requirement is set. This
     * method does not itself check that the player can afford the cost.
     */
    public void consumePlayerRequirements(Player player) {
        if (!consumeExperience()) return;
        if (levelRequired() > 0) {
            player.giveExperienceLevels(-levelRequired());
        } else if (experienceRequired() > 0) {
            player.giveExperiencePoints(-experienceRequired());
        }
    }

    /**
     * Weights below 1 count as 1. For weights [3, 0, 1] the total is 5: rolls 0 to 2 pick the
     * first output, 3 picks the second and 4 picks the third. The result is a copy, so callers
     * cannot change the recipe's stacks.
     */
    public ItemStack pickOutput(RandomSource random) {
        if (outputs.isEmpty()) return ItemStack.EMPTY;
        int total = 0;
        for (WeightedOutput output : outputs) total += Math.max(1, output.weight());

        int roll = random.nextInt(Math.max(1, total));
        int acc = 0;
        for (WeightedOutput output : outputs) {
            acc += Math.max(1, output.weight());
            if (roll < acc) return output.stack().copy();
        }
        return outputs.getFirst().stack().copy();
    }

    public ItemStack resolveOutput(ArtisanRecipeInput input, RandomSource random, HolderLookup.Provider provider) {
        return pickOutput(random);
    }

    /**
     * Each extra rolls on its own, so several or none may drop. nextFloat returns values in [0,
     * 1), so a chance of 0.25 passes a quarter of the time, a chance of 1 or more always passes,
     * and 0 or less never does.
     */
    public List<ItemStack> rollExtras(RandomSource random) {
        List<ItemStack> result = new ArrayList<>();
        for (ChanceOutput extra : extraOutputs) {
            if (random.nextFloat() < extra.chance()) result.add(extra.stack().copy());
        }
        return result;
    }

    /**
     * Uses a new random source on each call, so two calls with the same input can return different
     * outputs.
     */
    @Override
    public ItemStack assemble(ArtisanRecipeInput input, HolderLookup.Provider provider) {
        return resolveOutput(input, RandomSource.create(), provider);
    }

    /**
     * Shapeless recipes need only enough cells for their ingredients, so 3 ingredients fit a 2x2
     * grid; shaped recipes need the padded pattern size.
     */
    @Override
    public boolean canCraftInDimensions(int widthValue, int heightValue) {
        if (shapeless) return widthValue * heightValue >= shapelessIngredients.size();
        return widthValue >= width && heightValue >= height;
    }

    /**
     * Returns the first output itself, not a copy, and ignores weights.
     */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider provider) {
        return outputs.isEmpty() ? ItemStack.EMPTY : outputs.getFirst().stack();
    }

    /**
     * For shaped recipes, lists non-blank cells row by row and skips padding, so a position in
     * this list does not map back to a grid position.
     */
    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        if (shapeless) {
            list.addAll(shapelessIngredients);
        } else {
            for (String line : pattern) {
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    if (c == ' ' || c == '_') continue;
                    list.add(key.getOrDefault(c, Ingredient.EMPTY));
                }
            }
        }
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtisanRecipeSerializer.INSTANCE;
    }

    @Override
    public RecipeType<?> getType() {
        return ArtisanRecipeType.INSTANCE;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    /**
     * Decodes recipe JSON. Omitted fields take the defaults below: shapeless false,
     * consume_secondary and mirrored true, and empty lists; table and outputs are required. The
     * limit fields sit at the top level of the same object, because RecipeLimits supplies a
     * MapCodec.
     */
    public static final MapCodec<ArtisanRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("table").forGetter(ArtisanRecipe::tableType),
            Codec.BOOL.optionalFieldOf("shapeless", false).forGetter(ArtisanRecipe::shapeless),
            Codec.STRING.listOf().optionalFieldOf("pattern", List.of()).forGetter(ArtisanRecipe::pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY)
                    .optionalFieldOf("key", Map.of())
                    .xmap(ArtisanRecipe::stringKeyToChar, ArtisanRecipe::charKeyToString)
                    .forGetter(ArtisanRecipe::key),
            Ingredient.CODEC_NONEMPTY.listOf().optionalFieldOf("ingredients", List.of()).forGetter(ArtisanRecipe::shapelessIngredients),
            ToolRequirement.CODEC.listOf().optionalFieldOf("tools", List.of()).forGetter(ArtisanRecipe::tools),
            SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("fluid").forGetter(ArtisanRecipe::fluid),
            Ingredient.CODEC_NONEMPTY.listOf().optionalFieldOf("secondary_ingredients", List.of()).forGetter(ArtisanRecipe::secondaryIngredients),
            Codec.BOOL.optionalFieldOf("consume_secondary", true).forGetter(ArtisanRecipe::consumeSecondary),
            Codec.BOOL.optionalFieldOf("mirrored", true).forGetter(ArtisanRecipe::mirrored),
            WeightedOutput.CODEC.listOf().fieldOf("outputs").forGetter(ArtisanRecipe::outputs),
            ChanceOutput.CODEC.listOf().optionalFieldOf("extra_outputs", List.of()).forGetter(ArtisanRecipe::extraOutputs),
            RecipeLimits.MAP_CODEC.forGetter(ArtisanRecipe::limits)
    ).apply(instance, (tableType, shapeless, pattern, key, shapelessIngredients, tools, fluid,
                       secondaryIngredients, consumeSecondary, mirrored, outputs, extraOutputs, limits) ->
            new ArtisanRecipe(tableType, shapeless, pattern, key, shapelessIngredients, tools, fluid,
                    secondaryIngredients, consumeSecondary, mirrored, outputs, extraOutputs, limits)));

    /**
     * Keeps only the first character of each key and drops empty keys. Keys "a" and "ab" both map
     * to 'a', and the entry that comes later in the map's iteration order wins.
     */
    private static Map<Character, Ingredient> stringKeyToChar(Map<String, Ingredient> map) {
        Map<Character, Ingredient> result = new HashMap<>();
        for (Map.Entry<String, Ingredient> entry : map.entrySet()) {
            if (!entry.getKey().isEmpty()) {
                result.put(entry.getKey().charAt(0), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Turns each character back into a one-character string, the form stringKeyToChar reads.
     */
    private static Map<String, Ingredient> charKeyToString(Map<Character, Ingredient> map) {
        Map<String, Ingredient> result = new HashMap<>();
        for (Map.Entry<Character, Ingredient> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }

    /**
     * Syncs recipes over the network. toNetwork and fromNetwork must write and read the same
     * fields in the same order, or every field after a mismatch decodes wrongly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArtisanRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> toNetwork(buf, recipe),
            buf -> fromNetwork(buf)
    );

    private static void toNetwork(RegistryFriendlyByteBuf buf, ArtisanRecipe recipe) {
        buf.writeUtf(recipe.tableType);
        buf.writeBoolean(recipe.shapeless);
        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).encode(buf, recipe.pattern);

        // The key map is written as a VarInt count followed by char and ingredient pairs;
        // fromNetwork reads it back in exactly this shape.
        buf.writeVarInt(recipe.key.size());
        for (Map.Entry<Character, Ingredient> entry : recipe.key.entrySet()) {
            buf.writeChar(entry.getKey());
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, entry.getValue());
        }

        Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.shapelessIngredients);
        ToolRequirement.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.tools);
        ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC).encode(buf, recipe.fluid);
        Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.secondaryIngredients);
        buf.writeBoolean(recipe.consumeSecondary);
        buf.writeBoolean(recipe.mirrored);
        WeightedOutput.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.outputs);
        ChanceOutput.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.extraOutputs);
        RecipeLimits.STREAM_CODEC.encode(buf, recipe.limits);
    }

    private static ArtisanRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
        String tableType = buf.readUtf();
        boolean shapeless = buf.readBoolean();
        List<String> pattern = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).decode(buf);

        int keySize = buf.readVarInt();
        Map<Character, Ingredient> key = new HashMap<>();
        for (int i = 0; i < keySize; i++) {
            key.put(buf.readChar(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
        }

        List<Ingredient> shapelessIngredients = Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
        List<ToolRequirement> tools = ToolRequirement.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
        Optional<SizedFluidIngredient> fluid = ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC).decode(buf);
        List<Ingredient> secondary = Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
        boolean consumeSecondary = buf.readBoolean();
        boolean mirrored = buf.readBoolean();
        List<WeightedOutput> outputs = WeightedOutput.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
        List<ChanceOutput> extras = ChanceOutput.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
        RecipeLimits limits = RecipeLimits.STREAM_CODEC.decode(buf);

        // Goes through the main constructor, so the pattern is padded again and an immutable copy
        // is made of each collection.
        return new ArtisanRecipe(tableType, shapeless, pattern, key, shapelessIngredients, tools, fluid,
                secondary, consumeSecondary, mirrored, outputs, extras, limits);
    }
}
