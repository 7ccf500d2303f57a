/*
 * Runs a fixed pool of 2D particles kept in parallel arrays, one slot per particle, where a type
 * of TYPE_NONE marks a free slot. The emit methods work out positions, velocities and start delays
 * for a shape and pass each particle to spawn, which claims a free slot near a rotating cursor.
 * update moves particles, ages them, frees those past their type's age limit and applies per-type
 * motion. render draws each live particle as a quad whose colour, size and blending follow its
 * type and age. A start delay is stored as a negative age, so several types stay hidden until
 * update has carried their age past zero.
 */
package unnamed;

import java.util.Arrays;

import org.lwjgl.opengl.GL11;

public class ParticleSystem {
    /**
     * Number of slots spawn scans past its cursor before it stops and overwrites a live particle.
     */
    public static final int          HEAT_CAP            = 200;
    /**
     * Delay spread across an emitLine: particle i starts i/segments times this later, so the whole
     * line unfolds over 0.2.
     */
    public static final float        DENSITY             = 0.2F;
    /**
     * Total spread of start delays across an emitWave, so its last particle starts just under 0.35
     * after the first.
     */
    public static final float        WAVE_STEP           = 0.35F;

    private final static int[]         textures          = new int[] {};
    /**
     * Length of every per-particle array; slot indices wrap modulo this value.
     */
    private static final int           MAX_PARTICLES     = 8192;

    private static final int           TYPE_NONE         = 0;
    private static final int           TYPE_DUST         = 1;
    private static final int           TYPE_SPARK        = 2;
    private static final int           TYPE_WAVE         = 3;
    private static final int           TYPE_SMOKE        = 4;
    private static final int           TYPE_ARC          = 5;
    private static final int           TYPE_EMBER        = 6;
    private static final int           TYPE_TRAIL        = 7;
    private static final int           TYPE_FLASH        = 8;
    private static final int           TYPE_SEGMENT      = 9;

    /**
     * Slot where spawn begins its search; it moves past each filled slot and wraps to zero.
     */
    private int                        nextIndex;

    private float                      posX[]            = new float[MAX_PARTICLES];
    private float                      posY[]            = new float[MAX_PARTICLES];

    private float                      velocityX[]       = new float[MAX_PARTICLES];
    private float                      velocityY[]       = new float[MAX_PARTICLES];
    /**
     * Time since the particle became active. It is negative while a start delay is still running,
     * and update frees the slot once it passes the type's limit.
     */
    private float                      age[]             = new float[MAX_PARTICLES];
    /**
     * Kind of particle in each slot, used to index the per-type tables below.
     */
    private int                        type[]            = new int[MAX_PARTICLES];

    /**
     * Per-particle brightness that render folds into colour; TYPE_ARC particles instead accumulate
     * elapsed time here and spend it on embers.
     */
    private float                      glow[]            = new float[MAX_PARTICLES];

    /**
     * Half-width of the square drawn for each type, because render places the vertices at plus and
     * minus this value; render replaces the TYPE_EMBER entry with a size that grows with age.
     */
    private static final float [] sizeByType = new float [] {
        /* TYPE_NONE  */ 0.0F,
        /* TYPE_DUST  */ 15.0F,
        /* TYPE_SPARK */ 20.0F,
        /* TYPE_WAVE  */ 50.0F,
        /* TYPE_SMOKE */ 5.0F,
        /* TYPE_ARC   */ 0.0F,
        /* TYPE_EMBER */ 0.0F,
        /* TYPE_TRAIL */ 20.0F,
        /* TYPE_FLASH */ 25.0F,
        /* TYPE_SEGMENT */ 25.0F
    };

    /**
     * Age, in the same units as the dt passed to update, after which update frees a particle of
     * each type.
     */
    private static final float [] ageLimitByType = new float [] {
        /* TYPE_NONE  */ 0.0F,
        /* TYPE_DUST  */ 0.5F,
        /* TYPE_SPARK */ 3.0F,
        /* TYPE_WAVE  */ 0.2F,
        /* TYPE_SMOKE */ 1.2F,
        /* TYPE_ARC   */ 4.0F,
        /* TYPE_EMBER */ 1.0F,
        /* TYPE_TRAIL */ 0.1F,
        /* TYPE_FLASH */ 0.3F,
        /* TYPE_SEGMENT */ 0.12F
    };

