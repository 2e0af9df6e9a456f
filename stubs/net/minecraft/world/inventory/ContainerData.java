// Stand-in for Minecraft 1.21.1: numbers a menu syncs to the client.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
