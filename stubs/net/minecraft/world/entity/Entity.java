// Stand-in for Minecraft's Entity: a box in a level that can burn and be hurt.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private final Level level;
    private final boolean fireImmune;
    private AABB boundingBox = new AABB(0, 0, 0, 0.6, 1.8, 0.6);
    private int remainingFireTicks;
    private float damageTaken;

    public Entity(Level level, boolean fireImmune) {
        this.level = level;
        this.fireImmune = fireImmune;
    }

    public Level level() {
        return level;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public AABB getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(AABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(boundingBox.minX), (int) Math.floor(boundingBox.minY), (int) Math.floor(boundingBox.minZ));
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    /**
     * Adds every hit and returns true, fire immunity or not, whereas Minecraft's base Entity.hurt
     * returns false and leaves damage to LivingEntity.
     */
    public boolean hurt(DamageSource source, float amount) {
        damageTaken += amount;
        return true;
    }

    /** The damage taken so far (stand-in only). */
    public float getDamageTaken() {
        return damageTaken;
    }
}
