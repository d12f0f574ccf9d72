// Host stand-in (stubs/): the client: its GUI, font, player and models.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Player player = new Player();
    private final ModelManager modelManager = new ModelManager();

    /**
     * Created on first call; the game builds it at startup instead.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }
}
