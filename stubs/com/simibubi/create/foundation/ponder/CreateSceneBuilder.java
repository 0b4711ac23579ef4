// Stand-in for Create's CreateSceneBuilder: Ponder's scene builder plus Create's kinetic instructions
// (set kinetic speed in a selection, rotation direction indicator).
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class CreateSceneBuilder extends SceneBuilder {

    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder);
    }

    @Override
    public CreateWorldInstructions world() {
        return new CreateWorldInstructions(this);
    }

    @Override
    public CreateEffectInstructions effects() {
        return new CreateEffectInstructions(this);
    }

    public static class CreateWorldInstructions extends WorldInstructions {

        public CreateWorldInstructions(SceneBuilder builder) {
            super(builder);
        }

        /** Sets the speed of every kinetic block entity in the selection. */
        public void setKineticSpeed(Selection selection, float speed) {
            builder.record(s -> {
                Level world = s.getWorld();
                if (world == null) return;
                for (BlockPos pos : selection)
                    if (world.getBlockEntity(pos) instanceof KineticBlockEntity kbe) {
                        float prev = kbe.getTheoreticalSpeed();
                        kbe.setSpeed(speed);
                        if (prev != speed) kbe.onSpeedChanged(prev);
                    }
            }, "setKineticSpeed", selection, speed);
        }
    }

    public static class CreateEffectInstructions extends EffectInstructions {

        public CreateEffectInstructions(SceneBuilder builder) {
            super(builder);
        }

        /**
         * Nothing is shown here, unlike Create's version, which shows a rotation direction
         * indicator at the position.
         */
        public void rotationDirectionIndicator(BlockPos pos) {
            builder.record("rotationDirectionIndicator", pos);
        }
    }
}