    /**
     * Selects the blend function render applies per type: 0 adds the source weighted by its alpha,
     * 1 is ordinary alpha blending.
     */
    private static final int [] blendModes = new int [] {
        /* TYPE_NONE  */ 0,
        /* TYPE_DUST  */ 1,
        /* TYPE_SPARK */ 1,
        /* TYPE_WAVE  */ 0,
        /* TYPE_SMOKE */ 0,
        /* TYPE_ARC   */ 1,
        /* TYPE_EMBER */ 1,
        /* TYPE_TRAIL */ 0,
        /* TYPE_FLASH */ 1,
        /* TYPE_SEGMENT */ 1
    };

    /**
     * Random colour components for TYPE_SMOKE, read three at a time; lightCursor keeps its place
     * across frames, so smoke colours change on every render.
     */
    private float [] noiseTable;
    private int lightCursor;

    //--------------------------------------------------------------------------------------------------

    /**
     * Create a particle system
     */
    public ParticleSystem () {
        Arrays.fill (type, TYPE_NONE);

        nextIndex = 0;

        // 3000 is a multiple of three, so the three reads per smoke particle end exactly at the
        // array's end before lightCursor wraps to zero.
        noiseTable = new float [3000];

        for (int x = 0; x < noiseTable.length; x++) {
            noiseTable [x] = (float) Math.random ();
        }

        lightCursor = 0;
    }

    //--------------------------------------------------------------------------------------------------

    /** Calculate a function that ramps up and then back down */
    public float bump (float t) {
        // Outside [0, 1] the result is zero; inside, it rises from 0 at t = 0 to 1 at t = 0.5 and
        // falls back to 0 at t = 1, so t = 0.25 gives 0.5.
        if (t < 0.0F) {
            return 0;
        } else if (t > 1.0F) {
            return 0;
        } else {
            return 0.5F - 0.5F * (float) Math.cos (t * 2.0 * Math.PI);
        }
    }
    
    //--------------------------------------------------------------------------------------------------

    /** Emit evenly spaced segment particles along a straight line, each delayed a little more */
    public void emitSegment (float x1, float y1, float x2, float y2, int segments) {
        // Each step is 1/segments of the line, so the last particle sits one step short of (x2,
        // y2); with segments 0 the loop runs no times.
        float dx = (x2 - x1) / segments;
        float dy = (y2 - y1) / segments;

        float currentX = x1;
        float currentY = y1;

        for (int i = 0; i < segments; i++) {
            // Particle i waits i/280 before activating, so with 28 segments the last one starts
            // about 0.096 after the first.
            spawn (TYPE_SEGMENT, currentX, currentY, 0, 0, 0, i / 280.0F);
            
            currentX += dx;
            currentY += dy;
        }
    }
    
    //--------------------------------------------------------------------------------------------------

    /**
     * Emit a wave of particles describing the line
     *
     * @param x1 starting line position x
     * @param y1 starting line position y
     * @param x2 ending line position x
     * @param y2 ending line position y
     * @param glowShade the glow offset applied to the particle colour
     */
    public void emitWave (float x1, float y1, float x2, float y2, float glowShade) {
        // One particle per 20 units of length on top of a base of 40, so a 200-unit line gives 40
        // + 10 = 50 particles.
        int segments = 40 + (int) (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) * 0.05F);

        // Dividing by segments - 1 lands the last particle exactly on the end point.
        float dx = (x2 - x1) / (segments - 1);
        float dy = (y2 - y1) / (segments - 1);

        float currentX = x1;
        float currentY = y1;

