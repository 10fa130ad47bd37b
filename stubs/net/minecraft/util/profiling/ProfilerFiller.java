// Stand-in for Minecraft's ProfilerFiller: handed to reload listeners, never read.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
