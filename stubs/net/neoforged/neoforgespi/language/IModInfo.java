// Loader stand-in (stubs/): a mod's id and version, as its neoforge.mods.toml declares them.
package net.neoforged.neoforgespi.language;

public record IModInfo(String modId, String version) {
    public String getModId() {
        return modId;
    }

    public String getVersion() {
        return version;
    }
}
