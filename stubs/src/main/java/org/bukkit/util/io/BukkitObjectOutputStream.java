// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** In the stand-in, item stacks are plain serializable objects, so this writes them as they are. */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
