/*
 * Draws a branching glowing trail with OpenGL immediate mode. Recent positions and unit directions
 * live in ring buffers indexed by head. simulate advances head in fixed 0.07 time steps. A step
 * steers the trail toward the target when it is far away and wiggles it otherwise. It also
 * randomly spawns child Sprites into a ring of slots. render runs the simulation, draws the
 * children first, and then draws this trail as quads that fade from the head backwards. Looping
 * Sprites stop at the end of the buffer and fade out instead of wrapping.
 */
package unnamed;

import java.util.Random;

import org.lwjgl.opengl.GL11;

public class Sprite
{
    private float alpha;
    private float[] dirY;
    private static final float STEER_FACTOR = 1.0E-4f;
    private float[] posX;
    private Random random;
    private int nextChildSlot;
    private float spawnChance;
    private float[] posY;
    /**
     * Leftover time below one STEP, carried into the next simulate call.
     */
    private float accumulator;
    private int length;
    private static final float MAX_VERTICAL_DISTANCE = 40.0f;
    private float speed;
    private int head;
    private float[] dirX;
    private Sprite[] children;
    private boolean looping;
    private float targetY;
    private float halfWidth;
    private float targetX;
    private static final float STEP = 0.07f;
    private static final float MAX_HORIZONTAL_DISTANCE = 250.0f;

