// Loader stand-in (stubs/): the file a mod was loaded from.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public record IModFileInfo(IModFile file) {
    public IModFile getFile() {
        return file;
    }
}
