// Stand-in for Bukkit's Material: the item and block types the plugin, its config and the console
// use, with their stack size, durability and whether they can be placed.
package org.bukkit;

public enum Material {
    AIR(64, 0, true), DIRT(64, 0, true),
    CHEST(64, 0, true), TRAPPED_CHEST(64, 0, true), ENDER_CHEST(64, 0, true),
    GRAY_STAINED_GLASS_PANE(64, 0, true), SUNFLOWER(64, 0, true),
    COAL(64, 0, false), COPPER_INGOT(64, 0, false), IRON_INGOT(64, 0, false), GOLD_INGOT(64, 0, false),
    REDSTONE(64, 0, false), LAPIS_LAZULI(64, 0, false), DIAMOND(64, 0, false), EMERALD(64, 0, false),
    NETHERITE_INGOT(64, 0, false), ROTTEN_FLESH(64, 0, false), IRON_SWORD(1, 250, false),
    DIAMOND_PICKAXE(1, 1561, false);

    private final int maxStackSize;
    private final short maxDurability;
    private final boolean block;

    Material(int maxStackSize, int maxDurability, boolean block) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
        this.block = block;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isBlock() {
        return block;
    }
}
