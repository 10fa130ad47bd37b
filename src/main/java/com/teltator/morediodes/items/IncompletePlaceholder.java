/*
 * Defines a sequenced-assembly item that adds no behaviour of its own and only passes its
 * properties to the parent.
 */
package com.teltator.morediodes.items;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import net.minecraft.world.item.Item;

public class IncompletePlaceholder extends SequencedAssemblyItem {
    public IncompletePlaceholder(Item.Properties properties) {
        super(properties);
    }
}
