package com.teltator.morediodes.fluids;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * One fluid's type, source and flowing holders, plus an optional bucket, bottle and block. Builder
 * calls must come before the deferred registers fire, because the suppliers read these fields
 * then.
 */
public final class FluidEntry {
	/** Default bottle volume: a quarter-bucket (mB). Override per fluid via {@link #bottle(String, int, int)}. */
	public static final int DEFAULT_BOTTLE_VOLUME = 250;
	/** Default bottle stack size. Override per fluid via {@link #bottle(String, int, int)}. */
	public static final int DEFAULT_BOTTLE_STACK_SIZE = 4;

	private final String id;
	private final DeferredRegister.Items items;
	private final DeferredRegister.Blocks blocks;

	private final DeferredHolder<FluidType, FluidType> type;
	private final DeferredHolder<Fluid, BaseFlowingFluid.Source> source;
	private final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing;

	@Nullable
	private DeferredItem<? extends Item> bucket;
	@Nullable
	private DeferredItem<? extends Item> bottle;
	private int bottleVolume = DEFAULT_BOTTLE_VOLUME;
	@Nullable
	private DeferredBlock<? extends LiquidBlock> block;
	/** 0 = normal spread; otherwise how many blocks the fluid spreads from a source. */
	private int spreadLength;
	/** Degrees above room temperature; > 0 makes the block ignite and hurt entities. */
	private int temperature;

	public FluidEntry(String id, DeferredRegister<FluidType> types, DeferredRegister<Fluid> fluids,
			DeferredRegister.Items items, DeferredRegister.Blocks blocks) {
		this.id = id;
		this.items = items;
		this.blocks = blocks;
		this.type = types.register(id, () -> new FluidType(typeProperties()));
		// All registrations run inside the deferred-register pass, so properties() sees the final state.
		this.source = fluids.register(id, () -> spreadLength > 0
				? new SpreadFluid.Source(properties(), spreadLength)
				: new BaseFlowingFluid.Source(properties()));
		this.flowing = fluids.register(id + "_flowing", () -> spreadLength > 0
				? new SpreadFluid.Flowing(properties(), spreadLength)
				: new BaseFlowingFluid.Flowing(properties()));
	}

	/** Register a bucket item; it only places the fluid on use if a fluid block is registered. */
	public FluidEntry bucketable(String bucketId) {
		// The block check runs when the supplier runs, not now, so bucketable() and spread() may
		// be called in either order.
		bucket = items.register(bucketId, () -> new PlaceholderBucketItem(source.get(),
				new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1), block != null));
		return this;
	}

	/** Register a bottle payload (empty bottles only) that fills to {@value #DEFAULT_BOTTLE_VOLUME} mB as a {@value #DEFAULT_BOTTLE_STACK_SIZE}-stack. */
	public FluidEntry bottle(String bottleId) {
		return bottle(bottleId, DEFAULT_BOTTLE_VOLUME, DEFAULT_BOTTLE_STACK_SIZE);
	}

	/** Register a bottle payload (empty bottles only) with a custom volume and stack size. */
	public FluidEntry bottle(String bottleId, int mbPerBottle, int stackSize) {
		if (mbPerBottle <= 0) throw new IllegalArgumentException("mbPerBottle must be positive: " + bottleId);
		if (stackSize < 1 || stackSize > 99) throw new IllegalArgumentException("stackSize must be 1-99: " + bottleId);
		// The volume is set now, but the item is only created when the register fires.
		bottleVolume = mbPerBottle;
		bottle = items.register(bottleId, () -> new Item(new Item.Properties()
				.craftRemainder(Items.GLASS_BOTTLE)
				.stacksTo(stackSize)));
		return this;
	}

	/** Cap horizontal spread at this many blocks from a source, and set the temperature (0 = room, like water). */
	public FluidEntry spread(int lengthFromSource, int temperature) {
		if (lengthFromSource < 1 || lengthFromSource > SpreadFluid.MAX_LENGTH) {
			throw new IllegalArgumentException("lengthFromSource must be 1-" + SpreadFluid.MAX_LENGTH + ": " + id);
		}
		if (temperature < 0) throw new IllegalArgumentException("temperature must be 0 or more: " + id);
		spreadLength = lengthFromSource;
		this.temperature = temperature;
		// The block shares the fluid's id. It takes this.temperature as read when the supplier
		// runs, so a later spread() call overrides an earlier one.
		block = blocks.register(id, () -> new SpreadFluidBlock(source.get(),
				BlockBehaviour.Properties.ofFullCopy(Blocks.WATER), this.temperature));
		return this;
	}

	private FluidType.Properties typeProperties() {
		// 300 is room temperature; the entry's temperature is added on top.
		FluidType.Properties properties = FluidType.Properties.create()
				.temperature(300 + temperature);
		// Hot fluids are marked as unable to put out fire.
		if (temperature > 0) properties.canExtinguish(false);
		return properties;
	}

	private BaseFlowingFluid.Properties properties() {
		// Bucket and block are attached only if they were registered. The explosion resistance
		// comes only with the block.
		BaseFlowingFluid.Properties properties = new BaseFlowingFluid.Properties(type, source, flowing);
		if (bucket != null) properties.bucket(bucket);
		if (block != null) properties.block(block).explosionResistance(100f);
		return properties;
	}

	/**
	 * isSame counts the flowing form as the same fluid as the source.
	 */
	public boolean matches(Fluid fluid) {
		return fluid.isSame(source.get());
	}

	public String id() { return id; }
	public DeferredHolder<FluidType, FluidType> type() { return type; }
	public DeferredHolder<Fluid, BaseFlowingFluid.Source> source() { return source; }
	public DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing() { return flowing; }
	@Nullable
	public DeferredBlock<? extends LiquidBlock> block() { return block; }
	@Nullable
	public DeferredItem<? extends Item> bucket() { return bucket; }
	public int bottleVolume() { return bottleVolume; }
	@Nullable
	public DeferredItem<? extends Item> bottle() { return bottle; }
}
