// Stand-in for Create's AllTags: Create's block tags (members are added to the TagKey by whoever tags a block).
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class AllTags {

    public enum AllBlockTags {
        COPYCAT_ALLOW("copycat_allow"),
        COPYCAT_DENY("copycat_deny");

        public final TagKey<Block> tag;

        AllBlockTags(String path) {
            tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(Create.ID, path));
        }

        public boolean matches(Block block) {
            return tag.contains(block);
        }

        public boolean matches(BlockState state) {
            return matches(state.getBlock());
        }
    }
}
