/*
 * Registers the worktable and assemblicator menu types. IMenuTypeExtension.create takes a factory
 * that also receives a network buffer. This lets the client-side menu be built from extra data
 * written when the menu is opened, not only from the window id and player inventory.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.menu.FormulicAssemblicatorMenu;
import dev.nathan.artisanworktables.menu.WorktableMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "artisanworktables");

    public static final DeferredHolder<MenuType<?>, MenuType<WorktableMenu>> WORKTABLE =
            MENUS.register("worktable", () -> IMenuTypeExtension.create(WorktableMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<FormulicAssemblicatorMenu>> FORMULIC_ASSEMBLICATOR =
            MENUS.register("formulic_assemblicator", () -> IMenuTypeExtension.create(FormulicAssemblicatorMenu::new));

    private ModMenus() { }
}
