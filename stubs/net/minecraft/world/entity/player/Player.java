// Host stand-in (stubs/): the player, who is shown system messages.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public class Player {
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
