/*
 * Builds one worktable recipe from script calls, converts it to JSON and parses it through the
 * KubeJS recipes event. Setter calls fill fields in any order. Nothing is checked until create
 * runs, which requires at least one output, writes either the shaped or the shapeless layout, adds
 * optional sections only when set, and applies the custom id after parsing. Private helpers turn
 * script values (Java lists, arrays, reflectively accessed list- or map-like objects, JSON
 * elements and plain strings) into the lists, maps and JSON objects that create serialises.
 */
package dev.nathan.artisanworktables.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.script.SourceLine;
import dev.latvian.mods.kubejs.util.KubeResourceLocation;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed {@code artisanworktables:worktable} recipe builder. Created via
 * {@code ArtisanWorktables.recipe(event, table)} for one table id;
 * {@link #create()} adds the recipe to the recipes event.
 * Multiple outputs are supported too.
 */
public class RecipeBuilderJS {
    private final RecipesKubeEvent recipesEvent;
    private final String table;
    private String id;
    private boolean shapeless;
    private final List<String> pattern = new ArrayList<>();
    /**
     * A LinkedHashMap keeps key symbols in the order the script supplied them, so the emitted key
     * object follows that order.
     */
    private final Map<String, Object> key = new LinkedHashMap<>();
    private final List<Object> ingredients = new ArrayList<>();
    /**
     * Each entry is {item, damage} as built by tool(); the entries are copied into the JSON as
     * they are.
     */
    private final List<JsonObject> tools = new ArrayList<>();
    private JsonObject fluid;
    private final List<Object> secondary = new ArrayList<>();
    private boolean consumeSecondary = true;
    private boolean mirrored = true;
    /**
     * Each entry is {item, weight}; create refuses to run while this is empty.
     */
    private final List<JsonObject> outputs = new ArrayList<>();
    private final List<JsonObject> extras = new ArrayList<>();
    private int minimumTier = 0;
    private int maximumTier = 2;
    private int experienceRequired = 0;
    private int levelRequired = 0;
    private boolean consumeExperience = true;

    public RecipeBuilderJS(Object event, String table) {
        // The builder needs the recipes event itself because create parses through it; any other
        // object stops construction right away.
        if (!(event instanceof RecipesKubeEvent recipesEvent)) {
            throw new IllegalArgumentException("ArtisanWorktables.recipe(event, table) needs the ServerEvents.recipes event");
        }
        this.recipesEvent = recipesEvent;
        this.table = table;
    }

    public RecipeBuilderJS id(String id) {
        this.id = id;
        return this;
    }

    /** Key values are item ids, '#tag' strings or JSON elements. */
    public RecipeBuilderJS shaped(Object pattern, Object key) {
        // Switching layout resets only this layout's data. Shapeless ingredients from an earlier
        // call are kept but not written, since create emits only the layout chosen last.
        this.shapeless = false;
        this.pattern.clear();
        this.pattern.addAll(toStringList(pattern));
        this.key.clear();
        this.key.putAll(toObjectMap(key));
        return this;
    }

    public RecipeBuilderJS shapeless(Object ingredients) {
        this.shapeless = true;
        this.ingredients.clear();
        this.ingredients.addAll(toObjectList(ingredients));
        return this;
    }

    /** damage defaults to 1 if null */
    public RecipeBuilderJS tool(Object ingredient, Number damage) {
        JsonObject tool = new JsonObject();
        tool.add("item", ingredientJson(ingredient));
        tool.addProperty("damage", damage == null ? 1 : damage.intValue());
        tools.add(tool);
        return this;
    }

    /** amount defaults to 1000 if null */
    public RecipeBuilderJS fluid(String fluidId, Number amount) {
        JsonObject result = new JsonObject();
        result.addProperty("fluid", fluidId);
        result.addProperty("amount", amount == null ? 1000 : amount.intValue());
        fluid = result;
        return this;
    }

    public RecipeBuilderJS secondary(Object ingredients) {
        this.secondary.clear();
        this.secondary.addAll(toObjectList(ingredients));
        return this;
    }

    public RecipeBuilderJS consumeSecondary(boolean consume) {
        this.consumeSecondary = consume;
        return this;
    }

    public RecipeBuilderJS mirrored(boolean mirrored) {
        this.mirrored = mirrored;
        return this;
    }

    /** item = id, optionally with a count: 'iron_ingot', '2x minecraft:diamond'; chainable */
    public RecipeBuilderJS output(Object item) {
        // Delegates with weight 1, the same value a null weight produces in the two-argument form.
        return output(item, 1);
    }

    /** weight defaults to 1 if null */
    public RecipeBuilderJS output(Object item, Number weight) {
        JsonObject stack = new JsonObject();
        stack.add("item", itemStackJson(item));
        stack.addProperty("weight", weight == null ? 1 : weight.intValue());
        outputs.add(stack);
        return this;
    }

    /** extra output with a chance; defaults to 1 if null */
    public RecipeBuilderJS extra(Object item, Number chance) {
        JsonObject stack = new JsonObject();
        stack.add("item", itemStackJson(item));
        // Chance is stored as a float, so a script passing 0.25 produces "chance": 0.25.
        stack.addProperty("chance", chance == null ? 1.0F : chance.floatValue());
        extras.add(stack);
        return this;
    }

    // tier range, default 0–2
    public RecipeBuilderJS minimumTier(Number minimumTier) {
        // A null argument restores the default of 0 rather than leaving the earlier value.
        this.minimumTier = minimumTier == null ? 0 : minimumTier.intValue();
        return this;
    }

    public RecipeBuilderJS maximumTier(Number maximumTier) {
        this.maximumTier = maximumTier == null ? 2 : maximumTier.intValue();
        return this;
    }

    /** experience required; 0 = none */
    public RecipeBuilderJS experienceRequired(Number required) {
        this.experienceRequired = required == null ? 0 : required.intValue();
        return this;
    }

    /** level required; 0 = none */
    public RecipeBuilderJS levelRequired(Number required) {
        this.levelRequired = required == null ? 0 : required.intValue();
        return this;
    }

    /** whether crafting consumes the experience */
    public RecipeBuilderJS consumeExperience(boolean consume) {
        this.consumeExperience = consume;
        return this;
    }

    /** Serializes to worktable JSON and hands it to the event parser. */
    public void create() {
        // Fails before any JSON is built, so a recipe without outputs never reaches the event.
        if (outputs.isEmpty()) throw new IllegalStateException("Artisan recipe requires at least one output");
        JsonObject json = new JsonObject();
        json.addProperty("type", "artisanworktables:worktable");
        json.addProperty("table", table);
        json.addProperty("shapeless", shapeless);
        // Shapeless recipes get an "ingredients" array. Shaped recipes get "pattern" rows plus a
        // "key" object whose values go through ingredientJson, so '#c:ingots/iron' becomes
        // {"tag":"c:ingots/iron"}.
        if (shapeless) {
            JsonArray array = new JsonArray();
            for (Object ingredient : ingredients) array.add(ingredientJson(ingredient));
            json.add("ingredients", array);
        } else {
            JsonArray array = new JsonArray();
            for (String row : pattern) array.add(row);
            json.add("pattern", array);
            JsonObject map = new JsonObject();
            for (Map.Entry<String, Object> entry : key.entrySet()) {
                map.add(entry.getKey(), ingredientJson(entry.getValue()));
            }
            json.add("key", map);
        }
        if (!tools.isEmpty()) {
            JsonArray array = new JsonArray();
            tools.forEach(array::add);
            json.add("tools", array);
        }
        if (fluid != null) json.add("fluid", fluid);
        if (!secondary.isEmpty()) {
            JsonArray array = new JsonArray();
            for (Object ingredient : secondary) array.add(ingredientJson(ingredient));
            json.add("secondary_ingredients", array);
        }
        // These two flags and the tier and experience values below are always written, so omitted
        // setters emit their defaults.
        json.addProperty("consume_secondary", consumeSecondary);
        json.addProperty("mirrored", mirrored);

        JsonArray outs = new JsonArray();
        outputs.forEach(outs::add);
        json.add("outputs", outs);

        if (!extras.isEmpty()) {
            JsonArray extraArray = new JsonArray();
            extras.forEach(extraArray::add);
            json.add("extra_outputs", extraArray);
        }

        json.addProperty("minimum_tier", minimumTier);
        json.addProperty("maximum_tier", maximumTier);
        json.addProperty("experience_required", experienceRequired);
        json.addProperty("level_required", levelRequired);
        json.addProperty("consume_experience", consumeExperience);

        // Parse errors become an IllegalStateException carrying the parser's message, which stops
        // the script call at this point.
        KubeRecipe recipe = recipesEvent.parseJson(json, SourceLine.UNKNOWN).getOrThrow(error -> new IllegalStateException("Invalid artisan recipe: " + error));
        // The id is applied only after a successful parse; a null or blank id leaves the recipe
        // with whatever id the parser assigned.
        if (id != null && !id.isBlank()) recipe.id(KubeResourceLocation.wrap(id));
    }

    // Helpers for JavaScript-backed collections.
    private static List<String> toStringList(Object value) {
        // Null gives an empty list. Java lists and arrays are converted element by element with
        // String.valueOf, so a script array ["AB","BA"] yields two rows.
        List<String> result = new ArrayList<>();
        if (value == null) return result;
        
        if (value instanceof List<?> list) {
            for (Object o : list) result.add(String.valueOf(o));
            return result;
        }
        
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) result.add(String.valueOf(Array.get(value, i)));
            return result;
        }

        // Fallback for script lists found through reflection.
        try {
            // Objects exposing size() and get(int) are read by reflection. If that yields nothing,
            // or the methods are missing, control falls through and the whole value becomes a
            // single string.
            Method size = value.getClass().getMethod("size");
            Method get  = value.getClass().getMethod("get", int.class);
            int n = ((Number) size.invoke(value)).intValue();
            for (int i = 0; i < n; i++) result.add(String.valueOf(get.invoke(value, i)));
            if (!result.isEmpty()) return result;
        } catch (ReflectiveOperationException ignored) {}
        
        result.add(String.valueOf(value));
        return result;
    }

    private static List<Object> toObjectList(Object value) {
        // Same conversion order as toStringList, but elements keep their original types so
        // ingredientJson can pass JSON elements through untouched.
        List<Object> result = new ArrayList<>();
        if (value == null) return result;
        
        if (value instanceof List<?> list) {
            result.addAll(list);
            return result;
        }
        
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) result.add(Array.get(value, i));
            return result;
        }

        // Fallback for script lists found through reflection.
        try {
            Method size = value.getClass().getMethod("size");
            Method get  = value.getClass().getMethod("get", int.class);
            int n = ((Number) size.invoke(value)).intValue();
            for (int i = 0; i < n; i++) result.add(get.invoke(value, i));
            if (!result.isEmpty()) return result;
        } catch (ReflectiveOperationException ignored) {}
        
        // Anything not handled above, including a reflective list of size zero, is wrapped as a
        // single element.
        result.add(value);
        return result;
    }

    private static Map<String, Object> toObjectMap(Object value) {
        // An unrecognised value or a failed reflective lookup leaves the map empty, so the recipe
        // ends up with an empty key object.
        Map<String, Object> result = new LinkedHashMap<>();
        if (value == null) return result;
        
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) result.put(String.valueOf(e.getKey()), e.getValue());
            return result;
        }

        // Fallback for script objects found through reflection.
        try {
            // For script objects, getIds supplies the property names, and get(key, scope) is
            // called with the object itself as scope to read each value; keys are stored as
            // strings.
            Object ids = value.getClass().getMethod("getIds").invoke(value);
            if (ids instanceof Object[] idArray) {
                Method get = value.getClass().getMethod("get", Object.class, value.getClass());
                for (Object k : idArray) {
                    Object v = get.invoke(value, k, value); // (key, scope)
                    result.put(String.valueOf(k), v);
                }
            }
        } catch (ReflectiveOperationException ignored) {}
        return result;
    }

    /**
     * Non-JSON values are turned into text first, so numbers or other objects end up under "item"
     * as their string form.
     */
    private static JsonElement ingredientJson(Object value) {
        // Already JSON: pass through unchanged
        if (value instanceof JsonElement json) {
            return json;
        }
        // tags start with '#'
        String spec = String.valueOf(value);
        JsonObject json = new JsonObject();
        if (spec.startsWith("#")) {
            json.addProperty("tag", spec.substring(1));
        } else {
            json.addProperty("item", spec);
        }
        return json;
    }

    private static JsonObject itemStackJson(Object value) {
        if (value instanceof JsonObject json) {
            return json;
        }
        // 'minecraft:stone' or '3x minecraft:stone'
        String spec = String.valueOf(value).trim();
        int count = 1;
        String id = spec;
        // The first 'x' after position 0 splits count from id: "3x minecraft:stone" gives count 3
        // and id "minecraft:stone". In "minecraft:oxidized_copper", the text before the 'x' is not
        // a number, so the full spec becomes the id with count 1. A spec without any 'x' keeps
        // count 1.
        int x = spec.indexOf('x');
        if (x > 0) {
            try {
                count = Integer.parseInt(spec.substring(0, x).trim());
                id = spec.substring(x + 1).trim();
            } catch (NumberFormatException ignored) {
                id = spec;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        // A count of 1 is left out of the JSON, so "minecraft:stone" becomes just
        // {"id":"minecraft:stone"}.
        if (count != 1) {
            json.addProperty("count", count);
        }
        return json;
    }
}
