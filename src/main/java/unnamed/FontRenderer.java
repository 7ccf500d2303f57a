package unnamed;

import org.lwjgl.opengl.GL11;

public class FontRenderer {
	// Class for font rendering using LWJGL

	// Colors
	public static final char BLACK = '\0';
	public static final char RED = '\1';
	public static final char GREEN = '\2';
	public static final char YELLOW = '\3';
	public static final char BLUE = '\4';
	public static final char MAGENTA = '\5';
	public static final char CYAN = '\6';
	public static final char WHITE = '\7';
	public static final char PULSE = '\b';
	public static final char ORANGE = '\n';

	// Other control codes
	public static final char TAB = '\t';
	public static final char VERTICAL_TAB = '\u000b';
	public static final char FORM_FEED = '\f';
	public static final char SHIFT_OUT = '\u000e';
	public static final char SHIFT_IN = '\u000f';

	// Constants
    private static final int GLYPH_PIXELS = 64; // glyph cell size in pixels
    private static final int GLYPH_SIZE = 64; // drawn glyph quad size
    private static final int[] GLYPH_WIDTHS = new int[]{39,39,39,39,39,39,39,39,39,168,0,39,39,0,39,39,39,39,39,39,39,39,39,39,39,39,39,39,39,39,39,39,16,14,19,33,28,36,30,10,16,16,15,28,9,15,10,21,28,20,26,28,26,28,28,20,28,28,11,11,28,28,28,27,40,26,29,29,29,22,21,29,29,15,17,28,20,37,28,28,26,28,28,27,24,28,26,42,24,25,21,15,21,15,25,29,17,26,27,26,27,27,15,27,27,14,14,25,14,40,27,27,27,27,19,24,16,27,23,35,23,23,18,19,14,19,27,39,28,39,9,23,18,29,28,28,17,53,27,10,36,39,21,39,39,9,9,18,18,18,26,52,17,41,24,10,40,39,18,25,9,14,27,28,29,25,14,25,17,41,17,19,28,15,41,29,18,28,17,17,17,25,30,17,17,13,17,19,32,34,36,27,26,26,26,26,26,26,37,29,22,22,22,22,15,15,15,15,29,28,28,28,28,28,28,28,28,28,28,28,28,25,26,29,26,26,26,26,26,26,39,26,27,27,27,27,14,14,14,14,27,27,27,27,27,27,27,28,27,27,27,27,27,23,27,23};
    
    // Character sheet texture ID
    private static int textureId;
    
    // Functions

    public static void drawRightScaled(String str, float x, float y, float scale) {
    	// Scaled draw
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 0.0f); // Scale
        FontRenderer.drawRightAligned(str, x / scale, y / scale);
        GL11.glPopMatrix();
    }

    public static void setTextureId(int id) {
        // Set texture ID
        textureId = id;
    }

    public static void onUnload() { }

    public static void onLoad() { }

    public static float getWidth(String str) {
        // Get width of string
    	int length = 0;
        for (int i = 0; i < str.length(); ++i) { // For each character
            char c = str.charAt(i); // Get character
            if (c <= 8 || c >= 255) continue; // Skip control characters
            length += GLYPH_WIDTHS[c]; // Add width
        }
        return length; // Return width
    }

    public static void drawScaled(String str, float x, float y, float scale) {
    	// Scaled draw
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 0.0f); // Scale
        FontRenderer.drawText(str, x / scale, y / scale);
        GL11.glPopMatrix();
    }

    public static void drawCenteredScaled(String str, float x, float y, float scale) {
    	// Scaled draw
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 0.0f); // Scale
        FontRenderer.drawCentered(str, x / scale, y / scale);
        GL11.glPopMatrix();
    }

    public static void drawCentered(String str, float x, float y) {
        // Draw centered
    	FontRenderer.drawText(str, x - FontRenderer.getWidth(str) / 2, y);
    }

    public static void drawRightAligned(String str, float x, float y) {
        // Draw right aligned
    	FontRenderer.drawText(str, x - FontRenderer.getWidth(str) - 10.666667f, y);
    }

    public static float getLineHeight() {
        // Get line height
        return 32.0f;
    }

    public static void drawText(String str, float x, float y) {
    	// Draw text
        float pulse = Clock.getAlpha(); // Alpha
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId); // Bind texture
        GL11.glBegin(GL11.GL_QUADS); // Begin
        for (int i = 0; i < str.length(); ++i) { // For each character
            char c = str.charAt(i); // Get character
            if (c > 8 && c < 255 && c != '\n') { // Regular
                x -= (GLYPH_SIZE - GLYPH_WIDTHS[c]) / 2.0f;
                GL11.glTexCoord2f(c % 16 * 0.0625f, c / 16 * 0.0625f); // u1, v1
                GL11.glVertex2f(x, y); // Top-left
                GL11.glTexCoord2f(c % 16 * 0.0625f + 0.0625f, c / 16 * 0.0625f); // u2, v1
                GL11.glVertex2f(x + GLYPH_SIZE, y); // Top-right
                GL11.glTexCoord2f(c % 16 * 0.0625f + 0.0625f, c / 16 * 0.0625f + 0.0625f); // u2, v2
                GL11.glVertex2f(x + GLYPH_SIZE, y + GLYPH_SIZE); // Bottom-right
                GL11.glTexCoord2f(c % 16 * 0.0625f, c / 16 * 0.0625f + 0.0625f); // u1, v2
                GL11.glVertex2f(x, y + GLYPH_SIZE); // Bottom-left
                x += GLYPH_WIDTHS[c] + (GLYPH_SIZE - GLYPH_WIDTHS[c]) / 2.0f; // Offset
            } else { // Color codes
                if (c == BLACK) {
                    GL11.glColor4f(0.0f, 0.0f, 0.0f, pulse);
                } else if (c == RED) {
                    GL11.glColor4f(1.0f, 0.0f, 0.0f, pulse);
                } else if (c == GREEN) {
                    GL11.glColor4f(0.0f, 1.0f, 0.0f, pulse);
                } else if (c == YELLOW) {
                    GL11.glColor4f(1.0f, 1.0f, 0.0f, pulse);
                } else if (c == BLUE) {
                    GL11.glColor4f(0.0f, 0.0f, 1.0f, pulse);
                } else if (c == MAGENTA) {
                    GL11.glColor4f(1.0f, 0.0f, 1.0f, pulse);
                } else if (c == CYAN) {
                    GL11.glColor4f(0.0f, 1.0f, 1.0f, pulse);
                } else if (c == WHITE) {
                    GL11.glColor4f(1.0f, 1.0f, 1.0f, pulse);
                } else if (c == PULSE) {
                    GL11.glColor4f(1.0f, 1.0f, 0.3f - (float) Math.sin(Clock.getTime() / 100.0) * 0.3f, pulse);
                } else if (c == ORANGE) {
                    GL11.glColor4f(1.0f, 0.75f, 0.25f, pulse);
                }
            }
        }
        GL11.glEnd(); // End
    }
}
