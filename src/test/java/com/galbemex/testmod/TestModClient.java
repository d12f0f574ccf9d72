package com.galbemex.testmod;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/** Test data: gives one menu a screen and one entity a renderer; their twins get none. */
@Mod(value = "testmod", dist = Dist.CLIENT)
public final class TestModClient {
    public TestModClient() {
        MenuScreens.register(TestMod.GOOD_MENU, () -> null);
        EntityRenderers.register(TestMod.RENDERED_MOB, new EntityRenderer());
    }
}
