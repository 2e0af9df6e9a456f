// Stand-in for KubeJS's API: a script-given resource location.
package dev.latvian.mods.kubejs.util;

import net.minecraft.resources.ResourceLocation;

public record KubeResourceLocation(ResourceLocation wrapped) {
    public static KubeResourceLocation wrap(String id) {
        return new KubeResourceLocation(ResourceLocation.parse(id));
    }
}
