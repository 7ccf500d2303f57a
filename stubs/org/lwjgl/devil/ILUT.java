/*
 * Stand-in for org.lwjgl.devil.ILUT, the DevIL utility binding that was part of LWJGL 1.x and is
 * not served by any registry. Only the members the game calls: the image bound in IL is uploaded
 * into a new OpenGL texture, top row first, which is left bound.
 */
package org.lwjgl.devil;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

public final class ILUT {
    private ILUT() {
    }

    /** Only OpenGL (0) is used. */
    public static boolean ilutRenderer(int renderer) {
        // Always true here whatever the renderer; the binding selects the given renderer.
        return true;
    }

    /** Uploads the bound image without mipmaps; returns the texture, or 0 if nothing was loaded. */
    public static int ilutGLBindTexImage() {
        return upload(false);
    }

    /** Uploads the bound image with mipmaps; returns the texture, or 0 if nothing was loaded. */
    public static int ilutGLBindMipmaps() {
        return upload(true);
    }

    private static int upload(boolean mipmaps) {
        BufferedImage image = IL.boundImage();
        if (image == null) {
            return 0;
        }
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        if (mipmaps) {
            GLU.gluBuild2DMipmaps(GL11.GL_TEXTURE_2D, GL11.GL_RGBA8, image.getWidth(), image.getHeight(),
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels(image));
        } else {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, image.getWidth(), image.getHeight(), 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels(image));
        }
        return texture;
    }

    /** RGBA bytes, top row first (the game's quads map t=0 to the top). */
    private static ByteBuffer pixels(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, y);
                buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        buffer.flip();
        return buffer;
    }
}
