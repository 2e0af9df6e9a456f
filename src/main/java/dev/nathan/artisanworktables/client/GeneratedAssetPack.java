/*
 * Builds, on each start, a client resource pack and a server data pack inside the game directory,
 * then registers both with the game as built-in packs. generateAndRegister must run first: it
 * fixes the two roots, writes every file through writeAll, and adds an AddPackFindersEvent
 * listener that offers each root for its pack type. writeAll fills one shared language object
 * through writeTables, writeTools and writeAssemblicators. It then writes the language object
 * last, next to the JSON blockstates, models, shaped recipes and item tags. PNG textures are
 * encoded by hand through writePng and writeChunk. Tool textures either retint a bundled base
 * image, held in TOOL_BASE_CACHE, or fall back to a procedural 16x16 shape.
 */
package dev.nathan.artisanworktables.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.nathan.artisanworktables.ArtisanWorktablesMod;
import dev.nathan.artisanworktables.registry.ModTools;
import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;
import dev.nathan.artisanworktables.table.TableTypeRegistry;
import dev.nathan.artisanworktables.tool.ToolMaterial;
import dev.nathan.artisanworktables.tool.ToolMaterialRegistry;
import dev.nathan.artisanworktables.tool.ToolType;
import dev.nathan.artisanworktables.tool.ToolTypeRegistry;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class GeneratedAssetPack {

    /**
     * Pretty printing makes every generated JSON file human-readable; the one instance is shared
     * by all writers.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set by generateAndRegister. The registered listener reads this static field when the event
     * fires, not when it is registered, so calling generateAndRegister again retargets the earlier
     * listener too.
     */
    private static Path packRoot;

    private GeneratedAssetPack() {}

    /**
     * Writes everything before adding the listener, so the pack roots exist by the time pack
     * finders are asked. An IOException is only logged; the listener is still added.
     */
    public static void generateAndRegister(IEventBus modEventBus) {
        packRoot = FMLPaths.GAMEDIR.get().resolve("artisanworktables_generated");
        Path dataRoot = FMLPaths.GAMEDIR.get().resolve("artisanworktables_data");
        try {
            writeAll(packRoot, dataRoot);
        } catch (IOException e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed writing generated artisan content", e);
        }
        // dataRoot is captured as a local value, while packRoot is read from the field at event
        // time.
        modEventBus.addListener((AddPackFindersEvent event) -> addPackFinder(event, packRoot, dataRoot));
    }

    /**
     * The event fires once per pack type. Assets go only to client resources and data only to
     * server data. A root that was never created, for example because writing failed early, is
     * silently skipped.
     */
    private static void addPackFinder(AddPackFindersEvent event, Path assets, Path data) {
        if (event.getPackType() == PackType.CLIENT_RESOURCES && assets != null && Files.isDirectory(assets)) {
            addPack(event, assets, "artisanworktables_generated", "Artisan Worktables Generated Assets");
        }
        if (event.getPackType() == PackType.SERVER_DATA && data != null && Files.isDirectory(data)) {
            addPack(event, data, "artisanworktables_data", "Artisan Worktables Generated Data");
        }
    }

    /**
     * The pack type is read here, at event time, because the repository source lambda may run
     * later. The selection config marks the pack as required and puts it at the top of the pack
     * list, so generated files override lower packs with the same paths.
     */
    private static void addPack(AddPackFindersEvent event, Path root, String id, String title) {
        PackType packType = event.getPackType();
        event.addRepositorySource(consumer -> {
            Pack pack = Pack.readMetaAndCreate(
                    new PackLocationInfo(id, Component.literal(title), PackSource.BUILT_IN, Optional.empty()),
                    new PathPackResources.PathResourcesSupplier(root),
                    packType,
                    new PackSelectionConfig(true, Pack.Position.TOP, false)
            );
            // When the pack cannot be created from its metadata, nothing is offered for this root.
            if (pack != null) {
                consumer.accept(pack);
            }
        });
    }

    /**
     * Asset files sit under root/assets/artisanworktables, and data files under dataRoot/data.
     * Data subfolders are created lazily by the writers that need them. Any IOException from a
     * writer propagates, so en_us.json is written only when all three writers succeed.
     */
    private static void writeAll(Path root, Path dataRoot) throws IOException {
        Path assets = root.resolve("assets/artisanworktables");
        Path data = dataRoot.resolve("data");
        Files.createDirectories(assets.resolve("blockstates"));
        Files.createDirectories(assets.resolve("models/block"));
        Files.createDirectories(assets.resolve("models/item"));
        Files.createDirectories(assets.resolve("textures/block"));
        Files.createDirectories(assets.resolve("textures/item"));
        Files.createDirectories(assets.resolve("lang"));

        // pack.mcmeta for the resource pack and the data pack
        writePackMeta(root, 34, "Artisan Worktables generated assets");
        // Each pack root gets its own pack.mcmeta; the two packs receive different pack_format
        // values.
        writePackMeta(dataRoot, 48, "Artisan Worktables generated data");

        // Shared by all three writers. Gson's addProperty replaces an existing key, so a later
        // writer using the same key wins.
        JsonObject lang = new JsonObject();
        lang.addProperty("itemGroup.artisanworktables", "Artisan Worktables");

        writeTables(assets, lang);
        writeTools(assets, data, lang);
        writeAssemblicators(assets, data, lang);

        Files.writeString(assets.resolve("lang/en_us.json"), GSON.toJson(lang));
    }

    /**
     * Adds the assemblicator and formula language strings, one blockstate and block model and item
     * model per tier, and the formula item model. The data path is accepted but not written to
     * here.
     */
    private static void writeAssemblicators(Path assets, Path data, JsonObject lang) throws IOException {
        lang.addProperty("block.artisanworktables.formulic_assemblicator_worktable", "Formulic Assemblicator");
        lang.addProperty("item.artisanworktables.formulic_assemblicator_worktable", "Formulic Assemblicator");
        lang.addProperty("block.artisanworktables.formulic_assemblicator_workstation", "Formulic Assemblicator Station");
        lang.addProperty("item.artisanworktables.formulic_assemblicator_workstation", "Formulic Assemblicator Station");
        lang.addProperty("block.artisanworktables.formulic_assemblicator_workshop", "Formulic Assemblicator Workshop");
        lang.addProperty("item.artisanworktables.formulic_assemblicator_workshop", "Formulic Assemblicator Workshop");

        lang.addProperty("item.artisanworktables.crafting_formula", "Artisan Crafting Formula");
        lang.addProperty("item.artisanworktables.crafting_formula.blank", "Blank — encode in a Formulic Assemblicator");
        lang.addProperty("item.artisanworktables.crafting_formula.encoded", "Encoded: %s");
        lang.addProperty("item.artisanworktables.crafting_formula.clear_hint", "Shift-use to clear");
        lang.addProperty("gui.artisanworktables.encode", "Encode");
        lang.addProperty("gui.artisanworktables.craft", "Craft Available");
        lang.addProperty("gui.artisanworktables.encode.hint",
                "1) Table catalyst  2) Blank formula  3) Arrange recipe on the grid (+ tools)  4) Encode");
        lang.addProperty("gui.artisanworktables.encode.need_formula", "Put a Crafting Formula in the formula slot");
        lang.addProperty("gui.artisanworktables.encode.need_catalyst", "Put a worktable item in the catalyst slot");
        lang.addProperty("gui.artisanworktables.encode.no_recipe", "No matching artisan recipe for the current grid/tools");
        lang.addProperty("gui.artisanworktables.encode.wrong_table", "Recipe is not for this table type (%s)");
        lang.addProperty("gui.artisanworktables.encode.success", "Encoded %s");
        lang.addProperty("gui.artisanworktables.auto.on", "Auto-craft ON");
        lang.addProperty("gui.artisanworktables.auto.off", "Auto-craft OFF");
        lang.addProperty("gui.artisanworktables.stock.on", "Stock control ON");
        lang.addProperty("gui.artisanworktables.stock.off", "Stock control OFF");
        lang.addProperty("gui.artisanworktables.craft.result", "Crafted %s time(s)");
        lang.addProperty("gui.artisanworktables.craft.auto_blocks", "Turn Auto off to use Craft Available");
        lang.addProperty("gui.artisanworktables.craft.need_energy", "Need %s FE (have %s) — charge the machine");
        lang.addProperty("gui.artisanworktables.craft.bad_formula", "Encoded formula recipe not found for this catalyst/tier");
        lang.addProperty("gui.artisanworktables.craft.no_recipe", "No matching recipe — arrange the grid or encode a formula");
        lang.addProperty("gui.artisanworktables.craft.missing_items", "Not enough ingredients/tools in stock for the formula");
        lang.addProperty("gui.artisanworktables.craft.missing_fluid", "Tank is missing the required fluid");
        lang.addProperty("gui.artisanworktables.craft.output_full", "Output is full");
        lang.addProperty("gui.artisanworktables.craft.failed", "Craft failed (check tools, pattern, and energy)");
        lang.addProperty("gui.artisanworktables.craft.move_failed", "Could not move stock items onto the crafting grid");
        lang.addProperty("gui.artisanworktables.craft.need_table_or_formula", "Need a table catalyst or an encoded formula");
        lang.addProperty("gui.artisanworktables.upgrade.speed", "Speed Upgrade (Mekanism)");
        lang.addProperty("gui.artisanworktables.upgrade.energy", "Energy Upgrade (Mekanism)");
        lang.addProperty("jei.artisanworktables.category", "%s Table");
        lang.addProperty("jei.artisanworktables.tool_damage", "Tool damage: %s");
        lang.addProperty("jei.artisanworktables.weighted_output", "One of (by weight):");
        lang.addProperty("jei.artisanworktables.chance", "Chance: %s%%");
        lang.addProperty("jei.artisanworktables.tier_range", "Tier: %s to %s");
        lang.addProperty("jei.artisanworktables.level_required", "Requires level %s");
        lang.addProperty("jei.artisanworktables.xp_required", "Requires %s experience");

        // index walks sides in the order of TableTier.values(). The first tier gets the iron side,
        // the second gold and the third diamond. This lines up because the exhaustive switch in
        // writeTables proves there are exactly three tiers.
        int index = 0;
        String[] sides = {"minecraft:block/iron_block", "minecraft:block/gold_block", "minecraft:block/diamond_block"};
        for (TableTier tier : TableTier.values()) {
            String id = "formulic_assemblicator_" + tier.suffix();
            JsonObject blockState = new JsonObject();
            JsonObject variants = new JsonObject();
            JsonObject def = new JsonObject();
            def.addProperty("model", "artisanworktables:block/" + id);
            // The empty variant key applies one model to every block state.
            variants.add("", def);
            blockState.add("variants", variants);
            Files.writeString(assets.resolve("blockstates/" + id + ".json"), GSON.toJson(blockState));

            JsonObject model = new JsonObject();
            model.addProperty("parent", "minecraft:block/cube_bottom_top");
            JsonObject textures = new JsonObject();
            textures.addProperty("top", "minecraft:block/crafting_table_top");
            // Top and bottom are the same for every tier; only the side texture tells the tiers
            // apart.
            textures.addProperty("side", sides[index++]);
            textures.addProperty("bottom", "minecraft:block/iron_block");
            model.add("textures", textures);
            Files.writeString(assets.resolve("models/block/" + id + ".json"), GSON.toJson(model));

            JsonObject item = new JsonObject();
            // The item model reuses the block model as its parent, so the item renders as the
            // cube.
            item.addProperty("parent", "artisanworktables:block/" + id);
            Files.writeString(assets.resolve("models/item/" + id + ".json"), GSON.toJson(item));
        }

        // The formula item has one model shared by its blank and encoded states, drawn flat from
        // the vanilla paper texture.
        JsonObject formulaItem = new JsonObject();
        formulaItem.addProperty("parent", "minecraft:item/generated");
        JsonObject formulaTextures = new JsonObject();
        formulaTextures.addProperty("layer0", "minecraft:item/paper");
        formulaItem.add("textures", formulaTextures);
        Files.writeString(assets.resolve("models/item/crafting_formula.json"), GSON.toJson(formulaItem));
    }

    /**
     * Creates the root itself, because for the data pack it runs before any other folder exists.
     * The output has the shape {"pack":{"description":...,"pack_format":...}}.
     */
    private static void writePackMeta(Path root, int packFormat, String description) throws IOException {
        Files.createDirectories(root);
        JsonObject meta = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("description", description);
        pack.addProperty("pack_format", packFormat);
        meta.add("pack", pack);
        Files.writeString(root.resolve("pack.mcmeta"), GSON.toJson(meta));
    }

    /**
     * For each enabled table type, one solid texture is written and shared by the top and sides of
     * all three tiers; the bottom is vanilla oak planks. Block and item names join the type's
     * display name with the tier word.
     */
    private static void writeTables(Path assets, JsonObject lang) throws IOException {
        for (TableType type : TableTypeRegistry.enabled()) {
            ensureTexture(assets.resolve("textures/block/" + type.id() + ".png"), type.color(), false);
            for (TableTier tier : TableTier.values()) {
                String id = type.blockId(tier);
                // The switch has no default, so it only compiles while WORKTABLE, WORKSTATION and
                // WORKSHOP are every tier.
                String tierName = switch (tier) {
                    case WORKTABLE -> "Worktable";
                    case WORKSTATION -> "Workstation";
                    case WORKSHOP -> "Workshop";
                };
                lang.addProperty("block.artisanworktables." + id, type.displayName() + " " + tierName);
                lang.addProperty("item.artisanworktables." + id, type.displayName() + " " + tierName);

                JsonObject blockState = new JsonObject();
                JsonObject variants = new JsonObject();
                JsonObject def = new JsonObject();
                def.addProperty("model", "artisanworktables:block/" + id);
                variants.add("", def);
                blockState.add("variants", variants);
                Files.writeString(assets.resolve("blockstates/" + id + ".json"), GSON.toJson(blockState));

                JsonObject blockModel = new JsonObject();
                blockModel.addProperty("parent", "minecraft:block/cube_bottom_top");
                JsonObject textures = new JsonObject();
                textures.addProperty("top", "artisanworktables:block/" + type.id());
                textures.addProperty("side", "artisanworktables:block/" + type.id());
                textures.addProperty("bottom", "minecraft:block/oak_planks");
                blockModel.add("textures", textures);
                Files.writeString(assets.resolve("models/block/" + id + ".json"), GSON.toJson(blockModel));

                JsonObject itemModel = new JsonObject();
                itemModel.addProperty("parent", "artisanworktables:block/" + id);
                Files.writeString(assets.resolve("models/item/" + id + ".json"), GSON.toJson(itemModel));
            }
        }
    }

    /**
     * For each enabled material, reads only the tool ids (keys) registered in
     * ModTools.BY_MATERIAL; materials with no entry are skipped. For each tool it writes a name, a
     * texture, a handheld model and a recipe, and records the item id for tags. A tool id with no
     * registered ToolType falls back to the raw id as its display name, and writeToolRecipe writes
     * no recipe for it.
     */
    private static void writeTools(Path assets, Path data, JsonObject lang) throws IOException {
        Map<String, List<String>> byTool = new HashMap<>();
        Map<String, List<String>> byMaterial = new HashMap<>();
        for (ToolMaterial material : ToolMaterialRegistry.enabled()) {
            Map<String, ?> toolById = ModTools.BY_MATERIAL.get(material.id());
            if (toolById == null) {
                continue;
            }
            for (var entry : toolById.entrySet()) {
                String toolId = entry.getKey();
                String itemPath = material.itemId(toolId);
                String fullId = "artisanworktables:" + itemPath;
                // writeToolRecipe looks the type up again, so both places treat an unknown tool id
                // the same way.
                ToolType toolType = ToolTypeRegistry.get(toolId).orElse(null);
                String toolName = toolType == null ? toolId : toolType.displayName();
                lang.addProperty("item.artisanworktables." + itemPath, material.displayName() + " " + toolName);
                writeToolTexture(assets.resolve("textures/item/" + itemPath + ".png"), material.color(), toolId);

                JsonObject model = new JsonObject();
                model.addProperty("parent", "minecraft:item/handheld");
                JsonObject textures = new JsonObject();
                textures.addProperty("layer0", "artisanworktables:item/" + itemPath);
                model.add("textures", textures);
                Files.writeString(assets.resolve("models/item/" + itemPath + ".json"), GSON.toJson(model));

                // Lists keep the order items were added, but HashMap iteration makes the order
                // between tool groups and between material groups unspecified.
                byTool.computeIfAbsent(toolId, ignored -> new ArrayList<>()).add(fullId);
                byMaterial.computeIfAbsent(material.id(), ignored -> new ArrayList<>()).add(fullId);
                writeToolRecipe(data, material, toolId, itemPath);
            }
        }

        // The tag layout is tools/<tool>.json, tools/material/<material>.json, and tools.json,
        // which combines every tool item. With no tools at all, only an empty tools.json is
        // written.
        Path tags = data.resolve("artisanworktables/tags/item");
        Files.createDirectories(tags.resolve("tools/material"));
        Files.createDirectories(tags.resolve("tools"));
        JsonArray all = new JsonArray();
        for (var entry : byTool.entrySet()) {
            writeTag(tags.resolve("tools/" + entry.getKey() + ".json"), entry.getValue());
            // Also mirror each tool tag under the common c:tools/<tool> namespace.
            Path common = data.resolve("c/tags/item/tools");
            Files.createDirectories(common);
            writeTag(common.resolve(entry.getKey() + ".json"), entry.getValue());
            // Each (material, tool) item id is added to exactly one byTool list, so it enters the
            // combined array once per time it was recorded.
            for (String value : entry.getValue()) {
                all.add(value);
            }
        }
        writeTagArray(tags.resolve("tools.json"), all);
        for (var entry : byMaterial.entrySet()) {
            writeTag(tags.resolve("tools/material/" + entry.getKey() + ".json"), entry.getValue());
        }
    }

    /**
     * Builds a vanilla shaped recipe from the ToolType's pattern rows, mapping its material
     * character to the material ingredient. A leading '#' marks a tag: "#c:ingots/iron" becomes
     * {"tag":"c:ingots/iron"}, and anything else becomes {"item":...}.
     */
    private static void writeToolRecipe(Path data, ToolMaterial material, String toolId, String itemPath) throws IOException {
        ToolType toolType = ToolTypeRegistry.get(toolId).orElse(null);
        if (toolType == null) {
            return;
        }
        Path recipes = data.resolve("artisanworktables/recipe/tools");
        Files.createDirectories(recipes);
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:crafting_shaped");
        recipe.addProperty("category", "equipment");
        JsonArray pattern = new JsonArray();
        for (String row : toolType.pattern()) {
            pattern.add(row);
        }
        recipe.add("pattern", pattern);
        JsonObject key = new JsonObject();
        JsonObject materialKey = new JsonObject();
        String ingredient = material.ingredient();
        if (ingredient.startsWith("#")) {
            materialKey.addProperty("tag", ingredient.substring(1));
        } else {
            materialKey.addProperty("item", ingredient);
        }
        key.add(String.valueOf(toolType.materialChar()), materialKey);
        boolean usesStick = false;
        boolean usesPlanks = false;
        // Stick and plank keys are added only when their symbol appears in some row, because
        // vanilla shaped recipes reject key symbols the pattern never uses. If materialChar is 'S'
        // or 'P', the later add replaces the material entry.
        for (String row : toolType.pattern()) {
            usesStick |= row.indexOf('S') >= 0;
            usesPlanks |= row.indexOf('P') >= 0;
        }
        if (usesStick) {
            JsonObject stick = new JsonObject();
            stick.addProperty("item", "minecraft:stick");
            key.add("S", stick);
        }
        if (usesPlanks) {
            JsonObject planks = new JsonObject();
            planks.addProperty("tag", "minecraft:planks");
            key.add("P", planks);
        }
        recipe.add("key", key);
        JsonObject result = new JsonObject();
        // Output is always exactly one of the generated tool item.
        result.addProperty("id", "artisanworktables:" + itemPath);
        result.addProperty("count", 1);
        recipe.add("result", result);
        Files.writeString(recipes.resolve(itemPath + ".json"), GSON.toJson(recipe));
    }

    /**
     * With replace set to false, these values merge with same-named tags from other packs instead
     * of overriding them.
     */
    private static void writeTag(Path file, List<String> values) throws IOException {
        JsonObject tag = new JsonObject();
        tag.addProperty("replace", false);
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        tag.add("values", array);
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(tag));
    }

    /**
     * Same format as writeTag, but takes an array that was already built, such as the combined
     * tools list.
     */
    private static void writeTagArray(Path file, JsonArray values) throws IOException {
        JsonObject tag = new JsonObject();
        tag.addProperty("replace", false);
        tag.add("values", values);
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(tag));
    }

    /**
     * Writes the file on every call, replacing any earlier one. In this file it is only called
     * with toolTexture false, which gives the 16x16 solid texture.
     */
    private static void ensureTexture(Path file, int color, boolean toolTexture) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, toolTexture ? toolPng(color) : solidPng(16, 16, color));
    }

    /**
     * Writes a tool item texture by re-tinting a bundled base texture to the material color.
     * Falls back to the procedural shape if no base texture exists or tinting fails.
     */
    private static void writeToolTexture(Path file, int color, String toolId) throws IOException {
        Files.createDirectories(file.getParent());
        // A switch on a null String throws, so null is mapped to "" first; that falls through to
        // the procedural shape. Only hammer and chisel have base images.
        String base = switch (toolId == null ? "" : toolId) {
            case "hammer" -> "hammer_base.png";
            case "chisel" -> "chisel_base.png";
            default -> null; // anything unmapped uses the procedural shape
        };
        if (base != null) {
            // A null result means the base could not be loaded or encoded, so control falls to the
            // procedural texture below.
            byte[] tinted = recolorToolBase(base, color);
            if (tinted != null) {
                Files.write(file, tinted);
                return;
            }
        }
        Files.write(file, toolPng(color));
    }

    /**
     * Recolors each pixel of the cached base image. Pixels with alpha below 16 become fully
     * transparent. Coloured pixels, with any two channels more than 12 apart, are kept. Near-grey
     * pixels averaging 48 or less become black outline. Other grey pixels become brown binding or
     * material tint. Every pixel that is kept comes out fully opaque. Returns null when there is
     * no base or encoding fails.
     */
    private static byte[] recolorToolBase(String baseFile, int color) {
        int[][] src = loadToolBaseRgba(baseFile);
        if (src == null || src.length == 0) {
            return null;
        }
        int height = src.length;
        // Splits the 0xRRGGBB material color into channels; any alpha byte is ignored.
        int sr = (color >> 16) & 0xff;
        int sg = (color >> 8) & 0xff;
        int sb = color & 0xff;

        // The capacity is 4 bytes per RGBA pixel plus one filter byte per scanline.
        ByteArrayOutputStream raw = new ByteArrayOutputStream(src[0].length * height * 4 + height);
        try {
            for (int y = 0; y < height; y++) {
                // Each PNG scanline starts with a filter-type byte; 0 means the row bytes are
                // stored unfiltered.
                raw.write(0);
                // Every row shares row 0's width; the loader always builds a rectangular array.
                int width = src[0].length;
                for (int x = 0; x < width; x++) {
                    int px = src[y][x];
                    int a = (px >>> 24) & 0xff;
                    if (a < 16) {
                        raw.write(new byte[] {0, 0, 0, 0});
                        continue;
                    }
                    int r = (px >>> 16) & 0xff;
                    int g = (px >>> 8) & 0xff;
                    int b = px & 0xff;
                    int lum = (r + g + b) / 3;
                    // A pixel counts as neutral when all three channel pairs differ by 12 or less,
                    // so (130,140,135) counts as grey but (130,150,135) keeps its own color.
                    boolean neutral = Math.abs(r - g) <= 12 && Math.abs(g - b) <= 12 && Math.abs(r - b) <= 12;
                    int or;
                    int og;
                    int ob;
                    if (!neutral) {
                        or = r;
                        og = g;
                        ob = b;
                    } else if (lum <= 48) {
                        or = 0;
                        og = 0;
                        ob = 0;
                    } else {
                        // Uses the lower half, left of a diagonal. For height 16 the offset is
                        // max(2,1)=2, so at y=10 columns 0..8 count, but only for pixels with lum
                        // under 200; brighter highlights there still take the material tint.
                        boolean binding = y >= height / 2 && x <= y - Math.max(2, height / 16) && lum < 200;
                        if (binding) {
                            // Tint the lower-left binding/shaft area a warm brown.
                            float s = lum / 180f;
                            or = clamp255(90f * s + 40f);
                            og = clamp255(60f * s + 25f);
                            ob = clamp255(30f * s + 10f);
                        } else {
                            // Tint the head/blade with the material color, scaled by luminance.
                            float s = lum / 140f;
                            or = clamp255(sr * s);
                            og = clamp255(sg * s);
                            ob = clamp255(sb * s);
                        }
                    }
                    raw.write(or);
                    raw.write(og);
                    raw.write(ob);
                    raw.write(255);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A fresh Deflater is needed for each image because writePng ends it after use.
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            writePng(png, src[0].length, height, raw.toByteArray(), deflater);
            return png.toByteArray();
        } catch (IOException e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed tinting tool texture {}", baseFile, e);
            return null;
        }
    }

    /**
     * Rounds to the nearest whole number, then clamps to 0..255. The float arguments from the tint
     * code are widened to double.
     */
    private static int clamp255(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /**
     * Keyed by base file name, holding pixels as [row][column] ARGB ints. Only successful loads
     * are stored, so a missing base is looked up and warned about again on each call.
     */
    private static final Map<String, int[][]> TOOL_BASE_CACHE = new HashMap<>();

    /**
     * Reads the base from the mod's own classpath assets, not from the generated pack. Returns
     * null when the resource is absent or ImageIO has no reader for it.
     */
    private static int[][] loadToolBaseRgba(String baseFile) {
        int[][] cached = TOOL_BASE_CACHE.get(baseFile);
        if (cached != null) {
            return cached;
        }
        try {
            try (InputStream in = GeneratedAssetPack.class.getResourceAsStream("/assets/artisanworktables/textures/item/" + baseFile)) {
                if (in == null) {
                    ArtisanWorktablesMod.LOGGER.warn("Missing tool base texture {}", baseFile);
                    return null;
                }
                BufferedImage img = ImageIO.read(in);
                if (img == null) {
                    return null;
                }
                int w = img.getWidth();
                int h = img.getHeight();
                int[][] pixels = new int[h][w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // getRGB returns the pixel as packed ARGB in the default sRGB model, which
                        // is what the tint code unpacks.
                        pixels[y][x] = img.getRGB(x, y);
                    }
                }
                TOOL_BASE_CACHE.put(baseFile, pixels);
                return pixels;
            }
        } catch (IOException e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed loading tool base {}", baseFile, e);
            return null;
        }
    }

    /**
     * Fills the image with a checkerboard at 0.85 and 0.70 of the color, then darkens the
     * one-pixel border by a further 0.6. For red 200, corner pixel (0,0) gets 0.85*0.6=0.51, which
     * truncates to 102.
     */
    private static byte[] solidPng(int width, int height, int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    float shade = ((x + y) % 2 == 0) ? 0.85f : 0.70f;
                    boolean border = x == 0 || y == 0 || x == width - 1 || y == height - 1;
                    if (border) {
                        shade *= 0.60f;
                    }
                    raw.write((int) (r * shade));
                    raw.write((int) (g * shade));
                    raw.write((int) (b * shade));
                    raw.write(0xff);
                }
            }
            writePng(out, width, height, raw.toByteArray(), deflater);
        } catch (IOException e) {
            // The checked exception from the stream API is rethrown unchecked, so callers like
            // ensureTexture don't need a separate path for it.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /**
     * Draws a fixed 16x16 tool silhouette from a boolean mask. The head is a solid block over rows
     * 2..6 and columns 5..12. The handle runs diagonally beneath it.
     */
    private static byte[] toolPng(int color) {
        int width = 16;
        int height = 16;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        boolean[][] head = new boolean[height][width];
        for (int y = 2; y <= 6; y++) {
            for (int x = 5; x <= 12; x++) {
                head[y][x] = true;
            }
        }
        // For i=0..7 the handle fills rows 6..13. Column x is 7 for i 0..2, 6 for i 3..5 and 5 for
        // i 6..7, and each step also fills x+1, so the handle is two pixels wide and leans left.
        for (int i = 0; i < 8; i++) {
            int x = 7 - i / 3;
            int y = 6 + i;
            if (x >= 0 && x < width && y < height) {
                head[y][x] = true;
                if (x + 1 < width) {
                    head[y][x + 1] = true;
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    if (!head[y][x]) {
                        raw.write(new byte[] {0, 0, 0, 0});
                        continue;
                    }
                    // Rows above 7 are head: the material color times a speck factor that cycles
                    // 0.65, 0.825 and 1.0 with (x+y)%3. Row 6 belongs to both head and handle, and
                    // is coloured as head. The remaining rows are a fixed brown scaled by 0.55,
                    // which gives (66,44,22).
                    float shade = y < 7 ? 0.95f : 0.55f;
                    if (y < 7) {
                        float speck = 0.65f + 0.35f * (((x + y) % 3) / 2f);
                        raw.write((int) (r * speck));
                        raw.write((int) (g * speck));
                        raw.write((int) (b * speck));
                        raw.write(0xff);
                    } else {
                        raw.write((int) (120 * shade));
                        raw.write((int) (80 * shade));
                        raw.write((int) (40 * shade));
                        raw.write(0xff);
                    }
                }
            }
            writePng(out, width, height, raw.toByteArray(), deflater);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /**
     * Compresses all filtered rows as one zlib stream and ends the deflater. It then writes the
     * standard PNG signature, an IHDR chunk, a single IDAT chunk and IEND. The IHDR tail bytes
     * mean 8 bits per channel, color type 6 (RGBA), default compression and filter, and no
     * interlacing, which matches the 4-byte pixels the callers build.
     */
    private static void writePng(ByteArrayOutputStream out, int width, int height, byte[] rawRows, Deflater deflater) throws IOException {
        deflater.setInput(rawRows);
        deflater.finish();
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            compressed.write(buffer, 0, count);
        }
        deflater.end();

        out.write(new byte[] {-119, 80, 78, 71, 13, 10, 26, 10});
        writeChunk(out, "IHDR", intBytes(width), intBytes(height), new byte[] {8, 6, 0, 0, 0});
        writeChunk(out, "IDAT", compressed.toByteArray());
        writeChunk(out, "IEND");
    }

    /**
     * PNG stores chunk lengths, dimensions and CRCs as 4-byte big-endian values.
     */
    private static byte[] intBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Builds the chunk's type-plus-data bytes first, because the CRC must cover both. The length
     * field counts only the data, hence the minus 4; IEND, with no data, gets length 0.
     */
    private static void writeChunk(ByteArrayOutputStream out, String type, byte[]... data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : data) {
            body.write(part);
        }
        byte[] bytes = body.toByteArray();
        out.write(intBytes(bytes.length - 4));
        out.write(bytes);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // The CRC32 value fits in 32 bits, so the int cast keeps all of its bits for intBytes.
        out.write(intBytes((int) crc.getValue()));
    }
}
