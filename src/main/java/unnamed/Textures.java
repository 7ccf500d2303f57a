/*
 * Manages the game's OpenGL screen: it sets up a 640 by 480 orthographic view, loads the image
 * textures, and in each frame draws the board and menu layers, a dialog box, a log console, a
 * black fade and a frame-rate counter. All state is static and shared: init must run once before
 * any other call, and destroy tears it down. The timed animations (screen transitions, dialog
 * fades, showDialog's key wait) are blocking loops that call tick repeatedly. Each tick renders
 * one frame and then polls every registered Updatable. Most public setters only forward to the
 * board or menu screen, converting a 0..8 field index into a column and row on a 3 by 3 grid.
 */
package unnamed;

import ch.valderel.ib03.Cultris.Menu2.State;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;

import org.lwjgl.devil.IL;
import org.lwjgl.devil.ILUT;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class Textures implements InputListener {
    /**
     * Darkness of the console overlay, kept in 0..1 by setDimLevel; render eases it twice before
     * using it.
     */
    private static double      dimLevel;
    /**
     * OpenGL texture names indexed like textKeys; 0 means not loaded yet. Stays null until
     * loadTextures, which refuses to run twice.
     */
    public static int[]        textureHandles;
    public static final String textKeys[]          = {
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get(""),
            Localizer.get(""), Localizer.get("") };
    private static final int   LOG_LINES           = 11;
    /**
     * One DevIL image id per textKeys entry, filled by IL.ilGenImages; destroy later reuses the
     * same buffer to pass texture names to glDeleteTextures.
     */
    public static IntBuffer    imageIds;
    /**
     * Slot 0 holds the title line drawn with a blinking suffix; slots 1..10 are the scrolling log,
     * newest in slot 1.
     */
    private static String[]    logLines;
    /**
     * Marks texture slots uploaded as a single level with linear filtering instead of mipmaps;
     * init sets only slot 55.
     */
    private static boolean[]   textureLoaded       = new boolean[56];
    /**
     * Opacity of the full-screen black cover drawn last; init starts it at 1, so the screen stays
     * black until a transition lowers it.
     */
    private static float       fadeAlpha;
    private static float       overlayAlpha;
    /**
     * Dialog rows, each split into up to three columns drawn left-aligned, centered and
     * right-aligned.
     */
    private static String[][]  boxLines;
    public static boolean      showOverlay;
    private static long        lastTickTime;
    /**
     * Texture slots loaded eagerly by loadTextures; slot 0 comes first because the font uses it.
     */
    private static final int[] imageSlots          = { 0, 1, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 16, 53, 54 };
    /**
     * Scale of the menu layer around the screen center; 0 hides the menu, 1 draws it unscaled.
     */
    private static float       innerScale;
    /**
     * Scale of the board layer, with the same meaning as innerScale.
     */
    private static float       zoomScale;
    private static final int   MAX_TEXTURE_IDS     = 30;
    private static long        frameCount;
    private static long        frameStartTime;
    /**
     * Frame rate from the last two-second window; -1 until the first measurement, which is the
     * only time the vsync choice is made.
     */
    private static int         lastFps             = -1;
    private static final float FADE_MS             = 250.0f;
    private static final float MS_PER_SECOND       = 1000.0f;
    private static final float FULL_SCALE          = 1.0f;
    /**
     * Objects whose poll runs once after every rendered frame.
     */
    private static LinkedList<Updatable> updatables      = new LinkedList<>();
    private static MenuScreen       menuScreen;
    private static TetrisBoard         board;
    public static boolean      showHint;

    /**
     * Shifts slots 1..9 down by one and writes the new line into slot 1, so the oldest entry in
     * slot 10 drops off; slot 0, the title, is untouched.
     */
    public static void addLogLine(String arg0) {
        for (int i = LOG_LINES - 1; i > 1; i--) {
            logLines[i] = logLines[i - 1];
        }

        logLines[1] = arg0;
    }

    /**
     * Keyboard2 sees this instance only as the listener registered in showDialog, and these four
     * methods always answer with constants.
     */
    public int getTimeout() {
        return 2500;
    }

    /**
     * Removing an updatable that was never added leaves the list unchanged.
     */
    public static void removeUpdatable(Updatable arg0) {
        Clock.log(new StringBuilder(Localizer.get("")).append(arg0).toString());
        updatables.remove(arg0);
    }

    /**
     * The order matters: the id buffer must exist before loadTextures fills it, slot 55 must be
     * flagged before any upload, and the board and menu are built only after their textures exist.
     * Calling init a second time throws from loadTextures because textureHandles is already set.
     */
    public static void init() {
        textureLoaded[55] = true;
        lastTickTime = 0L;
        innerScale = 0.0f;
        zoomScale = 0.0f;
        imageIds = ByteBuffer.allocateDirect(4 * textKeys.length).order(ByteOrder.nativeOrder()).
                asIntBuffer();
        FontRenderer.onUnload();
        // 0 is passed to ILUT as the renderer selection; it is the constant given to LWJGL's ILUT
        // here.
        ILUT.ilutRenderer(0);
        GL11.glEnable(GL11.GL_POINT_SMOOTH);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        // The projection maps x 0..640 left to right and y 0..480 top to bottom, which is the
        // coordinate space every draw call below uses.
        GL11.glDepthFunc(GL11.GL_ALWAYS);
        GL11.glDisable(GL11.GL_POLYGON_SMOOTH);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0, 640.0, 480.0, 0.0, -100.0, 100.0);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        fadeAlpha = FULL_SCALE;
        overlayAlpha = 0.0f;
        boxLines = new String[0][0];
        showOverlay = false;
        logLines = new String[LOG_LINES];

        for (int i = 0; i < LOG_LINES; i++) {
            logLines[i] = "";
        }

        dimLevel = 0.0;
        // Board and menu are constructed only after this, so they can rely on the eagerly loaded
        // textures.
        loadTextures();
        board = new TetrisBoard();
        menuScreen = new MenuScreen();
        board.reset();
        menuScreen.init();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Generates all DevIL image ids at once, uploads only the slots in imageSlots, and passes slot
     * 0's texture to the font renderer.
     */
    public static void loadTextures() throws IllegalStateException {
        if (textureHandles != null) {
            throw new IllegalStateException();
        }

        textureHandles = new int[textKeys.length];
        IL.ilGenImages(imageIds);

        for (int i = 0; i < imageSlots.length; i++) {
            loadTexture(imageSlots[i]);
        }

        FontRenderer.setTextureId(textureHandles[0]);
    }

    public static void setBoard(byte[][] arg0, boolean arg1) {
        // Grids are transposed before the board sees them; the one-argument overload passes true
        // for the flag.
        board.setBoard(Clock.transpose(arg0), arg1);
    }

    public static void setLargeText(boolean arg0) {
        menuScreen.setLargeText(arg0);
    }

    /**
     * Splits first into rows, then each row into columns; only the first three columns of a row
     * are drawn.
     */
    public static void setDialogText(String arg0) {
        String[] temp = arg0.split(Localizer.get(""));
        boxLines = new String[temp.length][0];

        for (int i = 0; i < temp.length; i++) {
            boxLines[i] = temp[i].split(Localizer.get(""));
        }
    }

    /**
     * Blocks until the dialog is fully visible; a non-null task is stepped in place of tick on
     * each frame of the fade.
     */
    public static void openDialog(String arg0, Task arg1) throws ConditionException {
        setDialogText(arg0);
        fadeInDialog(arg1);
    }

    public static void shiftRows(int[] arg0) {
        board.shiftRows(arg0);
    }

    /**
     * Blocks for about 250 ms of fade-in, arg1 ms of waiting and 250 ms of fade-out; a
     * ConditionException is logged and not rethrown.
     */
    public static void showDialogFor(String arg0, long arg1) {
        try {
            setDialogText(arg0);
            fadeInDialog(null);
            Clock.waitMillis(arg1);
            fadeOutDialog(null);
        } catch (ConditionException temp) {
            Clock.log(Localizer.get(""));
            Clock.logError(temp);
        }
    }

    public static void setBoardLabels(String[] arg0) {
        board.setLabels(arg0);
    }

    /**
     * Field index n maps to column n % 3 and row n / 3, so 7 gives column 1, row 2; -2, -2 is
     * passed as the other end of the link. Indices 9 and above are only logged.
     */
    public static void drawLinkToCounter(int arg0, int arg1) {
        if (arg0 < 9) {
            board.drawLink(arg0 % 3, arg0 / 3, -2, -2, arg1);
        } else {
            Clock.log(Localizer.get(""));
        }
    }

    public static void resetCounter() {
        board.resetCounter();
    }

    public static void setCounterValue(int arg0) {
        board.setCounterValue(arg0);
    }

    public static void closeDialog() {
        try {
            closeDialog(null);
        } catch (ConditionException temp) {
            Clock.log(Localizer.get(""));
            Clock.logError(temp);
        }
    }

    public static void addUpdatable(Updatable arg0) {
        Clock.log(new StringBuilder(Localizer.get("")).append(arg0).toString());
        updatables.add(arg0);
    }

    /**
     * Returns at once when the menu is fully shown and the board hidden. Otherwise the board zooms
     * out over 500 ms while the duck gain falls, sound is reset, and the menu then scales in over
     * another 500 ms. It ends with the menu at full size, the board hidden and the black cover
     * cleared.
     */
    public static void fadeInOut() {
        if (innerScale == FULL_SCALE && zoomScale == 0.0f) {
            return;
        }

        menuScreen.start();
        long now = Clock.currentTimeMillis();
        long start = now;
        innerScale = 0.0f;

        while (now - start < 500.0f) {
            // The scale is the reciprocal of Clock.sineEaseIn applied to the remaining fraction of
            // 500 ms.
            zoomScale = FULL_SCALE / Clock.sineEaseIn(1.0f - (now - start) / 500.0f);
            Sound.setDuckGain(1.0f - (now - start) / 1000.0f);
            tick();
            now = Clock.currentTimeMillis();
        }

        Sound.setMusicVolume(FULL_SCALE);
        Sound.reset();
        start = Clock.currentTimeMillis();
        zoomScale = 0.0f;

        while (now - start < 500.0f) {
            innerScale = FULL_SCALE / Clock.sineEaseIn((now - start) / 500.0f);
            Sound.setDuckGain(0.5f - (now - start) / 1000.0f);
            tick();
            now = Clock.currentTimeMillis();
        }

        Sound.setDuckGain(0.0f);
        Sound.stopAll();
        innerScale = FULL_SCALE;
        zoomScale = 0.0f;
        fadeAlpha = 0.0f;
        tick();
    }

    /**
     * Returns at once if the dialog is already hidden; otherwise alpha falls over 250 ms and is
     * set to exactly 0 at the end, whatever the last eased value was.
     */
    private static void fadeOutDialog(Task arg0) throws ConditionException {
        if (overlayAlpha == 0.0f) {
            return;
        }

        long now = Clock.currentTimeMillis();
        long start = now;

        while (now - start < 250.0f) {
            overlayAlpha = FULL_SCALE - Clock.sineEaseIn((now - start) / 250.0f);
            if (arg0 != null) {
                arg0.step();
            } else {
                tick();
            }

            now = Clock.currentTimeMillis();
        }

        overlayAlpha = 0.0f;
    }

    public static void setDimLevel(double arg0) {
        // Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        dimLevel = (float) Math.max(Math.min(arg0, FULL_SCALE), 0.0f);
    }

    public boolean isReady(int arg0) {
        return true;
    }

    /**
     * Uses the same index-to-grid mapping as drawLinkToCounter, and the grid is transposed first.
     */
    public static void setCellGrid(int arg0, byte[][] arg1) {
        if (arg0 < 9) {
            board.setCellGrid(arg0 % 3, arg0 / 3, Clock.transpose(arg1));
        } else {
            Clock.log(Localizer.get(""));
        }
    }

    public static void setGhostVisible(boolean arg0) {
        board.setGhostVisible(arg0);
    }

    public static void setMenuTexts(String[][] arg0) {
        menuScreen.setTexts(Clock.deepCopy(arg0));
    }

    private Textures() {
    }

    public static void shiftMenuSlide(int arg0, int arg1, int arg2, String[] arg3, State[] arg4) {
        menuScreen.shiftSlide(arg0, arg1, arg2, arg3, arg4);
    }

    /**
     * A cell with a non-EMPTY state but null text throws when Clock.logEnabled is set; otherwise
     * its state is reset to EMPTY in the caller's own array. Texts and states then pass through
     * Clock.deepCopy on their way to the menu.
     */
    public static void setMenuPage(String[][] arg0, State[][] arg1) {
        for (int i = 0; i < arg0.length; i++) {
            for (int j = 0; j < arg0[i].length; j++) {
                if (arg1[i][j] != State.EMPTY && arg0[i][j] == null) {
                    if (Clock.logEnabled) {
                        throw new RuntimeException(Localizer.get(""));
                    }

                    arg1[i][j] = State.EMPTY;
                }
            }
        }

        setMenuTexts(arg0);
        setMenuStates(arg1);
    }

    /**
     * Clears the dialog text only after the fade-out has finished, so the text stays visible while
     * it fades.
     */
    public static void closeDialog(Task arg0) throws ConditionException {
        fadeOutDialog(arg0);
        setDialogText("");
    }

    /**
     * Asks the board to draw the countdown arg0 times; zero or a negative count makes no call.
     */
    public static void drawCountdown(int arg0) {
        for (int i = 0; i < arg0; i++) {
            board.drawCountdown();
        }
    }

    public static void spawnPopup() {
        board.spawnPopup();
    }

    public static void setTitle(String arg0) {
        logLines[0] = arg0;
    }

    public static void setScore(int arg0) {
        board.setScore(arg0);
    }

    public static void setMenuProgress(int arg0, int arg1) {
        menuScreen.setProgress(arg0, arg1);
    }

    public static void setNextPreview(byte[][] arg0) {
        board.setNextPreview(Clock.transpose(arg0));
    }

    /**
     * Layers are drawn back to front: the board, then the menu, each scaled about the screen
     * center (320, 240); then the dialog box, the dim layer, the console panel, the log text, the
     * black cover and the frame-rate counter. The buffers are swapped last.
     */
    private static void render(float deltaTime) {
        // A zero scale skips the layer entirely, and a scale of exactly 1 skips the translate and
        // scale.
        if (zoomScale != 0.0f) {
            GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, FULL_SCALE);
            GL11.glLoadIdentity();

            if (zoomScale != FULL_SCALE) {
                GL11.glTranslatef(320.0f, 240.0f, 0.0f);
                GL11.glScalef(zoomScale, zoomScale, 0.0f);
                GL11.glTranslatef(-320.0f, -240.0f, 0.0f);
            }

            board.render(deltaTime);
        }

        if (innerScale != 0.0f) {
            GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, FULL_SCALE);
            GL11.glLoadIdentity();

            if (innerScale != FULL_SCALE) {
                GL11.glTranslatef(320.0f, 240.0f, 0.0f);
                GL11.glScalef(innerScale, innerScale, 0.0f);
                GL11.glTranslatef(-320.0f, -240.0f, 0.0f);
            }

            menuScreen.render(deltaTime);
        }

        GL11.glLoadIdentity();

        // The dialog is a 420 by 210 textured quad; row i is drawn at y = 195 + 24i, so row 2 sits
        // at y = 243.
        if (overlayAlpha > 0.0f) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureHandles[16]);
            GL11.glEnable(GL11.GL_BLEND);

            GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, overlayAlpha);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(0.0f, 0.0f);
            GL11.glVertex2f(110.0f, 180.0f);
            GL11.glTexCoord2f(FULL_SCALE, 0.0f);
            GL11.glVertex2f(530.0f, 180.0f);
            GL11.glTexCoord2f(FULL_SCALE, FULL_SCALE);
            GL11.glVertex2f(530.0f, 390.0f);
            GL11.glTexCoord2f(0.0f, FULL_SCALE);
            GL11.glVertex2f(110.0f, 390.0f);
            GL11.glEnd();

            for (int i = 0; i < boxLines.length; i++) {
                if (boxLines[i].length > 0) {
                    FontRenderer.drawScaled(boxLines[i][0], 138.0f, 195 + i * 24, 0.5f);
                }

                if (boxLines[i].length > 1) {
                    FontRenderer.drawCenteredScaled(boxLines[i][1], 320.0f, 195 + i * 24, 0.5f);
                }

                if (boxLines[i].length > 2) {
                    FontRenderer.drawRightScaled(boxLines[i][2], 502.0f, 195 + i * 24, 0.5f);
                }
            }

            if (showOverlay) {
                // The offset swings between 0 and 5 pixels.
                float shake = 5.0f * (float) Math.abs(Math.sin(Clock.currentTimeMillis() / 200.0));
                int y = showHint ? 301 : 325;

                if (showHint) {
                    FontRenderer.drawCenteredScaled(Localizer.get(""), 320.0f, 301.0f, 0.5f);
                    FontRenderer.drawCenteredScaled(Localizer.get(""), 320.0f, 325.0f,
                            0.5f);
                } else {
                    FontRenderer.drawCenteredScaled(Localizer.get(""), 320.0f, 301.0f, 0.5f);
                    FontRenderer.drawCenteredScaled(Localizer.get(""), 320.0f, 325.0f, 0.5f);
                }

                // markers on both sides of the selected line, pulsing horizontally
                FontRenderer.drawScaled(Localizer.get(""), 284.0f - shake, y, 0.5f);
                FontRenderer.drawRightScaled(Localizer.get(""),  362.0f + shake, y, 0.5f);
            }
        }

        // Double easing of dimLevel gives the panel top: ease 0 puts it at 460, near the bottom
        // edge, and ease 1 raises it to 310.
        float ease = Clock.cosineEase(Clock.cosineEase((float) dimLevel));
        float top = 460.0f - ease * 150.0f;

        if (ease > 0.0f) {
            GL11.glColor4f(0.0f, 0.0f, 0.0f, ease * 0.5f);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glVertex2f(0.0f, 0.0f);
            GL11.glVertex2f(640.0f, 0.0f);
            GL11.glVertex2f(640.0f, 480.0f);
            GL11.glVertex2f(0.0f, 480.0f);
            GL11.glEnd();
        }

        GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, FULL_SCALE);
        // The panel is drawn as two quads: a 5-pixel top strip using texture rows 0..0.25, and the
        // rest, down to 480, stretched over rows 0.25..31/32.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureHandles[54]);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0.0f, 0.0f);
        GL11.glVertex2f(0.0f, top);
        GL11.glTexCoord2f(FULL_SCALE, 0.0f);
        GL11.glVertex2f(640.0f, top);
        GL11.glTexCoord2f(FULL_SCALE, 0.25f);
        GL11.glVertex2f(640.0f, top + 5.0f);
        GL11.glTexCoord2f(0.0f, 0.25f);
        GL11.glVertex2f(0.0f, top + 5.0f);
        GL11.glTexCoord2f(0.0f, 0.25f);
        GL11.glVertex2f(0.0f, top + 5.0f);
        GL11.glTexCoord2f(FULL_SCALE, 0.25f);
        GL11.glVertex2f(640.0f, top + 5.0f);
        GL11.glTexCoord2f(FULL_SCALE, 31.0f / 32.0f);
        GL11.glVertex2f(640.0f, 480.0f);
        GL11.glTexCoord2f(0.0f, 31.0f / 32.0f);
        GL11.glVertex2f(0.0f, 480.0f);
        GL11.glEnd();
        GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, ease);
        // The title is drawn at the dim level's opacity, and its suffix is shown during the first
        // 250 ms of every 500 ms, which makes it blink.
        FontRenderer.drawScaled(new StringBuilder(Localizer.get("")).append(logLines[0]).append(Clock.currentTimeMillis() % 500L < 250L ? Localizer.get("") : "").toString(), 5.0f, top + 3.0f, 0.25f);
        // Log lines start 14 pixels below the top at full dim and step 15 pixels, stopping once y
        // passes 474. With ease 0 only slot 1 is drawn, at y 464, before y becomes 475; with ease
        // 1 all ten fit.
        float y = top + ease * 14.0f;
        GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, FULL_SCALE);

        for (int i = 1; i < LOG_LINES; i++) {
            FontRenderer.drawScaled(logLines[i], 5.0f, y + 4.0f, 0.25f);
            y += 15.0f;

            if (y > 474.0f) {
                break;
            }
        }

        if (fadeAlpha > 0.0f) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL11.glColor4f(0.0f, 0.0f, 0.0f, fadeAlpha);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glVertex2f(0.0f, 0.0f);
            GL11.glVertex2f(640.0f, 0.0f);
            GL11.glVertex2f(640.0f, 480.0f);
            GL11.glVertex2f(0.0f, 480.0f);
            GL11.glEnd();
        }

        // The frame rate is the frame count scaled to a second: 250 frames in 2100 ms gives 119.
        // Advancing frameStartTime by exactly 2000 keeps the windows on a fixed grid instead of
        // restarting them at the current time.
        long temp = Clock.currentTimeMillis() - frameStartTime;
        frameCount++;
        GL11.glColor4f(FULL_SCALE, FULL_SCALE, FULL_SCALE, 0.75f);
        GL11.glEnable(GL11.GL_BLEND);
        if (Clock.logEnabled) FontRenderer.drawRightScaled(Integer.toString(lastFps), 640.0f - 4.0f, 0.0f, 0.5f);

        // every two seconds the frame rate is measured; after the first measurement
        // vsync is switched on or off depending on the display frequency
        if (temp > 2000L) {
            int frequency = Display.getDisplayMode().getFrequency();
            int temp2 = (int) (1000L * frameCount / temp);
            if (lastFps == -1) {
                // At 60 Hz, a first reading above 120 fps turns vsync on and one below 45 turns it
                // off.
                if (temp2 > frequency * 2) {
                    Clock.log(Localizer.get(""));
                    Display.setVSyncEnabled(true);
                }

                if (temp2 < frequency * 0.75) {
                    Clock.log(Localizer.get(""));
                    Display.setVSyncEnabled(false);
                }
            }

            lastFps = temp2;
            frameStartTime += 2000L;
            frameCount = 0L;
        }

        Display.update();
    }

    public boolean check(String arg0) {
        return false;
    }

    /**
     * Hides both layers and renders one frame, then scales the menu in over 500 ms while the black
     * cover fades out, ending with the menu at full size.
     */
    public static void playFadeOut() {
        innerScale = 0.0f;
        zoomScale = 0.0f;
        tick();
        menuScreen.start();
        long now = Clock.currentTimeMillis();
        long start = now;
        Sound.setMusicVolume(FULL_SCALE);
        Sound.reset();
        start = Clock.currentTimeMillis();

        while (now - start < 500.0f) {
            innerScale = FULL_SCALE / Clock.sineEaseIn((now - start) / 500.0f);
            fadeAlpha = FULL_SCALE - Clock.sineEaseIn((now - start) / 500.0f);
            tick();
            now = Clock.currentTimeMillis();
        }

        innerScale = FULL_SCALE;
        zoomScale = 0.0f;
        fadeAlpha = 0.0f;
        tick();
    }

    public static void setMenuStates(State[][] arg0) {
        menuScreen.setStates(Clock.deepCopy(arg0));
    }

    /**
     * Like drawLinkToCounter, but the field is the second end of the link and -1, -1 is the first.
     */
    public static void drawLinkFromField(int arg0, int arg1) {
        if (arg0 < 9) {
            board.drawLink(-1, -1, arg0 % 3, arg0 / 3, arg1);
        } else {
            Clock.log(Localizer.get(""));
        }
    }

    /**
     * Values 1..6 map to texture slots 3..8 and 8 maps to 12; anything else, including 0 and 7,
     * falls back to slot 9.
     */
    public static int cellTexture(int value) {
        switch (value) {
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 8:
                return 12;
        }

        return 9;
    }

    /**
     * Mirror of fadeOutDialog: returns if already fully shown, raises alpha over 250 ms, and
     * finishes at exactly 1.
     */
    private static void fadeInDialog(Task arg0) throws ConditionException {
        if (overlayAlpha == FULL_SCALE) {
            return;
        }

        long now = Clock.currentTimeMillis();
        long start = now;

        while (now - start < 250.0f) {
            overlayAlpha = Clock.sineEaseIn((now - start) / 250.0f);
            if (arg0 != null) {
                arg0.step();
            } else {
                tick();
            }

            now = Clock.currentTimeMillis();
        }

        overlayAlpha = FULL_SCALE;
    }

    public static void shiftField(float arg0) {
        board.shiftField(arg0);
    }

    public static double getDimLevel() {
        return dimLevel;
    }

    public static void setClock(Game arg0, long arg1) {
        board.setClock(arg0, arg1);
    }

    /**
     * Requires a prior init, or board and menu are null and this throws. Only non-zero handles are
     * packed into imageIds, which holds one entry per slot and so always has room. The flip limits
     * the delete to the names that were written.
     */
    public static void destroy() throws IllegalStateException {
        if (board == null) {
            throw new IllegalStateException();
        }

        if (menuScreen == null) {
            throw new IllegalStateException();
        }

        FontRenderer.onLoad();
        board.onIdle();
        menuScreen.stop();
        imageIds.clear();
        int[] temp = textureHandles;
        int length = temp.length;

        for (int i = 0; i < length; i++) {
            int i1 = temp[i];
            if (i1 != 0) {
                imageIds.put(i1);
            }
        }

        imageIds.flip();
        GL11.glDeleteTextures(imageIds);
    }

    public static void drawLink(int arg0, int arg1, int arg2) {
        // Both field indices must be below 9; otherwise the call is only logged and nothing is
        // drawn.
        if (arg0 >= 9 || arg1 >= 9) {
            Clock.log(Localizer.get(""));
            return;
        }

        board.drawLink(arg0 % 3, arg0 / 3, arg1 % 3, arg1 / 3, arg2);
    }

    public static void setFallingPiece(byte[][] arg0) {
        board.setFallingPiece(Clock.transpose(arg0));
    }

    /**
     * Blocks until Enter or Escape arrives for the temporary listener, rendering a frame on each
     * poll. It then plays sample 8, fades the dialog out and unregisters the listener.
     */
    public static void showDialog(String arg0) {
        openDialog(arg0);
        Textures temp = new Textures();
        Keyboard2.register(temp);

        int arg1;

        while (!Keyboard2.isEnterKey(arg1 = Keyboard2.pollKeyEvent(temp)) && !Keyboard2.isEscapeKey(
                arg1)) {
            tick();
        }

        Sound.playSample(8);
        closeDialog();
        Keyboard2.unregister(temp);
    }

    public static void pushMenuSlide(String[][] arg0, State[][] arg1, int arg2, int arg3, boolean arg4) {
        menuScreen.pushSlide(arg0, arg1, arg2, arg3, arg4);
    }

    /**
     * The first call starts the frame-rate window and yields a zero delta. Later deltas are capped
     * at one second, so a 1500 ms stall renders with 1.0.
     */
    public static void tick() {
        long now = Clock.currentTimeMillis();

        if (lastTickTime == 0L) {
            frameStartTime = now;
            lastTickTime = now;
            frameCount = 0L;
        }

        float dt = Math.min((now - lastTickTime) / 1000.0f, 1.0f);
        render(dt);
        lastTickTime = now;
        // Polling a copy lets an Updatable add or remove updatables during poll without a
        // ConcurrentModificationException from the list being iterated.
        LinkedList iterator = new LinkedList<>();

        iterator.addAll(updatables);

        for (Iterator arg0 = iterator.iterator(); arg0.hasNext(); ((Updatable) arg0.next()).poll()) {
        }
    }

    public static void setFlashCountdown(long arg0) {
        board.setFlashCountdown(arg0);
    }

    public static void setPiecePosition(float arg0, float arg1, int arg2, int arg3) {
        board.setPosition(arg0, arg1, arg2, arg3);
    }

    public static void setBoard(byte[][] arg0) {
        board.setBoard(Clock.transpose(arg0), true);
    }

    public static void setHighlight(int arg0, boolean arg1) {
        if (arg0 < 9) {
            board.setHighlight(arg0 % 3, arg0 / 3, arg1);
        } else {
            Clock.log(Localizer.get(""));
        }
    }

    /**
     * Reverse of fadeInOut: returns when the board is fully shown and the menu hidden, otherwise
     * shrinks the menu, then zooms the board in, lowering music volume across both halves and
     * stopping the master sound at the end.
     */
    public static void playTransition(Game arg0) {
        if (innerScale == 0.0f && zoomScale == FULL_SCALE) {
            return;
        }

        board.prepare();
        long now = Clock.currentTimeMillis();
        long start = now;
        zoomScale = 0.0f;

        while (now - start < 500.0f) {
            innerScale = FULL_SCALE / Clock.sineEaseIn(1.0f - (now - start) / 500.0f);
            tick();
            now = Clock.currentTimeMillis();
            Sound.setMusicVolume(1.0f - (now - start) / 1000.0f);
        }

        Sound.setDuckGain(FULL_SCALE);
        start = Clock.currentTimeMillis();
        innerScale = 0.0f;

        while (now - start < 500.0f) {
            zoomScale = FULL_SCALE / Clock.sineEaseIn((now - start) / 500.0f);
            tick();
            now = Clock.currentTimeMillis();
            Sound.setMusicVolume(0.5f - (now - start) / 1000.0f);
        }

        Sound.setMusicVolume(0.0f);
        Sound.stopMaster();
        innerScale = 0.0f;
        zoomScale = FULL_SCALE;
        fadeAlpha = 0.0f;
        tick();
    }

    /**
     * Returns early for a slot that already has a texture, so each slot is uploaded at most once.
     * A missing or unreadable asset prints the stack trace and ends the process with status 0.
     * After upload, the DevIL image for this slot is deleted through a one-element buffer.
     */
    public static void loadTexture(int arg0) {
        if (textureHandles[arg0] != 0) {
            return;
        }

        IL.ilBindImage(imageIds.get(arg0));

        try (InputStream entry = Clock.assets.openEntry(textKeys[arg0])) {
            IL.ilLoadFromStream(entry, 0);
        } catch (IOException temp) {
            temp.printStackTrace();
            System.exit(0);
        }

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureHandles[arg0]);

        // Slots flagged in textureLoaded get one level with linear minification; all others get
        // mipmaps with LINEAR_MIPMAP_NEAREST.
        if (textureLoaded[arg0]) {
            textureHandles[arg0] = ILUT.ilutGLBindTexImage();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        } else {
            textureHandles[arg0] = ILUT.ilutGLBindMipmaps();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_LINEAR_MIPMAP_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        }

        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        IntBuffer temp = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        temp.put(imageIds.get(arg0));
        temp.flip();
        IL.ilDeleteImages(temp);
    }

    public static void startLineClear(int[] arg0) {
        // Passes at most the first 30 row indices: 40 rows become the first 30, and fewer are
        // copied unchanged.
        int[] temp = new int[Math.min(arg0.length, 30)];

        for (int i = 0; i < temp.length; i++) {
            temp[i] = arg0[i];
        }

        board.startLineClear(temp);
    }

    public static void setPaused(boolean arg0) {
        board.setPaused(arg0);
    }

    public static void setBonusCountdown(long arg0) {
        board.setBonusCountdown(arg0);
    }

    /**
     * A ConditionException from the fade is logged and swallowed, so callers of this overload
     * never see it.
     */
    public static void openDialog(String arg0) {
        try {
            openDialog(arg0, null);
        } catch (ConditionException temp) {
            Clock.log(Localizer.get(""));
            Clock.logError(temp);
        }
    }
}