    public void setTarget(final float x, final float y) {
        // Only existing children are updated; a child spawned later keeps the default target (0,
        // 0) until setTarget is called again.
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] != null) {
                this.children[i].setTarget(x, y);
            }
        }
        this.targetX = x;
        this.targetY = y;
    }

    private void simulate(final float dt) {
        // Runs whole steps only: dt 0.2 gives two steps and carries 0.06 into the next call.
        for (this.accumulator += dt; this.accumulator > STEP; this.accumulator -= STEP) {
            // A looping Sprite freezes at the last buffer slot and loses 0.04 alpha per step
            // instead of moving on.
            if (this.looping && this.head == this.length - 1) {
                this.alpha -= 0.04f;
            }
            else {
                final int last = this.head;
                if (++this.head == this.length) {
                    this.head = 0;
                }
                // Each step moves speed × STEP along the previous direction, 3.5 units per step at
                // speed 50.
                this.posX[this.head] = this.posX[last] + this.dirX[last] * this.speed * STEP;
                this.posY[this.head] = this.posY[last] + this.dirY[last] * this.speed * STEP;
                if (Math.abs(this.targetX - this.posX[this.head]) > MAX_HORIZONTAL_DISTANCE || Math.abs(this.targetY - this.posY[this.head]) > MAX_VERTICAL_DISTANCE) {
                    final float distance = (float)Math.sqrt((this.targetX - this.posX[this.head]) * (this.targetX - this.posX[this.head]) + (this.targetY - this.posY[this.head]) * (this.targetY - this.posY[this.head]));
                    // The pull grows with both the offset and the distance: with the target 300
                    // units to the right, dirX gains 300 × 0.07 × 300 × 0.0001 = 0.63 before
                    // renormalising.
                    this.dirX[this.head] = this.dirX[last] + (this.targetX - this.posX[this.head]) * STEP * distance * STEER_FACTOR;
                    this.dirY[this.head] = this.dirY[last] + (this.targetY - this.posY[this.head]) * STEP * distance * STEER_FACTOR;
                    // Dividing by the length restores a unit direction, so the steering only turns
                    // the trail and never changes its speed.
                    final float abs = (float)Math.sqrt(this.dirX[this.head] * this.dirX[this.head] + this.dirY[this.head] * this.dirY[this.head]);
                    this.dirX[this.head] /= abs;
                    this.dirY[this.head] /= abs;
                }
                else {
                    final float lx = this.dirX[last];
                    final float ly = this.dirY[last];
                    float angle = 0.14f;
                    // The turn direction flips each time head crosses a multiple of 32, which
                    // makes the trail snake back and forth.
                    if ((this.head & 0x20) == 0x0) {
                        angle = -angle;
                    }
                    // A rotation by 0.14 radians keeps the direction at unit length.
                    this.dirX[this.head] = (float)Math.cos(angle) * lx + (float)Math.sin(angle) * ly;
                    this.dirY[this.head] = -(float)Math.sin(angle) * lx + (float)Math.cos(angle) * ly;
                }
                // The chance grows by up to children/2 × STEP per step (0.28 with 8 child slots)
                // and drops by 1 when a branch happens. A Sprite with no child slots never
                // branches.
                this.spawnChance += this.children.length / 2.0f * STEP * this.random.nextFloat();
                if (this.random.nextFloat() < this.spawnChance && this.children.length > 0) {
                    --this.spawnChance;
                    this.branch();
                }
            }
        }
    }

    public void render(final float dt) {
        this.simulate(dt);
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] != null) {
                this.children[i].render(dt);
            }
        }
        // The head edge is drawn white, at up to twice the alpha and capped at 1.
        GL11.glColor4f(1.0f, 1.0f, 1.0f, Math.min(this.alpha * 2.0f, 1.0f));
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0.0f, 0.0f);
        // (dirY, −dirX) is perpendicular to the direction of travel, so these two vertices span
        // the trail's width of 2 × halfWidth.
        GL11.glVertex2f(this.posX[this.head] + this.dirY[this.head] * this.halfWidth, this.posY[this.head] - this.dirX[this.head] * this.halfWidth);
        GL11.glTexCoord2f(1.0f, 0.0f);
        GL11.glVertex2f(this.posX[this.head] - this.dirY[this.head] * this.halfWidth, this.posY[this.head] + this.dirX[this.head] * this.halfWidth);
        int count = 0;
        int prev = (this.head + this.length - 1) % this.length;
        // Walk the ring buffer backwards from the head, fading the trail
        do {
            GL11.glTexCoord2f(1.0f, 1.0f);
            GL11.glVertex2f(this.posX[prev] - this.dirY[prev] * this.halfWidth, this.posY[prev] + this.dirX[prev] * this.halfWidth);
            GL11.glTexCoord2f(0.0f, 1.0f);
            GL11.glVertex2f(this.posX[prev] + this.dirY[prev] * this.halfWidth, this.posY[prev] - this.dirX[prev] * this.halfWidth);
            GL11.glColor4f(0.25f, 0.75f, 1.0f, this.alpha - this.alpha * count / this.length);
            ++count;
            GL11.glTexCoord2f(0.0f, 0.0f);
            GL11.glVertex2f(this.posX[prev] + this.dirY[prev] * this.halfWidth, this.posY[prev] - this.dirX[prev] * this.halfWidth);
            GL11.glTexCoord2f(1.0f, 0.0f);
            GL11.glVertex2f(this.posX[prev] - this.dirY[prev] * this.halfWidth, this.posY[prev] + this.dirX[prev] * this.halfWidth);
            prev = (prev + this.length - 1) % this.length;
        } while ((prev + this.length - 1) % this.length != this.head);
        GL11.glTexCoord2f(1.0f, 1.0f);
        GL11.glVertex2f(this.posX[prev] - this.dirY[prev] * this.halfWidth, this.posY[prev] + this.dirX[prev] * this.halfWidth);
        GL11.glTexCoord2f(0.0f, 1.0f);
        GL11.glVertex2f(this.posX[prev] + this.dirY[prev] * this.halfWidth, this.posY[prev] - this.dirX[prev] * this.halfWidth);
        GL11.glEnd();
    }

    public void spawnChild(final float x, final float y, final float dx, final float dy) {
        // Children move at speed 50 and have half the parent's length and an eighth of its child
        // slots. They use seed 0 and loop. With 16 slots, children get 2 and grandchildren get
        // none, so they cannot branch.
        this.children[this.nextChildSlot] = new Sprite(x, y, dx, dy, 50.0f, this.length / 2, this.children.length / 8, 0L, true);
        ++this.nextChildSlot;
        // Slots are reused in a ring, so a new child replaces the oldest one once all slots are
        // filled.
        if (this.nextChildSlot == this.children.length) {
            this.nextChildSlot = 0;
        }
    }

    public Sprite(final float x, final float y, final float dx, final float dy, final float speed, final int length, final int children, final long seed, final boolean looping) {
        this.speed = speed;
        this.length = length;
        this.looping = looping;
        this.head = 0;
        this.accumulator = 0.0f;
        this.spawnChance = 0.0f;
        // The width grows with speed: speed 50 gives a half-width of about 1.67.
        this.halfWidth = speed / 30.0f;
        this.alpha = 0.6f;
        this.posX = new float[length];
        this.posY = new float[length];
        this.dirX = new float[length];
        this.dirY = new float[length];
        // Every buffer entry starts at the same point and direction, so the trail begins as a
        // single point and grows as head advances.
        for (int i = 0; i < length; ++i) {
            this.posX[i] = x;
            this.posY[i] = y;
            this.dirX[i] = dx;
            this.dirY[i] = dy;
        }
        this.children = new Sprite[children];
        this.nextChildSlot = 0;
        this.random = new Random(seed);
    }

    public void branch() {
        final float r = this.random.nextFloat();
        // With r below 0.33 one child goes to one side. With r from 0.33 to below 0.66 one child
        // goes to the other side. With r from 0.66 up, two children go, one to each side, each
        // perpendicular to the head direction.
        if (r >= 0.33) {
            if (r < 0.66) {
                this.spawnChild(this.posX[this.head], this.posY[this.head], -this.dirY[this.head], this.dirX[this.head]);
            }
            else {
                this.spawnChild(this.posX[this.head], this.posY[this.head], this.dirY[this.head], -this.dirX[this.head]);
                this.spawnChild(this.posX[this.head], this.posY[this.head], -this.dirY[this.head], this.dirX[this.head]);
            }
        }
        else {
            this.spawnChild(this.posX[this.head], this.posY[this.head], this.dirY[this.head], -this.dirX[this.head]);
        }
    }
}
