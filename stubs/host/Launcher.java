// Stand-in for the NeoForge loader and the game's start-up: does for the mod what the game does, and no more.
package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;

import dev.latvian.mods.kubejs.KubeJSHost;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.nathan.artisanworktables.ArtisanWorktablesMod;
import dev.nathan.artisanworktables.item.ArtisanToolItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Launcher {
    static {
        // The default logging setup prints errors only; the game prints info lines too.
        System.setProperty("log4j2.level", "INFO");
    }

    private static final Logger LOGGER = LogManager.getLogger("Host");

    /** The few vanilla items and item tags the mod's built-in content names. */
    private static final List<String> VANILLA_ITEMS = List.of("stick", "iron_ingot", "gold_ingot", "diamond", "netherite_ingot",
            "cobblestone", "oak_planks", "paper", "glass_bottle", "honey_bottle");
    private static final Map<String, List<String>> VANILLA_TAGS = Map.of(
            "c:ingots/iron", List.of("minecraft:iron_ingot"), "c:ingots/gold", List.of("minecraft:gold_ingot"),
            "c:ingots/netherite", List.of("minecraft:netherite_ingot"), "c:gems/diamond", List.of("minecraft:diamond"),
            "minecraft:planks", List.of("minecraft:oak_planks"));

    private Launcher() { }

    /** A started game: the server level, its player and, on the client dist, the client's copies. */
    public record Game(IEventBus modBus, ServerLevel level, ServerPlayer player, RecipeManager recipes, List<Pack> packs) {
        public void place(BlockPos pos, Block block) { level.setBlockAndUpdate(pos, block.defaultBlockState()); }

        /** The player uses the block at pos with an empty hand, as the game calls it. */
        public InteractionResult use(BlockPos pos) {
            return Block.use(level.getBlockState(pos), level, pos, player, new BlockHitResult(pos, Direction.UP));
        }

        public void destroy(BlockPos pos) { level.removeBlock(pos, false); }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                level.tick();
                // Each tick the server sends the player's open menu its changes.
                if (player.containerMenu != null) player.containerMenu.broadcastChanges();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run");
        Set<String> mods = new HashSet<>();
        Dist dist = Dist.CLIENT;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--server")) dist = Dist.DEDICATED_SERVER;
            // The loader discovers mods from the mods folder; here only the names given after
            // --mods count as loaded, and nothing is scanned.
            if (args[i].equals("--mods") && i + 1 < args.length) mods.addAll(Arrays.asList(args[++i].split(",")));
        }
        Game game = start(gameDir, dist, mods);
        String ns = ArtisanWorktablesMod.MOD_ID;
        List<ResourceLocation> blocks = ids(BuiltInRegistries.BLOCK, ns);
        long assemblicators = blocks.stream().filter(id -> id.getPath().startsWith("formulic")).count();
        System.out.println("Blocks: " + blocks.size() + " (" + (blocks.size() - assemblicators) + " worktables, " + assemblicators + " assemblicators)");
        List<ResourceLocation> items = ids(BuiltInRegistries.ITEM, ns);
        long tools = items.stream().filter(id -> BuiltInRegistries.ITEM.get(id) instanceof ArtisanToolItem).count();
        System.out.println("Items: " + items.size() + " (" + tools + " tools, crafting formula "
                + (items.contains(ResourceLocation.fromNamespaceAndPath(ns, "crafting_formula")) ? "present" : "missing") + ")");
        System.out.println("Block entity types: " + ids(BuiltInRegistries.BLOCK_ENTITY_TYPE, ns));
        System.out.println("Menus: " + ids(BuiltInRegistries.MENU, ns));
        System.out.println("Recipes: " + game.recipes().getRecipes().size());
        for (Pack pack : game.packs()) System.out.println("Pack: " + pack.getId() + " at " + pack.open().root());
    }

    private static List<ResourceLocation> ids(Registry<?> registry, String namespace) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).toList();
    }

    public static Game start(Path gameDir, Dist dist, Set<String> mods) throws IOException {
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = dist;
        ModList.setLoaded(mods);
        bootstrapVanilla(mods);

        IEventBus modBus = BusBuilder.builder().build();
        // KubeJS loads its plugins and runs the startup scripts before mods are constructed.
        if (mods.contains("kubejs")) KubeJSHost.load();
        new ArtisanWorktablesMod(modBus);
        for (Registry<?> registry : BuiltInRegistries.ALL) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterCapabilitiesEvent());
        if (dist == Dist.CLIENT) modBus.post(new RegisterMenuScreensEvent());

        List<Pack> packs = new ArrayList<>();
        for (PackType type : PackType.values()) {
            modBus.post(new AddPackFindersEvent(type)).sources().forEach(source -> source.loadPacks(packs::add));
        }
        // A world's own data packs sit in datapacks/, one folder each.
        Path worldPacks = gameDir.resolve("datapacks");
        // The game reads data packs from the world save's own datapacks folder and accepts zip
        // files too; here only folders directly in the game folder are read, in name order.
        if (Files.isDirectory(worldPacks)) {
            try (Stream<Path> dirs = Files.list(worldPacks)) {
                for (Path dir : dirs.sorted().toList()) {
                    Pack pack = Pack.readMetaAndCreate(new PackLocationInfo("file/" + dir.getFileName(), Component.literal(dir.getFileName().toString()),
                            PackSource.WORLD, java.util.Optional.empty()), new PathPackResources.PathResourcesSupplier(dir),
                            PackType.SERVER_DATA, new PackSelectionConfig(false, Pack.Position.TOP, false));
                    if (pack != null) packs.add(pack);
                }
            }
        }

        RecipeManager recipes = new RecipeManager();
        Map<TagKey<Item>, Set<Item>> tags = new HashMap<>();
        VANILLA_TAGS.forEach((tag, items) -> addTag(tags, ResourceLocation.parse(tag), items));
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        for (Pack pack : packs) {
            Path root = pack.open().root();
            // Of a resource pack, only lang/en_us.json is read here; the game also loads models,
            // textures and the chosen language.
            if (pack.type() == PackType.SERVER_DATA) loadData(root.resolve("data"), loaded, tags);
            else loadNames(root.resolve("assets"));
        }
        // After the data packs, KubeJS's recipes event adds its recipes under their ids.
        if (mods.contains("kubejs")) {
            for (KubeRecipe kube : KubeJSHost.postRecipes(Launcher::decodeRecipe)) {
                loaded.put(kube.getId(), new RecipeHolder<>(kube.getId(), (Recipe<?>) kube.recipe));
            }
        }
        BuiltInRegistries.ITEM.bindTags(tags);
        recipes.replaceRecipes(loaded.values());

        ServerLevel level = new ServerLevel(recipes);
        ServerPlayer player = new ServerPlayer(level);
        if (dist == Dist.CLIENT) {
            ClientLevel clientLevel = new ClientLevel(syncRecipes(recipes));
            level.setClient(clientLevel);
            Minecraft.getInstance().level = clientLevel;
            Minecraft.getInstance().player = new Player(clientLevel);
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        return new Game(modBus, level, player, recipes, packs);
    }

    private static void bootstrapVanilla(Set<String> mods) {
        if (BuiltInRegistries.ITEM.containsKey(ResourceLocation.withDefaultNamespace("stick"))) return;
        BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace("empty"), Fluids.EMPTY);
        BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace("water"), Fluids.WATER);
        BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace("lava"), Fluids.LAVA);
        Map<String, Item> items = new HashMap<>();
        for (String name : VANILLA_ITEMS) {
            // Netherite ingot is not fire resistant here, as it is in the game; honey_bottle alone
            // gets its real stack size and remainder.
            Item.Properties properties = new Item.Properties();
            if (name.equals("honey_bottle")) properties.stacksTo(16).craftRemainder(items.get("glass_bottle"));
            items.put(name, BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(properties)));
        }
        // Mekanism's two upgrade items, when Mekanism is present.
        if (mods.contains("mekanism")) {
            for (String name : List.of("upgrade_speed", "upgrade_energy")) {
                BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("mekanism", name), new Item(new Item.Properties()));
            }
        }
        // Only crafting and crafting_shaped are registered, unlike the game's many types, so a
        // shapeless or smelting recipe gets an unknown-type error and is skipped.
        BuiltInRegistries.RECIPE_TYPE.register(ResourceLocation.withDefaultNamespace("crafting"), ShapedRecipe.TYPE);
        BuiltInRegistries.RECIPE_SERIALIZER.register(ResourceLocation.withDefaultNamespace("crafting_shaped"), ShapedRecipe.SERIALIZER);
        Language.load(Map.of("fluid_type.minecraft.water", "Water", "fluid_type.minecraft.lava", "Lava", "container.inventory", "Inventory"));
    }

    private static void addTag(Map<TagKey<Item>, Set<Item>> tags, ResourceLocation tag, List<String> values) {
        Set<Item> items = tags.computeIfAbsent(TagKey.create(Registries.ITEM, tag), ignored -> new LinkedHashSet<>());
        for (String value : values) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(value));
            // An unknown id is dropped without a word, whereas the game's tag loader reports the
            // missing reference and fails the tag unless the entry is optional.
            if (item != null) items.add(item);
        }
    }

    /** Recipes under data/NS/recipe/, decoded by the codec of the serializer their type names, and item tags. */
    private static void loadData(Path data, Map<ResourceLocation, RecipeHolder<?>> recipes, Map<TagKey<Item>, Set<Item>> tags) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                Path relative = data.relativize(file);
                String ns = relative.getName(0).toString();
                String kind = relative.getNameCount() > 2 ? relative.getName(1).toString() : "";
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (kind.equals("recipe")) {
                    String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/').replaceFirst("\\.json$", "");
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, path);
                    DataResult<? extends Recipe<?>> result = decodeRecipe(json);
                    result.result().ifPresentOrElse(recipe -> recipes.put(id, new RecipeHolder<>(id, recipe)),
                            () -> LOGGER.warn("Skipping recipe {}: {}", id, result.error().orElse("")));
                } else if (kind.equals("tags") && relative.getNameCount() > 3 && relative.getName(2).toString().equals("item")) {
                    String path = relative.subpath(3, relative.getNameCount()).toString().replace('\\', '/').replaceFirst("\\.json$", "");
                    List<String> values = new ArrayList<>();
                    // Only plain ids are read: a #tag reference is not expanded, an {id, required}
                    // entry is not read, and replace is ignored, so each pack adds to the tag.
                    for (JsonElement value : json.getAsJsonArray("values")) values.add(value.getAsString());
                    addTag(tags, ResourceLocation.fromNamespaceAndPath(ns, path), values);
                }
            }
        }
    }

    /** Decodes a recipe with the codec of the serializer its "type" names; an unknown type is an error. */
    public static DataResult<? extends Recipe<?>> decodeRecipe(JsonObject json) {
        ResourceLocation type = json.has("type") ? ResourceLocation.tryParse(json.get("type").getAsString()) : null;
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) return DataResult.error(() -> "Unknown recipe type " + json.get("type"));
        // NeoForge's conditions in the JSON are not checked, so a recipe the game would drop for a
        // failed condition is still decoded.
        return serializer.codec().decode(json);
    }

    /** Names from assets/NS/lang/en_us.json. */
    private static void loadNames(Path assets) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> files = Files.walk(assets)) {
            // Only en_us names load, whatever language is chosen.
            for (Path file : files.filter(f -> f.endsWith(Path.of("lang", "en_us.json"))).toList()) {
                Map<String, String> names = new HashMap<>();
                JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()
                        .forEach(entry -> names.put(entry.getKey(), entry.getValue().getAsString()));
                Language.load(names);
            }
        }
    }

    /** The client's recipes arrive through each serializer's stream codec, as the game syncs them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecipeManager syncRecipes(RecipeManager server) {
        List<RecipeHolder<?>> synced = new ArrayList<>();
        for (RecipeHolder<?> holder : server.getRecipes()) {
            RecipeSerializer serializer = holder.value().getSerializer();
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(RegistryAccess.BUILT_IN);
            serializer.streamCodec().encode(buf, holder.value());
            synced.add(new RecipeHolder<>(holder.id(), (Recipe<?>) serializer.streamCodec().decode(buf)));
        }
        RecipeManager client = new RecipeManager();
        client.replaceRecipes(synced);
        return client;
    }

}
