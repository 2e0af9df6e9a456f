// Stand-in for Minecraft 1.21.1: block behaviour and its build properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public MapColor mapColor;
        public float strength;
        public SoundType sound;
        public boolean occludes = true;
        public boolean requiresCorrectTool;

        public static Properties of() { return new Properties(); }
        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        /**
         * Keeps one number in this stub, unlike Minecraft, which sets both destroy time and
         * explosion resistance from it.
         */
        public Properties strength(float strength) { this.strength = strength; return this; }
        public Properties sound(SoundType sound) { this.sound = sound; return this; }
        public Properties noOcclusion() { this.occludes = false; return this; }
        public Properties requiresCorrectToolForDrops() { this.requiresCorrectTool = true; return this; }
    }
}
