/*
 * Plays an intro timed by sound channel 0. First, video frames read from RVDecoder are shown
 * cross-faded in the band from y 80 to 400, with a fading background image over their start. Then
 * a scrolling logo with two sprites runs until the sound reaches a fixed time. playIntro drains
 * key events before each costly setup step and on every frame, and escape or confirm unregisters
 * the scene, then either returns at once or sets a flag that ends both loops. Two texture names
 * are generated together, swapped as frames arrive, and deleted at the end along with the logo
 * texture.
 */
package unnamed;

import cx.ath.royalinc.RVid4.Decoder.RVDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.zip.DataFormatException;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * Serves as the key listener handle passed to Keyboard2 by playIntro; an instance holds no state.
 */
public class IntroScene
    implements InputListener
{

    public IntroScene()
    {
    }

    /**
     * Draws a black quad over the 640 by 80..400 band with alpha f under standard alpha blending,
     * e.g. 0.25 darkens it by a quarter; it unbinds the texture and leaves blending enabled, so
     * callers rebind what they draw next.
     */
    private static void drawBlackOverlay(float f)
    {
        GL11.glEnable(3042);
        GL11.glBlendFunc(770, 771);
        GL11.glBindTexture(3553, 0);
        GL11.glColor4f(0.0F, 0.0F, 0.0F, f);
        GL11.glBegin(7);
        GL11.glVertex2f(0.0F, 80F);
        GL11.glVertex2f(640F, 80F);
        GL11.glVertex2f(640F, 400F);
        GL11.glVertex2f(0.0F, 400F);
        GL11.glEnd();
    }

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean isReady(int delta)
	{
		return true;
	}

	@Override
	public boolean check(String choice)
	{
		return false;
	}

	@Override
	public int getTimeout()
	{
		return 0;
	}

    public static void playIntro()
        throws IOException, DataFormatException
    {
        // Every way out of playIntro, including the flag paths in both loops and the time limit,
        // unregisters this listener.
        IntroScene introscene = new IntroScene();
        Keyboard2.register(introscene);
        Keyboard2.getInstance().poll();
        int i;
        // any cancel or confirm key skips the intro
        while((i = Keyboard2.pollKeyEvent(introscene)) != -1) 
        {
            if(Keyboard2.isEscapeKey(i) || Keyboard2.isConfirmKey(i))
            {
                // Nothing has been created yet, so returning is enough here; the later early
                // returns must also delete the two video textures.
                Keyboard2.unregister(introscene);
                return;
            }
        }
        // flag records a skip requested inside a loop, so the current frame finishes and both
        // loops end before cleanup.
        boolean flag = false;
        RVDecoder rvdecoder = new RVDecoder(Strings.decode(""));
        GL11.glLoadIdentity();
        GL11.glScalef(0.25F, 0.25F, 1.0F);
        // Frames are uploaded as RGB unsigned bytes, so each needs width*height*3 bytes, e.g.
        // 320*240*3 = 230400; LWJGL takes direct buffers in native order.
        ByteBuffer bytebuffer = ByteBuffer.allocateDirect(rvdecoder.getWidth()*rvdecoder.getHeight()*3).order(ByteOrder.nativeOrder());
        // Eight bytes make an IntBuffer of two ints, so glGenTextures creates exactly two names, j
        // and k, and the same buffer is reused to delete them.
        IntBuffer intbuffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asIntBuffer();
        GL11.glGenTextures(intbuffer);
        int j = intbuffer.get(0);
        int k = intbuffer.get(1);
        // l is the whole frame position of the newest uploaded frame and i1 that of the one before
        // it; together they decide whether a cross-fade is drawn.
        int l = 0;
        int i1 = 0;
        byte abyte0[] = new byte[rvdecoder.getWidth() * rvdecoder.getHeight() * 3];
        // The first frame goes into both textures, so either can be drawn before any swap;
        // glTexImage2D also allocates the storage that glTexSubImage2D later overwrites at the
        // same width and height.
        rvdecoder.readFrame(abyte0);
        bytebuffer.put(abyte0);
        // rewind sets the position back to 0 after put so GL reads the frame from its start; every
        // new frame repeats this put and rewind pair.
        bytebuffer.rewind();
        GL11.glBindTexture(3553, k);
        GL11.glTexParameteri(3553, 10241, 9729);
        GL11.glTexParameteri(3553, 10240, 9729);
        GL11.glTexParameteri(3553, 10242, 10496);
        GL11.glTexParameteri(3553, 10243, 10496);
        GL11.glTexImage2D(3553, 0, 32849, rvdecoder.getWidth(), rvdecoder.getHeight(), 0, 6407, 5121, bytebuffer);
        GL11.glBindTexture(3553, j);
        GL11.glTexParameteri(3553, 10241, 9729);
        GL11.glTexParameteri(3553, 10240, 9729);
        GL11.glTexParameteri(3553, 10242, 10496);
        GL11.glTexParameteri(3553, 10243, 10496);
        GL11.glTexImage2D(3553, 0, 32849, rvdecoder.getWidth(), rvdecoder.getHeight(), 0, 6407, 5121, bytebuffer);
        Keyboard2.getInstance().poll();
        while((i = Keyboard2.pollKeyEvent(introscene)) != -1) 
        {
            if(Keyboard2.isEscapeKey(i) || Keyboard2.isConfirmKey(i))
            {
                Keyboard2.unregister(introscene);
                GL11.glDeleteTextures(intbuffer);
                return;
            }
        }
        // Clearing the color buffer before each of three swaps keeps the screen blank across
        // several buffer swaps before the first video frame.
        GL11.glClear(16384);
        Display.update();
        GL11.glClear(16384);
        Display.update();
        GL11.glClear(16384);
        Display.update();
        GL11.glLoadIdentity();
        // Clamp to edge matters because the background is drawn with coordinates from -1 to 2 and
        // -0.25 to 1.25, so positions outside 0..1 repeat the border texels instead of tiling.
        Textures.loadTexture(TEXTURE_BACKGROUND);
        GL11.glBindTexture(3553, Textures.textureHandles[TEXTURE_BACKGROUND]);
        GL11.glTexParameteri(3553, 10241, 9729);
        GL11.glTexParameteri(3553, 10242, 33071);
        GL11.glTexParameteri(3553, 10243, 33071);
        Keyboard2.getInstance().poll();
        while((i = Keyboard2.pollKeyEvent(introscene)) != -1) 
        {
            if(Keyboard2.isEscapeKey(i) || Keyboard2.isConfirmKey(i))
            {
                Keyboard2.unregister(introscene);
                GL11.glDeleteTextures(intbuffer);
                return;
            }
        }
        // Sound time on channel 0 picks the video frame and every fade below, so the picture
        // follows the audio even when frames are slow.
        Sound.setRate(0, 1.0F);
        Sound.start(0);
        Display.setVSyncEnabled(false);
        // video phase: frame position follows the clock, consecutive frames are cross-faded
        float f;
        // f is the frame position at 20 frames per 1000 time units after START_DELAY: sound time
        // 8000 gives (8000-3000)*20/1000 = 100.0, and the loop ends once f reaches 449, i.e. at
        // sound time 25450, or after a skip.
        for(; !flag && !((f = (Sound.getTime(0)-START_DELAY)*20L/1000F) >= 449F);)
        {
            Keyboard2.getInstance().poll();
            while((i = Keyboard2.pollKeyEvent(introscene)) != -1) 
            {
                if(Keyboard2.isEscapeKey(i) || Keyboard2.isConfirmKey(i))
                {
                    Keyboard2.unregister(introscene);
                    flag = true;
                }
            }
            // f is zero or negative before START_DELAY, so only the background overlay is drawn
            // then.
            if(f > 0.0F)
            {
                // A frame is decoded only when the decoder is behind the whole part of f, so a
                // fast loop redraws the same two textures with only the blend alpha changing.
                if(rvdecoder.getFrameNumber() < (int)f)
                {
                    if(rvdecoder.getFrameNumber() - (int)(f - 1.0F) < 4)
                    {
                        // The decoder advances without uploading until getFrameNumber reaches
                        // (int)(f-1), e.g. 13 for f = 14.6, and then one frame is read, so a slow
                        // loop jumps ahead instead of falling behind.
                        for(; rvdecoder.getFrameNumber() < (int)(f-1.0F);)
                            rvdecoder.skipFrame();

                    }
                    rvdecoder.readFrame(abyte0);
                    bytebuffer.put(abyte0);
                    bytebuffer.rewind();
                    // After the swap, j names the texture with the older frame, which is
                    // overwritten with the new one, and k keeps the previous newest frame; i1 and
                    // l shift the same way.
                    int j1 = j;
                    j = k;
                    k = j1;
                    i1 = l;
                    l = (int)f;
                    GL11.glBindTexture(3553, j);
                    GL11.glTexSubImage2D(3553, 0, 0, 0, rvdecoder.getWidth(), rvdecoder.getHeight(), 6407, 5121, bytebuffer);
                }
                // The previous frame in k is drawn opaque with blending off, replacing whatever
                // the band held.
                GL11.glDisable(3042);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                GL11.glBindTexture(3553, k);
                GL11.glBegin(7);
                GL11.glTexCoord2f(0.0F, 0.0F);
                GL11.glVertex2f(0.0F, 80F);
                GL11.glTexCoord2f(1.0F, 0.0F);
                GL11.glVertex2f(640F, 80F);
                GL11.glTexCoord2f(1.0F, 1.0F);
                GL11.glVertex2f(640F, 400F);
                GL11.glTexCoord2f(0.0F, 1.0F);
                GL11.glVertex2f(0.0F, 400F);
                GL11.glEnd();
                // Only consecutive frames are cross-faded: the new frame in j goes on top with
                // alpha equal to the fraction of f, so f = 14.6 shows 60 percent of frame 14 over
                // frame 13; after a jump only k is shown.
                if(i1 + 1 == l)
                {
                    GL11.glEnable(3042);
                    GL11.glColor4f(1.0F, 1.0F, 1.0F, f-(int)f);
                    GL11.glBindTexture(3553, j);
                    GL11.glBegin(7);
                    GL11.glTexCoord2f(0.0F, 0.0F);
                    GL11.glVertex2f(0.0F, 80F);
                    GL11.glTexCoord2f(1.0F, 0.0F);
                    GL11.glVertex2f(640F, 80F);
                    GL11.glTexCoord2f(1.0F, 1.0F);
                    GL11.glVertex2f(640F, 400F);
                    GL11.glTexCoord2f(0.0F, 1.0F);
                    GL11.glVertex2f(0.0F, 400F);
                    GL11.glEnd();
                }
            }
            long l1;
            // Until sound time 5000 the background covers the video: opaque before START_DELAY,
            // then alpha 1-(t-3000)/2000, e.g. 0.5 at t = 4000. Its coordinates span three widths
            // and 1.5 heights, so the image fills the middle third across and two thirds of the
            // band height.
            if((l1 = Sound.getTime(0)) < SHOW_THRESHOLD)
            {
                GL11.glEnable(3042);
                
                if(l1 < START_DELAY)
                    GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                else
                    GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F - (float)(l1-START_DELAY)/(float)FADE_LENGTH);
                
            	GL11.glBindTexture(3553, Textures.textureHandles[TEXTURE_BACKGROUND]);
                GL11.glBegin(7);
                GL11.glTexCoord2f(-1.0F, -0.25F);
                GL11.glVertex2f(0.0F, 80F);
                GL11.glTexCoord2f(2.0F, -0.25F);
                GL11.glVertex2f(640F, 80F);
                GL11.glTexCoord2f(2.0F, 1.25F);
                GL11.glVertex2f(640F, 400F);
                GL11.glTexCoord2f(-1.0F, 1.25F);
                GL11.glVertex2f(0.0F, 400F);
                GL11.glEnd();
            }
            
            long l2;
            // l2 = t - 23500, so the black quad's alpha is 0.5 at t = 24500 and 0.975 at 25450,
            // where the loop ends.
            if((l2 = Sound.getTime(0)-START_DELAY-22500L+FADE_LENGTH) > 0)
            {
                GL11.glBindTexture(3553, 0);
                GL11.glColor4f(0.0F, 0.0F, 0.0F, (float)l2/(float)FADE_LENGTH);
                GL11.glBegin(7);
                GL11.glVertex2f(0.0F, 80F);
                GL11.glVertex2f(640F, 80F);
                GL11.glVertex2f(640F, 400F);
                GL11.glVertex2f(0.0F, 400F);
                GL11.glEnd();
            }
            Display.update();
        }

        GL11.glClear(16384);
        Display.update();
        
        Sprite csprite1 = new Sprite(200.0F, 0.0F, 1.0F, 0.0F, 150F, 53, 32, 0L, false);
        Sprite csprite2 = new Sprite(500F, 640-160.0F, 1.0F, 0.0F, 150F, 53, 32, 123981723L, false);
        Textures.loadTexture(TEXTURE_LOGO);
        int i2 = Textures.textureHandles[TEXTURE_LOGO];
        // l3 is the phase start and l4 the previous frame time, both from Clock.now; the sound
        // time, not these, decides when the phase ends.
        long l3 = Clock.now();
        long l4 = l3;
        Display.setVSyncEnabled(true);
        // scrolling background phase, runs until the clock passes 252 s or a key skips it
        while(!flag) 
        {
            Keyboard2.getInstance().poll();
            while((i = Keyboard2.pollKeyEvent(introscene)) != -1) 
            {
                if(Keyboard2.isEscapeKey(i) || Keyboard2.isConfirmKey(i))
                {
                    Keyboard2.unregister(introscene);
                    flag = true;
                }
            }
            long l5 = Clock.now();
            // f1 is the time since the last frame in seconds, e.g. 16 ms gives 0.016, which each
            // sprite's render receives; l6 is the time since the phase began.
            float f1 = (float)(l5 - l4) / 1000F;
            l4 = l5;
            long l6 = l5 - l3;
            // f5 follows a cosine between 0 and 0.76: it is 0 at the start and 0.76 once l6/32000
            // reaches pi, about 100.5 s in, so with the 0.24 window the texture rows stay inside
            // 0..1. f2 runs the same curve 0.1 radians ahead.
            float f5 = 0.76F-(float)(Math.cos((double)l6 / 32000D)*0.38F+0.38F);
            float f2 = 0.76F-(float)(Math.cos((double)l6 / 32000D + 0.10000000000000001D)*0.38F+0.38F);
            GL11.glLoadIdentity();
            GL11.glDisable(3042);
            GL11.glBindTexture(3553, i2);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glBegin(7);
            GL11.glTexCoord2f(0.0F, f5);
            GL11.glVertex2f(0.0F, 80F);
            GL11.glTexCoord2f(1.0F, f5);
            GL11.glVertex2f(640F, 80F);
            GL11.glTexCoord2f(1.0F, f5+0.24F);
            GL11.glVertex2f(640F, 400F);
            GL11.glTexCoord2f(0.0F, f5+0.24F);
            GL11.glVertex2f(0.0F, 400F);
            GL11.glEnd();
            // A sprite aimed at y = 240 + f2*1350 lands on screen at 240 + (f2 - f5)*1350, which
            // is up to about 51 pixels off the centre line while the scroll is fastest.
            GL11.glTranslatef(0.0F, -f5*1350F, 0.0F);
            csprite1.setTarget(200F, 240F+f2*1350F);
            csprite2.setTarget(640F - 200F, 240F+f2*1350F);
            GL11.glEnable(3042);
            // Sprites blend additively with texture handle 1, so overlapping sprites brighten each
            // other.
            GL11.glBlendFunc(770, 1);
            GL11.glBindTexture(3553, Textures.textureHandles[1]);
            csprite1.render(f1);
            csprite2.render(f1);
            // With the identity reloaded, the black bars stay fixed over y 0 to 80 and 400 to 480,
            // hiding whatever the translated sprites drew outside the band.
            GL11.glLoadIdentity();
            GL11.glDisable(3042);
            GL11.glBindTexture(3553, 0);
            GL11.glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
            GL11.glBegin(7);
            GL11.glVertex2f(0.0F, 0.0F);
            GL11.glVertex2f(640F, 0.0F);
            GL11.glVertex2f(640F, 80F);
            GL11.glVertex2f(0.0F, 80F);
            GL11.glVertex2f(0.0F, 400F);
            GL11.glVertex2f(640F, 400F);
            GL11.glVertex2f(640F, 480F);
            GL11.glVertex2f(0.0F, 480F);
            GL11.glEnd();
            float f6 = Sound.getTime(0);
            // Fade in from black over the phase's first FADE_DURATION: l6 = 1000 gives alpha 0.75.
            if(l6 < FADE_DURATION)
                drawBlackOverlay(1.0F - (float)l6 / (float)FADE_DURATION);
            // The end test runs before the fade-out overlay and before Display.update, so the
            // frame that passes 252000 is never shown.
            if(f6 > 252000F)
            {
                Keyboard2.unregister(introscene);
                break;
            }
            // From 244000 the black overlay thickens over FADE_WINDOW, e.g. alpha 0.5 at 248000.
            if(f6 > 244000F)
                drawBlackOverlay(1.0F - (252000F - f6) / FADE_WINDOW);
            Display.update();
        }
        // clear resets position and limit, put adds the names, and flip sets the limit to their
        // count, so glDeleteTextures deletes only those.
        intbuffer.clear();
        intbuffer.rewind();
        intbuffer.put(i2);
        intbuffer.flip();
        GL11.glDeleteTextures(intbuffer);
        // The sound is stopped only on this path; every early return happens before it starts.
        Sound.stop(0);
        Display.setVSyncEnabled(false);
        intbuffer.clear();
        intbuffer.rewind();
        intbuffer.put(k);
        intbuffer.put(j);
        intbuffer.flip();
        GL11.glDeleteTextures(intbuffer);
    }

    private static final int FADE_WINDOW = 8000;
    /**
     * Used both for the background fade after START_DELAY and for the closing black fade of the
     * video.
     */
    private static final int FADE_LENGTH = 2000;
    private static final int TEXTURE_BACKGROUND = 10;
    public static final int TEXTURE_LOGO = 55;
    /**
     * Sound time at which video frame 0 is due and the background starts to fade.
     */
    private static final int START_DELAY = 3000;
    private static final int FADE_DURATION = 4000;
    private static final int SCROLL_LIMIT = 450;
    /**
     * Sound time after which the background is no longer drawn over the video.
     */
    private static final int SHOW_THRESHOLD = 5000;
    private static final int END_TIME_BASE = 252;
    private static final int SCROLL_SPEED = 20;
    private static final int DONE_FLAG = 0;
}
