// Stand-in for KubeJS itself: loads the plugins kubejs.plugins.txt names and runs "scripts" (Java handlers) on their events and bindings.
package dev.latvian.mods.kubejs;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.util.KubeResourceLocation;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import org.apache.logging.log4j.LogManager;

/**
 * Scripts are registered before the game starts: {@link #script} for top-level code, {@link #on} for
 * {@code Group.handler(event => ...)}. They run when {@link #load} has loaded the plugins, which the
 * host does before mods are constructed; the recipes event is posted by {@link #postRecipes}.
 */
public final class KubeJSHost {
    private static final List<Runnable> SCRIPTS = new ArrayList<>();
    private static final Map<String, EventGroup> GROUPS = new LinkedHashMap<>();
    private static final Map<String, Object> BINDINGS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, RecipeSchema> SCHEMAS = new LinkedHashMap<>();
    // KubeJS's own group, where scripts find ServerEvents.recipes.
    private static final EventGroup SERVER = EventGroup.of("ServerEvents");
    private static final EventHandler RECIPES = SERVER.server("recipes", () -> RecipesKubeEvent.class);
    private static boolean loaded;

    private KubeJSHost() {}

    /** Top-level script code; runs at load, or at once when already loaded. */
    public static void script(Runnable code) {
        if (loaded) run(code);
        else SCRIPTS.add(code);
    }

    /** As KubeJS does, a script's error is logged and the next script goes on. */
    private static void run(Runnable code) {
        try {
            code.run();
        } catch (RuntimeException e) {
            LogManager.getLogger("KubeJS").error("Error in a script", e);
        }
    }

    /** A script's {@code group.handler(listener)}. */
    public static <E extends KubeEvent> void on(String group, String handler, Consumer<E> listener) {
        script(() -> {
            EventGroup found = GROUPS.get(group);
            EventHandler event = found == null ? null : found.getHandlers().get(handler);
            if (event == null) throw new IllegalArgumentException("No KubeJS event " + group + "." + handler);
            event.listen(listener);
        });
    }

    /** Calls a static method of the binding registered under that name, as a script calls {@code Name.method(args)}. */
    @SuppressWarnings("unchecked")
    public static <T> T call(String binding, String method, Object... args) {
        if (!(BINDINGS.get(binding) instanceof Class<?> type)) throw new IllegalArgumentException("No KubeJS binding " + binding);
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
            try {
                return (T) m.invoke(null, args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException cause) throw cause;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No method " + binding + "." + method + " with " + args.length + " argument(s)");
    }

    /** Instantiates the plugins every kubejs.plugins.txt on the classpath names, registers theirs, then runs the scripts. */
    public static void load() throws IOException {
        ClassLoader loader = KubeJSHost.class.getClassLoader();
        List<KubeJSPlugin> plugins = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("kubejs.plugins.txt"))) {
            try (InputStream in = url.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                    if (line.isBlank()) continue;
                    try {
                        plugins.add((KubeJSPlugin) Class.forName(line.trim(), true, loader).getConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IOException("Cannot load KubeJS plugin " + line.trim(), e);
                    }
                }
            }
        }
        GROUPS.put(SERVER.name(), SERVER);
        plugins.forEach(plugin -> plugin.registerEvents(group -> GROUPS.put(group.name(), group)));
        plugins.forEach(plugin -> plugin.registerBindings(BINDINGS::put));
        plugins.forEach(plugin -> plugin.registerRecipeSchemas(SCHEMAS::put));
        LogManager.getLogger("KubeJS").info("Loaded {} plugin(s): events {}, bindings {}, recipe schemas {}",
                plugins.size(), GROUPS.keySet(), BINDINGS.keySet(), SCHEMAS.keySet());
        loaded = true;
        SCRIPTS.forEach(KubeJSHost::run);
        SCRIPTS.clear();
    }

    /** Posts ServerEvents.recipes with the host's decoder; recipes without an id get kubejs:generated/N. */
    public static List<KubeRecipe> postRecipes(Function<JsonObject, DataResult<?>> decoder) {
        RecipesKubeEvent event = new RecipesKubeEvent(decoder);
        RECIPES.post(event);
        List<KubeRecipe> added = event.added();
        for (int i = 0; i < added.size(); i++) {
            if (added.get(i).getId() == null) added.get(i).id(KubeResourceLocation.wrap("kubejs:generated/" + i));
        }
        return added;
    }
}
