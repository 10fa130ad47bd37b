// Stand-in for FML's IConfigSpec: a config specification.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
