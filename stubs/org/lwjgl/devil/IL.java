/*
 * Stand-in for org.lwjgl.devil.IL, the DevIL image library binding that was part of LWJGL 1.x
 * and is not served by any registry. Only the members the game calls: images are decoded with
 * javax.imageio and kept until ILUT uploads them to OpenGL.
 */
package org.lwjgl.devil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class IL {
    private static final Map<Integer, BufferedImage> images = new HashMap<>();
    private static int nextName = 1;
    private static int bound;

    private IL() {
    }

    /** Fills the remaining slots of the buffer with new image names; the position is kept. */
    public static void ilGenImages(IntBuffer names) {
        for (int i = names.position(); i < names.limit(); i++) {
            names.put(i, nextName++);
        }
    }

    public static void ilBindImage(int name) {
        bound = name;
    }

    /**
     * Decodes the stream into the bound image. A null stream or data no reader understands fails
     * the load (false); a failing read throws, as the binding did.
     */
    public static boolean ilLoadFromStream(InputStream stream, int type) throws IOException {
        if (stream == null) {
            return false;
        }
        // The type argument is ignored here and the format is guessed from the data; DevIL loads
        // as the given type.
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            return false;
        }
        images.put(bound, image);
        return true;
    }

    /** Deletes the images named in the remaining slots of the buffer. */
    public static void ilDeleteImages(IntBuffer names) {
        for (int i = names.position(); i < names.limit(); i++) {
            images.remove(names.get(i));
        }
    }

    /** The bound image, or null if nothing was loaded into it. */
    static BufferedImage boundImage() {
        return images.get(bound);
    }
}
