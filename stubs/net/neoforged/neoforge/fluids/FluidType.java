// Stand-in for NeoForge's FluidType: a fluid's temperature and whether it puts out fire.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.entity.Entity;

public class FluidType {
    private final int temperature;
    private final boolean canExtinguish;

    public FluidType(Properties properties) {
        this.temperature = properties.temperature;
        this.canExtinguish = properties.canExtinguish;
    }

    public int getTemperature() {
        return temperature;
    }

    public boolean canExtinguish(Entity entity) {
        return canExtinguish;
    }

    public static final class Properties {
        private int temperature = 300;
        /**
         * Defaults to true in this stub, while NeoForge's Properties default it to false.
         */
        private boolean canExtinguish = true;

        public static Properties create() {
            return new Properties();
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }
    }
}
