/*
 * Tool item type that adds nothing beyond the base Item behaviour.
 */
package dev.nathan.artisanworktables.item;

import net.minecraft.world.item.Item;

public class ArtisanToolItem extends Item {
    public ArtisanToolItem(Properties properties) {
        super(properties);
    }
}
