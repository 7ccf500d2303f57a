/*
 * Draws a textured tube toward the viewer that bends, pulses and scrolls with Clock.now. The
 * constructor precomputes the ring and texture tables that render reuses each frame. render pushes
 * both matrices before drawing and pops them afterwards, leaving the modelview mode current, so
 * the caller's transforms come back unchanged.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

public class TunnelScene extends Scene
{
    private static final float FRUSTUM_SCALE = 0.75F;
    private static final float SPEED = 18F;
    private static final int STRIPS = 24;
    private static final int SEGMENT_COUNT = STRIPS;
    private static final double ANGLE_STEP = 0.2617993877991494D;
    private static final float TEXTURE_REPEATS = 4F;
    private static final float BASE_ALPHA = 1.0F;
    private static final int TEXTURE_INDEX = 52;
    private float sinTable[];
    private float cosTable[];
    private float texU[];
    private float texV[];

    public TunnelScene()
    {
    	Textures.loadTexture(TEXTURE_INDEX);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[TEXTURE_INDEX]);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        // Each table holds 25 entries so the last quad of a ring can read index j+1 = 24, which
        // repeats the angle of index 0 after 24 steps of ANGLE_STEP make a full turn.
        sinTable = new float[SEGMENT_COUNT+1];
        cosTable = new float[SEGMENT_COUNT+1];
        texU = new float[SEGMENT_COUNT+1];
        texV = new float[STRIPS+1];
        // texV steps by 4/24, so the texture repeats four times along the tube, while texU goes
        // once around it; REPEAT wrapping lets texV plus the scroll offset pass 1.
        for(int i = 0; i <= STRIPS; i++)
            texV[i] = ((float)i*TEXTURE_REPEATS)/(float)STRIPS;

        for(int i = 0; i <= SEGMENT_COUNT; i++)
        {
            texU[i] = ((float)i*1.0F)/(float)SEGMENT_COUNT;
            sinTable[i] = (float)Math.sin((double)i*ANGLE_STEP);
            cosTable[i] = (float)Math.cos((double)i*ANGLE_STEP);
        }
    }
    
    @Override
    public void render()
    {
        {
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glPushMatrix();
            GL11.glLoadIdentity();
            GL11.glTranslatef(-0.5F, 0.0F, 0.0F);
            // Top and bottom are swapped (0.75, -0.75), flipping the image vertically, and the
            // earlier translation shifts the view half a unit sideways.
            GL11.glFrustum(-1D, 1D, 0.75D, -0.75D, 1.0D, 500D);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glPushMatrix();
            GL11.glLoadIdentity();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[TEXTURE_INDEX]);
            GL11.glBegin(GL11.GL_QUADS);
            // frac cycles from 0 to 1 every 300 ms, e.g. now = 1150 gives 250/300, about 0.83,
            // moving the texture along the tube.
            float frac = (float)(Clock.now() % 300L)/300F;
            // one ring of quads per strip, bent sideways by the squared depth
            for(int i = -STRIPS; i < 0; i++)
            {
                // Ring i = -24 is farthest, with z from -18 to -17.25 and brightness 0, and i = -1
                // is nearest at 23/24; the color acts as brightness only.
                float alpha = (float)(i + STRIPS) / (float)STRIPS;
                // The sideways offset grows with the square of depth, 18*18/40 = 8.1 at the far
                // end against about 0.014 near the viewer, and the sine and cosine factors swing
                // the far end around a circle about every 18.8 s.
                float vx1 = (float)((float)i * 0.75F) * ((float)i * 0.75F) / 40F;
                float vx2 = (float)((float)i * 0.75F + 0.75F) * ((float)i * 0.75F + 0.75F) / 40F;
                float vy1 = (float)((float)i * 0.75F) * ((float)i * 0.75F) / 40F;
                float vy2 = (float)((float)i * 0.75F + 0.75F) * ((float)i * 0.75F + 0.75F) / 40F;
                vx1 *= (float)Math.sin((double)Clock.now() / 3000D);
                vx2 *= (float)Math.sin((double)Clock.now() / 3000D);
                vy1 *= (float)Math.cos((double)Clock.now() / 3000D);
                vy2 *= (float)Math.cos((double)Clock.now() / 3000D);
                // The radii vary between 1.0 and 1.4 at two different rates, so the tube pulses
                // unevenly.
                float flx = (float)Math.sin((double)Clock.now() / 100D) * 0.2F + 1.2F;
                float fly = (float)Math.sin((double)Clock.now() / 130D) * 0.2F + 1.2F;
                GL11.glColor4f(alpha, alpha, alpha, 1.0F);
                for(int j = 0; j < SEGMENT_COUNT; j++)
                {
                    // For i from -24 to -1, texV is read at -i and -i-1, which stays within
                    // indices 0 to 24.
                    GL11.glTexCoord2f(texU[j], texV[-i]+frac);
                    GL11.glVertex3f(flx*sinTable[j] + vx1, fly*cosTable[j] + vy1, 0.75F * (float)i);
                    GL11.glTexCoord2f(texU[j + 1], texV[-i]+frac);
                    GL11.glVertex3f(flx*sinTable[j + 1] + vx1, fly*cosTable[j + 1] + vy1, 0.75F * (float)i);
                    GL11.glTexCoord2f(texU[j + 1], texV[-i - 1]+frac);
                    GL11.glVertex3f(flx*sinTable[j + 1] + vx2, fly*cosTable[j + 1] + vy2, 0.75F * (float)(i + 1));
                    GL11.glTexCoord2f(texU[j], texV[-i - 1]+frac);
                    GL11.glVertex3f(flx*sinTable[j] + vx2, fly*cosTable[j] + vy2, 0.75F * (float)(i + 1));
                }

            }

            GL11.glEnd();
            GL11.glPopMatrix();
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glPopMatrix();
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            return;
        }
    }
}
