/*
 * Simulates and draws up to 30 small bouncing squares: setCount spawns or drops particles, and
 * render steps the physics by delta before drawing each as a translucent textured quad. Positions
 * are held to x from 0 to 1 with a floor at y = 2, and are scaled by SCALE_FACTOR and 16 when
 * drawn. Ages start negative, so new particles wait, staggered, before they move or show.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

public class GarbageCounter {
    private static final int MAX_PARTICLES = 30;

    public    static final float ORIGIN_X = 295;
    public    static final float ORIGIN_Y = 316;
    private   float[] xs = new float[MAX_PARTICLES];
    private   float[] ys = new float[MAX_PARTICLES];
    private   float[] vxs = new float[MAX_PARTICLES];
    private   float[] vys = new float[MAX_PARTICLES];
    private   float[] ages = new float[MAX_PARTICLES];
    private   int count;

    public    static final float FALL_SPEED = 16.0f;
    public    static final float SCALE_FACTOR = 3.375f;

    public    static final float GRAVITY = 16f;

    public int getCount(){
        return count;
    }

    public float getX (int i){
        return xs[i];
    }

    public float getY (int i){
        return ys[i];
    }

    public void clear(){
        count = 0;
    }

    private void drawQuad (float x, float y){
        glTexCoord2f(0, 0); glVertex2f(x    , y);
        glTexCoord2f(1, 0); glVertex2f(x + 1, y);
        glTexCoord2f(1, 1); glVertex2f(x + 1, y + 1);
        glTexCoord2f(0, 1); glVertex2f(x    , y + 1);
    }

    public void render (float delta){
        update(delta);
        glPushMatrix(); {
            glTranslatef(ORIGIN_X, ORIGIN_Y, 0.0f);
            glScalef(16.0f, 16.0f, 0.0f);
            glColor4f(1.0f, 1.0f, 1.0f, 0.4f);
            glBindTexture(GL_TEXTURE_2D, Textures.textureHandles[Textures.cellTexture(8)]);
            glBegin(GL_QUADS); {
                for (int i = 0, n = count; i < n; i++){
                    // Skipping ages of zero or below keeps waiting particles hidden.
                    if (ages[i] > 0.0f) drawQuad (xs[i] * SCALE_FACTOR, ys[i] * SCALE_FACTOR);
                }
            } glEnd();
        } glPopMatrix();
    }

    private void update (float delta){
        for (int i = 0, n = count; i < n; i++){
                ages[i] += delta;
            // Until the age passes zero the particle stays frozen.
            if (ages[i] < 0.0f) continue;
                xs[i] += vxs[i] * delta;
                ys[i] += vys[i] * delta;
                // Gravity raises vys, so y grows until it hits the floor at 2.
                vys[i] += delta * GRAVITY;

                if (ys[i] >= 2.0f){
                    ys[i] = 2.0f;
                    // Each wall or floor hit reflects the velocity and keeps two thirds of the
                    // speed.
                    vys[i] = - Math.abs(vys[i]) / 1.5f;
                }

                if (xs[i] <= 0.0f){
                    xs[i] = 0.0f;
                    vxs[i] = Math.abs(vxs[i]) / 1.5f;
                }
                if (xs[i] >= 1.0f){
                    xs[i] = 1.0f;
                    vxs[i] = - Math.abs(vxs[i]) / 1.5f;
                }

                // Checking only earlier indices resolves each pair once per step.
                for (int j = 0, m = i; j < m; j++){
                    resolveCollision (i, j, delta);
                }
        }
    }

    // pushes two overlapping particles apart along the axis of smaller overlap and damps both
    private void resolveCollision(int a, int b, float delta){
        // Times SCALE_FACTOR 3.375 this is 1.0, one drawn quad width, so particles collide when
        // their quads overlap on both axes; acceptableOffset likewise scales to 0.75.
        float collisionEpsilon = 0.2962963f;
        float acceptableOffset = 0.22222222f;
        float dx, dy;

        dx = Math.abs (xs[a] - xs[b]);
        dy = Math.abs (ys[a] - ys[b]);
        if (dx < collisionEpsilon && dy < collisionEpsilon)
        {
           // A smaller dx means more horizontal overlap, so separation goes along y; for example
           // dx 0.1 and dy 0.25 move each particle about 0.023 apart vertically, half the 0.046
           // overlap.
           if (dx < dy){
               if (ys[a] < ys[b]){
                   vys[a] = -Math.abs (vys[a]) / 1.5f;
                   vys[b] =  Math.abs (vys[b]) / 1.5f;
                   ys [a] -= (collisionEpsilon - dy) / 2.0f;
                   ys [b] += (collisionEpsilon - dy) / 2.0f;
               }
               else{
                   vys[a] =  Math.abs (vys[a]) / 1.5f;
                   vys[b] = -Math.abs (vys[b]) / 1.5f;
                   ys [a] += (collisionEpsilon - dy) / 2.0f;
                   ys [b] -= (collisionEpsilon - dy) / 2.0f;
               }
           }
            else{
               if (xs[a] < xs[b]){
                   vxs[a] = -Math.abs (vxs[a]) / 1.5f;
                   vxs[b] =  Math.abs (vxs[b]) / 1.5f;
                   xs [a] -= (collisionEpsilon - dx) / 2.0f;
                   xs [b] += (collisionEpsilon - dx) / 2.0f;
               }
               else{
                   vxs[a] =  Math.abs (vxs[a]) / 1.5f;
                   vxs[b] = -Math.abs (vxs[b]) / 1.5f;
                   xs [a] += (collisionEpsilon - dx) / 2.0f;
                   xs [b] -= (collisionEpsilon - dx) / 2.0f;
               }
           }
           vxs[a] /= (1.0f + delta);
           vys[a] /= (1.0f + delta);
           vxs[b] /= (1.0f + delta);
           vys[b] /= (1.0f + delta);

            // Pairs more than 0.75 quad widths apart horizontally are also pushed apart by 0.25
            // delta each.
            if (dx > acceptableOffset){
                if (xs[a] < xs[b]){
                    xs[a] -= delta * 0.25f;
                    xs[b] += delta * 0.25f;
                }
                else {
                    xs[a] += delta * 0.25f;
                    xs[b] -= delta * 0.25f;
                }
            }
        }
    }

    public void setCount (int value){
        float age = -0.35f;
        // Clamping to 0 through 30 keeps every index inside the arrays.
        value = Math.max (Math.min (value, MAX_PARTICLES), 0);

        while (value > count){
            // New particles start at x 0.75 to 1 and y -0.5, moving toward smaller x at 1.5 to
            // 2.5, with vys 3.5 toward the floor.
            vxs[count] = -1.5f - (float) Math.random();
            vys[count] = 3.5f;
            xs [count] = 1.0f - (float)Math.random() * 0.25f;
            ys [count] = -0.5f;
            // The first new particle waits 0.35 and each further one 0.05 more, so a batch of
            // three gets -0.35, -0.40 and -0.45.
            ages[count] = age;
            age -= 0.05f;
            count++;
        }

        // drops the oldest particles from the front
        while (value < count){
            // Each pass shifts count - 1 entries per array; the stale last slot is left behind and
            // later overwritten by spawns.
            System.arraycopy(xs, 1, xs, 0, count - 1);
            System.arraycopy(ys, 1, ys, 0, count - 1);
            System.arraycopy(vxs, 1, vxs, 0, count - 1);
            System.arraycopy(vys, 1, vys, 0, count - 1);
            System.arraycopy(ages, 1, ages, 0, count - 1);
            count--;
        }

        count = value;
    }
}
