/*
 * Connects worktable setup to the KubeJS scripting layer. It registers one startup event group
 * holding a table-definition event and a tool-definition event, exposes the ArtisanWorktables
 * binding, and registers the worktable recipe type under a generic schema. Tables reach
 * TableTypeRegistry through TableBuilder.register, either when a posted event flushes its queued
 * builders or, for binding-created builders, on their first color or enabled call. The binding's
 * define and defineTools run a handler on a fresh event and flush it directly, without posting
 * through the event group.
 */
package dev.nathan.artisanworktables.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventResult;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.recipe.schema.UnknownRecipeSchema;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.nathan.artisanworktables.table.TableType;
import dev.nathan.artisanworktables.table.TableTypeRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

/**
 * KubeJS integration: startup events for tables and tools, the {@code ArtisanWorktables}
 * script binding and the worktable recipe schema.
 */
public class ArtisanWorktablesKubeJSPlugin implements KubeJSPlugin {
    /**
     * Both handlers are startup events, so scripts subscribe to them during startup and see them
     * only when postDefineEvent or postDefineToolsEvent fires.
     */
    public static final EventGroup GROUP = EventGroup.of("ArtisanWorktablesEvents");
    public static final EventHandler DEFINE = GROUP.startup("define", () -> DefineTablesEvent.class);
    public static final EventHandler DEFINE_TOOLS = GROUP.startup("defineTools", () -> DefineToolsEvent.class);

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry registry) {
        registry.add("ArtisanWorktables", ArtisanWorktablesBinding.class);
    }

    @Override
    public void registerRecipeSchemas(RecipeSchemaRegistry registry) {
        // The worktable type gets KubeJS's generic unknown schema, so its recipes are built as raw
        // JSON, which RecipeBuilderJS produces.
        registry.register(ResourceLocation.fromNamespaceAndPath("artisanworktables", "worktable"), UnknownRecipeSchema.SCHEMA);
    }

    public static void postDefineEvent() {
        // The freshly posted event is flushed in afterPosted, so every table created by script
        // listeners is registered before this call returns.
        DEFINE.post(new DefineTablesEvent());
    }

    public static void postDefineToolsEvent() {
        DEFINE_TOOLS.post(new DefineToolsEvent());
    }

    /**
     * Script-facing API. Tables made with {@code create(id)} register themselves
     * as soon as {@code color(...)} or {@code enabled(...)} is called.
     */
    public static final class ArtisanWorktablesBinding {
        private ArtisanWorktablesBinding() {
        }

        public static TableBuilder create(String id) {
            // Nothing is queued here: the builder registers itself on its first color or enabled
            // call, so displayName has to be set before either of those to be kept.
            return new TableBuilder(id).autoRegister();
        }

        /**
         * Unlike a posted event, this event exists only for this call, and flush runs right after
         * the handler.
         */
        public static void define(Consumer<DefineTablesEvent> handler) {
            DefineTablesEvent event = new DefineTablesEvent();
            handler.accept(event);
            event.flush();
        }

        public static void defineTools(Consumer<DefineToolsEvent> handler) {
            DefineToolsEvent event = new DefineToolsEvent();
            handler.accept(event);
            event.flush();
        }

        /** Recipe builder for the given table; needs the recipes event. */
        public static RecipeBuilderJS recipe(Object event, String table) {
            return new RecipeBuilderJS(event, table);
        }
    }

    /** Startup event for defining tables; its builders are registered once the event is posted. */
    public static class DefineTablesEvent implements KubeEvent {
        private final List<TableBuilder> builders = new ArrayList<>();

        public TableBuilder create(String id) {
            TableBuilder builder = new TableBuilder(id);
            builders.add(builder);
            return builder;
        }

        @Override
        public void afterPosted(EventResult result) {
            flush();
        }

        /**
         * Registers queued builders in creation order, then empties the list so a later flush only
         * handles builders added after this one.
         */
        void flush() {
            for (TableBuilder b : builders) {
                b.register();
            }
            builders.clear();
        }
    }

    /** Fluent per-table builder. */
    public static final class TableBuilder {
        private final String id;
        private String displayName;
        private int color = 0xFFFFFF;
        private boolean enabled = true;
        /**
         * Set by the first register call; after that, the stored TableType is fixed and builder
         * setters no longer change it.
         */
        private boolean registered;
        private boolean auto;

        public TableBuilder(String id) {
            this.id = id.toLowerCase();
            // The default display name capitalises only the first character of the lowercased id,
            // e.g. "stone" becomes "Stone".
            this.displayName = Character.toUpperCase(this.id.charAt(0)) + this.id.substring(1);
        }

        TableBuilder autoRegister() {
            this.auto = true;
            return this;
        }

        public TableBuilder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /** Accepts 'RRGGBB', '#RRGGBB', or a number. */
        public TableBuilder color(Object color) {
            this.color = parseColor(color);
            maybeAuto();
            return this;
        }

        public TableBuilder enabled(boolean enabled) {
            this.enabled = enabled;
            maybeAuto();
            return this;
        }

        /**
         * Only the first call builds and stores a TableType. Later calls return whatever the
         * registry now holds for this id, which can be null if nothing is registered.
         */
        public TableType register() {
            if (registered) {
                return TableTypeRegistry.get(id).orElse(null);
            }
            TableType built = new TableType(id, displayName, color, enabled);
            TableTypeRegistry.put(built);
            registered = true;
            return built;
        }

        /**
         * Only builders marked by autoRegister register here; event-created builders wait for
         * their event's flush.
         */
        private void maybeAuto() {
            if (auto) {
                register();
            }
        }

        /**
         * Numbers and hex strings both keep only the low 24 bits: "#FF8800" gives 0xFF8800 and
         * "80FF8800" also gives 0xFF8800. Unparseable text falls back to white (0xFFFFFF).
         */
        private static int parseColor(Object input) {
            if (input instanceof Number number) {
                return number.intValue() & 0xFFFFFF;
            }
            String hex = String.valueOf(input).trim();
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            try {
                return (int) Long.parseLong(hex, 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                return 0xFFFFFF;
            }
        }
    }
}
