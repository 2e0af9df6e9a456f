/*
 * Binds the worktable and assemblicator menu types to their screens through the menu screen
 * registration event.
 */
package dev.nathan.artisanworktables.client;

import dev.nathan.artisanworktables.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class ClientSetup {
    private ClientSetup() {}

    public static void register(IEventBus bus) {
        bus.addListener(ClientSetup::onRegisterMenus);
    }

    private static void onRegisterMenus(RegisterMenuScreensEvent event) {
        // Each factory builds the screen from the menu instance the client receives when a
        // container opens.
        event.register(ModMenus.WORKTABLE.get(), (menu, inv, title) -> new WorktableScreen(menu, inv, title));
        event.register(ModMenus.FORMULIC_ASSEMBLICATOR.get(), (menu, inv, title) -> new FormulicAssemblicatorScreen(menu, inv, title));
    }
}
