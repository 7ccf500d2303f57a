package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * Idle board background: the screen cleared to black.
 */
public class PlainBackground extends Scene
{
    @Override
    public void render()
    {
        // Only the colour buffer is cleared, with whatever clear colour is current.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }
}