        for (int i = 0; i < segments; i++) {
            // The y offset follows half a sine wave, lifting the middle particles up to 150 toward
            // smaller y; start delays grow from 0 to just under WAVE_STEP along the line.
            spawn (TYPE_WAVE, currentX, currentY - (float) Math.sin ((double) i / segments * Math.PI) * 150.0F, 0, 0, glowShade, (float) i / segments * WAVE_STEP);
            currentX += dx;
            currentY += dy;
        }
    }

    //--------------------------------------------------------------------------------------------------

    /** Emit trail particles along a curved path between two points */
    public void emitArc (float x1, float y1, float x2, float y2, float delay, float bright) {
        // Same particle count and spacing as emitWave.
        int segments = 40 + (int) (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) * 0.05F);

        float dx = (x2 - x1) / (segments - 1);
        float dy = (y2 - y1) / (segments - 1);

        float currentX = x1;
        float currentY = y1;

        for (int i = 0; i < segments; i++) {
            // Each point bows by up to 50 in x and 70 toward smaller y at mid-path. bright becomes
            // the glow, and delays run from delay to just under delay + 0.2.
            spawn (TYPE_TRAIL, currentX + 50.0F * (float) Math.sin ((double) i / segments * Math.PI), currentY - 70.0F * (float) Math.sin ((double) i / segments * Math.PI), 0, 0, bright, delay + (float) i / segments * 0.2F);
            currentX += dx;
            currentY += dy;
        }
    }

    //--------------------------------------------------------------------------------------------------

    /** Emit a single flash centred on the given tile corner */
    public void emitFlash (float x, float y, float delay) {
        // The 12.5 offset moves the flash from the given corner to the middle of a 25-unit cell,
        // which matches the TYPE_FLASH half-width of 25.
        spawn (TYPE_FLASH, x + 25F / 2, y + 25F / 2, 0, 0, 0, delay);
    }

    //--------------------------------------------------------------------------------------------------

    /** Emit particles at random spots in the given rectangle, flung in random directions */
    public void emitSparks (float x1, float y1, float x2, float y2, int count) {
        for (int n = 0; n < count; n++) {
            double angle = Math.random () * 2 * Math.PI;
            // Speed is uniform in 256 to 352 in a random direction; spawn then gets 200 subtracted
            // from the y velocity, biasing these particles toward smaller y.
            float  speed = (float) Math.random () * 96.0F + 256.0F;

            // Positions are uniform over the rectangle and start delays are random in 0 to 1;
            // update makes these TYPE_SMOKE particles bounce.
            spawn (TYPE_SMOKE, (float) Math.random () * (x2 - x1) + x1, (float) Math.random () * (y2 - y1) + y1, (float) Math.sin (angle) * speed, (float)Math.cos (angle) * speed - 200.0F, 0, (float) Math.random ());
        }
    }

    //--------------------------------------------------------------------------------------------------

    /** Emit sparks scattered in a small disc around the given point, moving outwards */
    public void emitBurst (float x, float y, int count) {
        while (count-- > 0) {
            double angle  = Math.random () * 2 * Math.PI;
            // Taking the square root of a uniform value spreads the points evenly over the disc of
            // radius 6 instead of bunching them at the centre.
            float  radius = (float) Math.sqrt (Math.random ()) * 6.0F;

            // The velocity equals the offset, so each spark moves away from the point at a speed
            // equal to its distance from it; brightness is random up to 0.1.
            spawn (TYPE_SPARK, x + (float) Math.sin (angle) * radius, y + (float) Math.cos (angle) * radius, (float) Math.sin (angle) * radius, (float) Math.cos (angle) * radius, (float) Math.random () * 0.1F, (float) Math.random ());
        }
    }

    //--------------------------------------------------------------------------------------------------

    /** Emit trail particles along a straight line */
    public void emitLine (float x1, float y1, float x2, float y2, float baseGlow) {
        // One particle per 5 units of length, so 100 units gives 20; a line shorter than 5 units
        // gives 0 and emits nothing.
        int segments = (int) (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) * 0.2F);

        float dx = (x2 - x1) / (segments - 1);
        float dy = (y2 - y1) / (segments - 1);

        float currentX = x1;
        float currentY = y1;

        for (int i = 0; i < segments; i++) {
            // baseGlow goes to spawn as a start delay that shifts the whole line later; brightness
            // is zero.
            spawn (TYPE_TRAIL, currentX, currentY, 0, 0, 0, (float)i / (segments) * DENSITY + baseGlow);
            currentX += dx;
            currentY += dy;
        }
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Render underlying data
     */
    public void render () {
        // -1 matches no type and no blend mode, so the first live particle always sets up the
        // state.
        int lastType = -1;
        int lastBlendMode = -1;
        int lastTexture = 0;

        // Saving texture and colour-buffer state lets the closing glPopAttrib restore the caller's
        // texture binding and blend function.
        GL11.glPushAttrib (GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
        // A quad batch stays open across particles. It is closed only when the type changes,
        // because texture and blend state cannot change between glBegin and glEnd.
        GL11.glBegin (GL11.GL_QUADS);

        for (int index = 0; index < MAX_PARTICLES; index++) {
            boolean draw = true;
            if (type[index] == TYPE_NONE) {
                continue;
            }

            float size = sizeByType[type[index]];

            // Consecutive slots of one type share a batch; each change of type closes it and
            // updates the state, and the batch reopens once the colour is set.
            if (lastType != type[index]) {
                GL11.glEnd ();
                if (lastBlendMode != blendModes[type[index]]) {
                    lastBlendMode = blendModes[type[index]];
                    switch (lastBlendMode) {
                        case 0:
                            GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE);
                            break;
                        case 1:
                            GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                            break;
                        case 2:
                            GL11.glBlendFunc (GL11.GL_DST_COLOR, GL11.GL_ONE_MINUS_SRC_ALPHA);
                            break;
                        default:
                            break;
                    }
                }

                if (lastTexture != textures[type[index]]) {
                    lastTexture = textures[type[index]];

                    GL11.glBindTexture (GL11.GL_TEXTURE_2D, Textures.textureHandles[lastTexture]);
                }
            }

            switch (type[index]) {
                case TYPE_DUST:
                    // t is the fraction of the dust's life used. Below 0.1 it fades in as white;
                    // up to 0.5 it shifts toward (0.25, 0.5, 0.75) at half alpha; after that its
                    // alpha falls to zero.
                    float t = age[index] / ageLimitByType[TYPE_DUST];
                    if (t < .1F) {
                        GL11.glColor4f (1.0F, 1.0F, 1.0F, Clock.ramp (t, 0.0f, 0.1f));
                    } else if (t < .5F) {
                        GL11.glColor4f (1.0F - .75F * Clock.ramp (t, 0.1f, 0.5f), 1.0F - .50F * Clock.ramp (t, 0.1f, 0.5f), 1.0F - .25F * Clock.ramp (t, 0.1f, 0.5f), 1.0F - .5F * Clock.ramp (t, 0.1f, 0.5f));
                    } else {
                        GL11.glColor4f (.25F, .5F, .75F, .5F - .5F * Clock.ramp (t, 0.5f, 1.0f));
                    }
                    
                    break;

                case TYPE_SPARK:
                    GL11.glColor4f (glow[index], glow[index], glow[index], 0.8F - 0.8F * age[index] / ageLimitByType[TYPE_SPARK]);
                    break;

                case TYPE_WAVE:
                case TYPE_TRAIL:
                    // A negative age means the start delay is still running, so the particle is
                    // skipped.
                    if (age[index] < 0) {
                        draw = false;
                        break;
                    }

                    // both kinds fade over the wave's lifetime
                    final float ll = age[index] / ageLimitByType[TYPE_WAVE];

                    // Colour moves toward red as glow rises, and alpha peaks at 0.55 when ll is
                    // 0.5. TYPE_TRAIL's 0.1 limit ends it at ll = 0.5, at full alpha and with its
                    // size cut to about 0.67 of its base.
                    GL11.glColor4f (0.2F + glow[index], 0.45F - glow[index], 0.5F - glow[index], 0.55F * bump (ll));

                    // Past a quarter of the wave's life, the size shrinks linearly to zero at ll =
                    // 1.
                    if (ll > 0.25) {
                        size *= (1.0F - (ll - 0.25F) / 0.75F);
                    }

                    break;

                case TYPE_SMOKE:
                    // Three consecutive random values form the colour; alpha 8 - 8·age/limit stays
                    // above 1 until age passes seven eighths of the limit.
                    GL11.glColor4f (noiseTable [lightCursor++], noiseTable [lightCursor++], noiseTable [lightCursor++], 8 - 8.0F * age[index] / ageLimitByType[TYPE_SMOKE]);
                    if (lightCursor >= noiseTable.length) {
                        lightCursor = 0;
                    }
                    break;

                case TYPE_EMBER:
                    final float k  = ageLimitByType [TYPE_EMBER];
                    final float m0 = 0.05F;
                    final float m1 = 0.2F;
                    final float m2 = 0.35F;
                    final float m3 = 0.5F;
                    final float z =  age [index] / k;

                    // z is the fraction of the ember's life used. It fades in as white at
                    // half-width 16, then goes through yellow and red while growing from 24 to 48,
                    // turns to the particle's glow grey, and then fades out.
                    if (z < 0) {
                        draw = false;
                    } else if (z < m0) {
                        size = 16F;
                        GL11.glColor4f (1.0F, 1.0F, 1.0F, z / m0);
                    } else if (z < m1) {
                        final float l = (z - m0) / (m1 - m0);
                        size = 24F + 4F * l;
                        GL11.glColor4f (1.0F, 1.0F, 1.0F - l, 1.0F);
                    } else if (z < m2) {
                        final float l = (z - m1) / 0.15F;
                        size = 28F + 4F * l;
                        GL11.glColor4f (1.0F, 1.0F - l, 0.0F, 1.0F);
                    } else if (z < m3) {
                        final float l = (z - m2) / (m3 - m2);
                        size = 32F + 16F * l;
                        GL11.glColor4f (1.0F - l * (1.0F - glow [index]), l * glow [index],  l * glow [index], 1.0F);
                    } else {
                        final float l = (z - m3) / (1.0F - m3);
                        size = 48;
                        GL11.glColor4f (glow [index], glow [index],  glow [index], 1.0F - l);
                    }
                    break;

                case TYPE_SEGMENT:
                    if (age[index] < 0) {
                        draw = false;
                        break;
                    }
                    // Alpha falls linearly from 0.5 to 0 over TYPE_SEGMENT's life.
                    GL11.glColor4f (1.0F, 1.0F, 1.0F, 0.5F - .5F * age[index] / ageLimitByType[type[index]]);
                    break;
                    
                case TYPE_FLASH:
                    if (age[index] < 0) {
                        draw = false;
                        break;
                    }

                    GL11.glColor4f (1.0F, 1.0F, 1.0F, 1.0F - age[index] / ageLimitByType[type[index]]);
                    break;

                default:
                    break;
            }

            // The batch reopens even for a particle that is skipped, so the next glEnd always has
            // a matching glBegin.
            if (lastType != type[index]) {
                lastType = type[index];
                GL11.glBegin (GL11.GL_QUADS);
            }

            if (!draw) {
                continue;
            }

            GL11.glTexCoord2f (0.0F, 0.0F);
            GL11.glVertex2f (posX[index] - size, posY[index] - size);

            GL11.glTexCoord2f (1.0F, 0.0F);
            GL11.glVertex2f (posX[index] + size, posY[index] - size);

            GL11.glTexCoord2f (1.0F, 1.0F);
            GL11.glVertex2f (posX[index] + size, posY[index] + size);

            GL11.glTexCoord2f (0.0F, 1.0F);
            GL11.glVertex2f (posX[index] - size, posY[index] + size);
        }

        // Closes the last open batch, or the empty one opened before the loop when no particle is
        // live.
        GL11.glEnd ();

        GL11.glPopAttrib ();
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Update particles by the given time delta
     * @param dt time delta to apply
     */
    public void update (float dt) {
        if (dt == 0.0F) {
            return;
        }

        for (int index = 0; index < MAX_PARTICLES; index++) {
            if (type[index] == TYPE_NONE) {
                continue;
            }

            posX[index] += velocityX[index] * dt;
            posY[index] += velocityY[index] * dt;
            // Delayed particles count up from their negative age and move during the delay.
            age[index] += dt;

            if (age[index] > ageLimitByType[type[index]]) {
                // Freeing comes before the per-type step, so an expired particle goes to the
                // TYPE_NONE case and skips its motion.
                type[index] = TYPE_NONE;
            }

            switch (type[index]) {
                case TYPE_NONE:
                    continue;
                case TYPE_SEGMENT:
                case TYPE_TRAIL:
                case TYPE_WAVE:
                case TYPE_FLASH:
                    break;
                case TYPE_DUST:
                    // Dust drifts toward smaller y at 64 per unit of time while its y velocity
                    // drops by 240 per unit squared; it is freed once y falls below 0.
                    posY[index] -= dt * 64.0F;
                    velocityY[index] -= dt * 240.0F;
                    if (posY[index] < 0) {
                        type [index] = TYPE_NONE;
                    }
                    break;

                case TYPE_EMBER:
                    break;

                case TYPE_SPARK:
                    velocityY[index] -= dt * 2.0F;
                    break;

                case TYPE_SMOKE:
                    // Smoke accelerates toward larger y and bounces inside 0 to 640 in x with a
                    // floor at 480. A side hit keeps 75% of the x speed; a floor hit keeps 80% of
                    // the x speed and a random 50 to 75% of the y speed, reversed.
                    velocityY[index] += dt * 800.0F;

                    if (posX[index] < 0) {
                        posX[index]      =  0;
                        velocityX[index] = Math.abs (velocityX[index]) * 0.75F;
                    }

                    if (posX[index] > 640.0F) {
                        posX[index]      = 640.0F;
                        velocityX[index] = -Math.abs(velocityX[index]) * 0.75F;
                    }

                    if (posY[index] > 480.0F) {
                        posY[index]      = 480.0F;
                        velocityX[index] *= 0.8F;
                        velocityY[index] = -Math.abs(velocityY[index]) * (0.5f + 0.25F * (float) Math.random ());
                    }

                    break;

                case TYPE_ARC:
                    // Accelerates toward larger y at 560 and is freed outside x -40 to 680 or past
                    // y 520; its glow gains dt on each update.
                    velocityY[index] += dt * 560.0F;
                    glow     [index] += dt;

                    if (posY[index] > 520.0F) {
                        type[index] = TYPE_NONE;
                    }

                    if (posX[index] < -40) {
                        type[index] = TYPE_NONE;
                    }

                    if (posX[index] > 680.0F) {
                        type[index] = TYPE_NONE;
                    }

                    // spend the accumulated glow on embers
                    while (glow[index] > 0.03F) {
                        // Each 0.03 of accumulated time yields one ember: dt = 0.1 emits three and
                        // leaves about 0.01 for the next update.
                        glow[index] -= 0.03F;

                        // Embers start within 2 units of the arc, drift at up to 32 per axis, get
                        // glow up to 0.2 and wait up to 0.125. Any that land in later slots are
                        // advanced in this same pass.
                        spawn(TYPE_EMBER, posX[index] + 4.0F * (float) Math.random() - 2.0F, posY[index] + 4.0F * (float) Math.random() - 2.0F, 64 * (float) Math.random() - 32.0F, 64 * (float) Math.random() - 32.0F, 0.2f * (float) Math.random(), 0.125F * (float)Math.random());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Emit debris at the given location
     *
     * @param x location in X
     * @param y location in Y
     * @param count the number of particles of debris to emit.
     */
    public void emitDebris (float x, float y, int count) {
        // Points with x outside 0 to 640 or with y below 0 emit nothing; y has no upper bound.
        if (x < 0) {
            return;
        }
        if (x > 640.0F) {
            return;
        }
        if (y < 0) {
            return;
        }

        while (count-- > 0) {
            // Each piece gets a velocity of up to 20 per axis and a start delay under 1/16.
            spawn (TYPE_DUST, x, y, (float) Math.random() * 40F - 20, (float) Math.random() * 40F - 20, 0, (float) Math.random () / 16);
        }
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Clear whatever is in the particle system
     */
    public void clear () {
        // Only the type marks are reset; the other arrays keep stale values until spawn overwrites
        // them, and nextIndex stays where it was.
        for (int x = 0; x < MAX_PARTICLES; x++) {
            type[x] = TYPE_NONE;
        }
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Emit a particle from the given location going in the given direction
     * @param x location of origin
     * @param y location of origin
     * @param dx delta speed of origin
     * @param dy delta speed of origin
     */
    public void emitSmoke (float x, float y, float dx, float dy) {
        // Launches a single TYPE_ARC particle with no delay and zero glow; update then turns it
        // into a stream of embers.
        spawn (TYPE_ARC, x, y, dx, dy, 0, 0);
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Add a new kind of particle to the system
     * @param kind the classification of particle
     * @param x location
     * @param y location
     * @param dx velocity for x
     * @param dy velocity for y
     * @param brightness the brightness of particle
     * @param age the delay before the particle becomes active, stored as a negative age
     */
    private void spawn (int kind, float x, float y, float dx, float dy, float brightness, float age) {
        // The search stops after HEAT_CAP slots: with nextIndex 8100, examined is (8100 + 200) %
        // 8192 = 108.
        int examined = (nextIndex + HEAT_CAP) % MAX_PARTICLES;

        while (type[nextIndex] != TYPE_NONE) {
            nextIndex++;

            if (nextIndex == MAX_PARTICLES) {
                nextIndex = 0;
            }

            // When no free slot turns up, the loop stops on examined, and the live particle there
            // is overwritten below.
            if (nextIndex == examined) {
                Clock.record (Localizer.get (""));
                break;
            }
        }

        posX     [nextIndex] = x;
        posY     [nextIndex] = y;
        velocityX[nextIndex] = dx;
        velocityY[nextIndex] = dy;
        type     [nextIndex] = kind;
        // Stored negated, so a delay counts up to zero before the particle's active age begins.
        this.age [nextIndex] = -age;
        glow     [nextIndex] = brightness;

        // Moving past the filled slot lets the next spawn start its search one slot further on.
        nextIndex++;

        if (nextIndex == MAX_PARTICLES) {
            nextIndex = 0;
        }
    }
}
