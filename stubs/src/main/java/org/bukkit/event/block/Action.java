// Stand-in for Bukkit's interaction Action: the right click on a block that the console makes.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
