/*
 * Draws a 640-by-480 menu screen with OpenGL immediate mode: an opaque backdrop, seven spinning
 * four-cell shapes that drift diagonally and shed particles, one or two MenuLayout pages of
 * labels, and a credits line that changes every CYCLE_MS. render is the per-frame entry point.
 * pushSlide and shiftSlide instead block for TRANSITION_MS, calling Textures.tick while they
 * change the offsets, positions and alphas that drawSlide reads from the shared slides array. Slot
 * 4 of a layout's five slots is a spare that shiftSlide fills with the incoming row. The
 * constructor, init and start must all run before render, because they create the clouds, the
 * particle system and the credit clock.
 */
package unnamed;

import ch.valderel.ib03.Cultris.Menu2.State;

import org.lwjgl.opengl.GL11;

public class MenuScreen {
	/**
	 * Sets drawSlide's easing threshold of 1/4/2 = 0.125. Steps larger than that snap the progress
	 * bar, and smaller steps blend it by the fraction 8*dt.
	 */
	private static final int SLIDE_COUNT_HINT = 4;
	/**
	 * SLIDE_WIDTH/20 gives the 20 px inset of the page frame, and SLIDE_WIDTH+220 = 620 px is how
	 * far pushSlide moves a page.
	 */
	private static final float SLIDE_WIDTH = 400f;
	private static final int BACKGROUND_TEXTURE = 11;
	private static final int OVERLAY_TEXTURE = 15;
	private static final int FRAME_TEXTURE = 17;
	private static final int FOOTER_TEXTURE = 18;
	private static final int OVERLAY_LAYERS = 2;
	/**
	 * Sizes every cloud array and bounds both cloud loops in render.
	 */
	private static final int TRIANGLE_COUNT = 7;
	/**
	 * Used twice: as the blink period of the input cursor and as the length of each credit's
	 * closing drop.
	 */
	private static final int SHORT_MS = 500;
	private static final int TRANSITION_MS = 400;
	/**
	 * Length of the credit line's slide-in at the start of each CYCLE_MS period.
	 */
	private static final int HOLD_MS = 2000;
	/**
	 * Each credit stays this long, so the whole list repeats every CYCLE_MS times credits.length
	 * ms.
	 */
	private static final int CYCLE_MS = 7000;
	/**
	 * A column step of 50*scale gives 17.5 px at this scale and 25 px at LARGE_TEXT_SCALE.
	 */
	private static final float SMALL_TEXT_SCALE = 0.35f;
	private static final float LARGE_TEXT_SCALE = 0.5f;
	/**
	 * render emits one debris burst for each whole PARTICLE_STEP of accumulated deltaTime.
	 */
	private static final float PARTICLE_STEP = 0.01f;
	/**
	 * Origin of each shape in screen pixels. Values above the respawn limits make render
	 * reposition the shape.
	 */
	private float[] cloudX;
	private float[] cloudY;
	/**
	 * Indexed [shape][x][y]: each shape is 4 cells wide and 2 tall.
	 */
	private boolean[][][] cloudShape;
	private float[] cloudRotation;
	private ParticleSystem particles;
	/**
	 * deltaTime left over below PARTICLE_STEP, carried into the next frame so the emission rate
	 * stays fixed.
	 */
	private float particleTimer;
	private long startTime;
	/**
	 * Normally holds one layout. It holds two only during pushSlide, with the outgoing layout
	 * first.
	 */
	private MenuLayout[] slides;
	
	/**
	 * Entry 0 keeps its place through the constructor's shuffle, so it is the first credit shown
	 * after start.
	 */
	private String[] credits = {
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get(""),
		Strings.get("")
	};
	
	/**
	 * Changes only the current layout's scale. A later pushSlide picks the new layout's scale from
	 * its own flag.
	 */
	public void setLargeText(boolean largerText) {
		slides[0].scale = largerText ? LARGE_TEXT_SCALE : SMALL_TEXT_SCALE;
	}
	
	/**
	 * Each slot index line supplies the x position positions[line], and col supplies y as 170 +
	 * col*50*scale. labels[line][col] is therefore the col-th entry of the line-th slot. The
	 * states array must be as wide as labels[0].
	 */
	private void drawSlide(float dt, MenuLayout menuLayout) {
		// A step above 0.125 jumps straight to the index/count slice.
		if (dt > 1f / SLIDE_COUNT_HINT / 2f) {
			menuLayout.start = (float) menuLayout.index / menuLayout.count;
			menuLayout.end = (float) (menuLayout.index + 1) / menuLayout.count;
		} else {
			// Equals start*(1-8dt) + 8dt*target. With dt 0.05, old start 0.2 and target 0.4:
			// 0.2*0.6 + 0.4*0.4 = 0.28.
			menuLayout.start = menuLayout.start * SLIDE_COUNT_HINT * 2 * (1f / SLIDE_COUNT_HINT / 2f - dt) + dt * ((float) menuLayout.index / menuLayout.count) * SLIDE_COUNT_HINT * 2;
			menuLayout.end = menuLayout.end * SLIDE_COUNT_HINT * 2 * (1f / SLIDE_COUNT_HINT / 2f - dt) + dt * ((float) (menuLayout.index + 1) / menuLayout.count) * SLIDE_COUNT_HINT * 2;
		}
		
		// Clears the previous label's colour and alpha so the page quads are drawn untinted.
		GL11.glColor4f(1, 1, 1, 1);
		
		// Only layouts with more than one page get the frame and progress bar. Both textures are
		// loaded here on every such draw.
		if (menuLayout.count > 1) {
			Textures.loadTexture(FRAME_TEXTURE);
			Textures.loadTexture(FOOTER_TEXTURE);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[FRAME_TEXTURE]);
			
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(menuLayout.offset + 0 + SLIDE_WIDTH / 20, 640 / 5);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(menuLayout.offset + 640 - SLIDE_WIDTH / 20, 640 / 5);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(menuLayout.offset + 640 - SLIDE_WIDTH / 20, 464);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(menuLayout.offset + 0 + SLIDE_WIDTH / 20, 464);
			GL11.glEnd();
			
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[FOOTER_TEXTURE]);
			GL11.glBegin(GL11.GL_QUADS);
			// Maps progress 0..1 onto y 189..382. For example, start 0.4 and end 0.6 give a bar
			// from 266.2 to 304.8.
			float yStart = 189 + menuLayout.start * 193;
			float yEnd = 189 + menuLayout.end * 193;
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(menuLayout.offset + (640 - 170), yStart);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(menuLayout.offset + (640 - 20), yStart);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(menuLayout.offset + (640 - 20), yEnd);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(menuLayout.offset + (640 - 170), yEnd);
			GL11.glEnd();
		} else {
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[OVERLAY_TEXTURE]);
			
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(menuLayout.offset + 0 + SLIDE_WIDTH / 20, 640 / 5);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(menuLayout.offset + 640 - SLIDE_WIDTH / 20, 640 / 5);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(menuLayout.offset + 640 - SLIDE_WIDTH / 20, 464);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(menuLayout.offset + 0 + SLIDE_WIDTH / 20, 464);
			GL11.glEnd();
		}
		
		for (int col = 0; col < menuLayout.labels[0].length; col++) {
			for (int line = 0; line < 5; line++) {
				// Written as a negation so that NaN alphas are skipped as well as zero and
				// negative ones.
				if (!(menuLayout.alphas[line] > 0)) {
					continue;
				}
				// The state picks the colour, the alignment and any effect. A state not listed
				// here draws nothing.
				switch (menuLayout.states[line][col]) {
				case NORMAL:
				case LABEL:
				case IDLE: case LABEL_NEXT: case VALUE: case VALUE_NEXT: case ENTRY:
					GL11.glColor4f(1, 1, 1, menuLayout.alphas[line]);
					FontRenderer.drawScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case SELECTED:
				case ACTION: case FOCUSED: case LABEL_EDGE:
					// Blue swings between 0 and 0.6 on sin(t/100), so the text pulses between
					// yellow and pale yellow.
					GL11.glColor4f(1, 1, 0.3f - (float) Math.sin(Clock.currentTimeMillis() / 100.0) * 0.3f, menuLayout.alphas[line]);
					// A marker string from Strings is drawn right-aligned just left of the label
					// and bounces up to 10*scale px leftward on |sin(t/200)|.
					FontRenderer.drawRightScaled(Strings.get(""), menuLayout.offset + menuLayout.positions[line] - 10 * menuLayout.scale * (float) Math.abs(Math.sin(Clock.currentTimeMillis() / 200.0)), 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					FontRenderer.drawScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case NORMAL_RIGHT:
				case LABEL_RIGHT:
					GL11.glColor4f(1, 1, 1, menuLayout.alphas[line]);
					FontRenderer.drawRightScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case FLASHING_RIGHT:
					// Blue follows sin*0.5+0.5 over the full 0..1 range, a wider swing than the
					// pulsing states.
					GL11.glColor4f(1, 1, (float) Math.sin(Clock.currentTimeMillis() / 100f) * 0.5f + 0.5f, menuLayout.alphas[line]);
					FontRenderer.drawRightScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case HIGHLIGHT:
					GL11.glColor4f(1, 1, 0, menuLayout.alphas[line]);
					FontRenderer.drawScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case HIGHLIGHT_RIGHT:
					GL11.glColor4f(1, 1, 0, menuLayout.alphas[line]);
					FontRenderer.drawRightScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case INFO:
				case TITLE: case HEADER: case OPTION: case FOOTER: case NOTE:
					GL11.glColor4f(0, 1, 1, menuLayout.alphas[line]);
					FontRenderer.drawScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case INFO_RIGHT:
					GL11.glColor4f(0, 1, 1, menuLayout.alphas[line]);
					FontRenderer.drawRightScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case PULSING:
				case VALUE_SELECTED: case VALUE_EDGE: case CHOICE:
					GL11.glColor4f(1, 1, 0.3f - (float) Math.sin(Clock.currentTimeMillis() / 100.0) * 0.3f, menuLayout.alphas[line]);
					FontRenderer.drawScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case PULSING_RIGHT:
					GL11.glColor4f(1, 1, 0.3f - (float) Math.sin(Clock.currentTimeMillis() / 100.0) * 0.3f, menuLayout.alphas[line]);
					FontRenderer.drawRightScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case NORMAL_CENTER:
					GL11.glColor4f(1, 1, 1, menuLayout.alphas[line]);
					FontRenderer.drawCenteredScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case PULSING_CENTER:
					GL11.glColor4f(1, 1, 0.3f - (float) Math.sin(Clock.currentTimeMillis() / 100.0) * 0.3f, menuLayout.alphas[line]);
					FontRenderer.drawCenteredScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case INPUT:
				case EDITING:
					GL11.glColor4f(1, 1, 0, menuLayout.alphas[line]);
					// Appends a cursor string from Strings during the second half of every
					// SHORT_MS period, when t%500 exceeds 250.
					FontRenderer.drawScaled(menuLayout.labels[line][col] + (Clock.currentTimeMillis() % SHORT_MS > SHORT_MS / 2 ? Strings.get("") : ""), menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case WARNING:
				case BINDING:
					// Green runs from 0 to 1 while blue stays 0, so the text alternates between
					// red and yellow.
					GL11.glColor4f(1, 0.5f - (float) Math.sin(Clock.currentTimeMillis() / 200.0) * 0.5f, 0, menuLayout.alphas[line]);
					FontRenderer.drawScaled(menuLayout.labels[line][col], menuLayout.offset + menuLayout.positions[line], 170 + col * 50 * menuLayout.scale, menuLayout.scale);
					break;
				case PIECES:
					// each piece is encoded as a type letter followed by a rotation digit
					float startX = menuLayout.offset + menuLayout.positions[line];
					// Labels in this state need an even length, with letters a to g and rotation
					// digits. Each pair draws one piece and its grid, moving left to right.
					for (int pos = 0; pos < menuLayout.labels[line][col].length(); pos += 2) {
						Piece piece = null;
						
						switch (menuLayout.labels[line][col].charAt(pos + 0)) {
						case 'a':
							piece = new IPiece();
							// Raising speed moves 'a' pieces one cell further right through
							// shiftX.
							piece.speed += 1;
							break;
						case 'b':
							piece = new JPiece();
							break;
						case 'c':
							piece = new LPiece();
							break;
						case 'd':
							piece = new SPiece();
							break;
						case 'e':
							piece = new OPiece();
							break;
						case 'f':
							piece = new TPiece();
							break;
						case 'g':
							piece = new ZPiece();
							break;
						}
						
						// Uses fall-through: '3' gives three rotate calls, '2' two and '1' one.
						// Any other digit leaves the piece unrotated.
						switch (menuLayout.labels[line][col].charAt(pos + 1)) {
						case '3':
							piece.rotate();
						case '2':
							piece.rotate();
						case '1':
							piece.rotate();
							break;
						}
						
						GL11.glColor4f(1, 1, 1, menuLayout.alphas[line]);
						// Cell size is 64*scale/5: 4.48 px at scale 0.35 and 6.4 px at scale 0.5.
						float offX = 64f * menuLayout.scale / 5f;
						float offY = 64f * menuLayout.scale / 5f;
						// Only the filled cells are offset by these shifts. The outline grid stays
						// at startX.
						float shiftX = (piece.speed - 4) * offX;
						float shiftY = (piece.delay + 2) * offY;
						
						// The grid is square, with the larger shape dimension as its side. It is
						// centred on y = label y + 32*scale. A 2x3 shape, for example, gets a 3x3
						// grid starting 1.5 cells above that centre.
						int maxDelay = Math.max(piece.shape.length, piece.shape[0].length);
						
						for (int cellY = 0; cellY < maxDelay; cellY++) {
							for (int cellX = 0; cellX < maxDelay; cellX++) {
								float yClip = 170 + col * 50 * menuLayout.scale + 32 * menuLayout.scale - maxDelay * offY * 0.5f + offY * cellY;
								if (cellY < piece.shape.length && cellX < piece.shape[cellY].length && piece.shape[cellY][cellX] != 0) {
									GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[Textures.cellTexture(piece.shape[cellY][cellX])]);
									GL11.glBegin(GL11.GL_QUADS);
									GL11.glTexCoord2f(0, 0);
									GL11.glVertex2f(startX + offX * cellX + shiftX, yClip + shiftY);
									GL11.glTexCoord2f(1, 0);
									GL11.glVertex2f(startX + offX * cellX + offX + shiftX, yClip + shiftY);
									GL11.glTexCoord2f(1, 1);
									GL11.glVertex2f(startX + offX * cellX + offX + shiftX, yClip + offY + shiftY);
									GL11.glTexCoord2f(0, 1);
									GL11.glVertex2f(startX + offX * cellX + shiftX, yClip + offY + shiftY);
									GL11.glEnd();
								}
								
								// Unbinds the texture so each grid cell's outline is drawn as
								// plain lines, whether the cell is filled or not.
								GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
								GL11.glLineWidth(1);
								GL11.glBegin(GL11.GL_LINES);
								GL11.glVertex2f(startX + offX * cellX, yClip);
								GL11.glVertex2f(startX + offX * cellX + offX, yClip);
								GL11.glVertex2f(startX + offX * cellX + offX, yClip);
								GL11.glVertex2f(startX + offX * cellX + offX, yClip + offY);
								GL11.glVertex2f(startX + offX * cellX + offX, yClip + offY);
								GL11.glVertex2f(startX + offX * cellX, yClip + offY);
								GL11.glVertex2f(startX + offX * cellX, yClip + offY);
								GL11.glVertex2f(startX + offX * cellX, yClip);
								GL11.glEnd();
							}
						}
						// Advances by the shape's width plus one empty cell. A width of 3 at scale
						// 0.5 moves 4*6.4 = 25.6 px.
						startX += (piece.shape[0].length + 1) * offX;
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Must run before render. It loads the backdrop and overlay textures and zeroes the credit
	 * clock, so entry 0 is shown first.
	 */
	public void start() {
		Textures.loadTexture(BACKGROUND_TEXTURE);
		Textures.loadTexture(OVERLAY_TEXTURE);
		
		startTime = Clock.currentTimeMillis();
	}
	
	/**
	 * Order per frame: backdrop, header text, particles, clouds (drawn, then moved), debris
	 * emission, layouts, then credits. init must have run first.
	 */
	public void render(float deltaTime) {
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Blending stays off for the two opaque backdrop quads and is enabled again before the
		// text.
		GL11.glDisable(GL11.GL_BLEND);
		
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		GL11.glColor4f(0, 0, 0, 1);
		// Black fills y 192..480 behind the pages. The textured strip covers y 0..200 on top of
		// it.
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(0, 192);
		GL11.glVertex2f(640, 192);
		GL11.glVertex2f(640, 480);
		GL11.glVertex2f(0, 480);
		GL11.glEnd();
		
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[BACKGROUND_TEXTURE]);
		GL11.glColor4f(1, 1, 1, 1);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(0, 0);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(640, 0);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(640, 200);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(0, 200);
		GL11.glEnd();
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glColor3f(0.4f, 0.4f, 0.4f);
		// Grey header text, with a second string only while Clock.logEnabled is set.
		FontRenderer.drawRightScaled(Clock.getName(), 487, 125, 0.2f);
		if (Clock.logEnabled)
			FontRenderer.drawScaled(Strings.get(""), 153, 125, 0.2f);
		
		particles.update(deltaTime);
		particles.render();
		GL11.glColor4f(1, 1, 1, 1);
		
		// Each cloud uses the texture of its cellValueFor value. It is translated to its origin,
		// rotated, and scaled by 40, so each shape cell becomes a 40 px square.
		for (int i = 0; i < TRIANGLE_COUNT; i++) {
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[Textures.cellTexture(cellValueFor(i))]);
			GL11.glPushMatrix();
			GL11.glTranslatef(cloudX[i], cloudY[i], 0);
			GL11.glRotatef(cloudRotation[i], 0, 0, 1);
			GL11.glScalef(40, 40, 0);
			GL11.glBegin(GL11.GL_QUADS);
			// y runs over the 2 rows and x over the 4 columns, matching the [x][y] layout.
			for (int y = 0; y < cloudShape[i][0].length; y++) {
				for (int x = 0; x < cloudShape[i].length; x++) {
					if (cloudShape[i][x][y]) {
						GL11.glTexCoord2f(0, 0);
						GL11.glVertex2f(x, y);
						GL11.glTexCoord2f(1, 0);
						GL11.glVertex2f(x + 1, y);
						GL11.glTexCoord2f(1, 1);
						GL11.glVertex2f(x + 1, y + 1);
						GL11.glTexCoord2f(0, 1);
						GL11.glVertex2f(x, y + 1);
					}
				}
			}
			GL11.glEnd();
			GL11.glPopMatrix();
			// Even clouds spin one way and odd clouds the other, at 30+8*(i&3) degrees per unit of
			// deltaTime. For example, i=3 spins at 54 and i=4 at 30.
			if ((i & 1) == 0)
				cloudRotation[i] -= deltaTime * (30 + 8 * (i & 3));
			else
				cloudRotation[i] += deltaTime * (30 + 8 * (i & 3));
			// Speeds keep a 4:3 ratio (256:192 or 384:288), so every cloud moves along the
			// screen's diagonal. Odd clouds move 1.5 times faster.
			cloudX[i] += deltaTime * (256 + 128 * (i & 1));
			cloudY[i] += deltaTime * (192 + 96 * (i & 1));
			// A cloud past x 840 or y 680 respawns. The starting value of 1000 triggers this on
			// the first frame.
			if (cloudX[i] > 840 || cloudY[i] > 680) {
				// 4/7 equals 640/(640+480), the top edge's share of the top and left edges
				// together, so entry points are spread evenly along both edges.
				if (Math.random() < 4.0f / 7) {
					cloudY[i] = -400 + (float) Math.random() * 200;
					// When the 4:3 path reaches y=0, x equals r*640, inside the top edge. For
					// example, y=-300 and r=0.5 give x=-80: after moving 300 down, the cloud has
					// moved 400 right to x=320.
					cloudX[i] = cloudY[i] * 1.3333334f + (float) Math.random() * 640;
				} else {
					cloudX[i] = -400 + (float) Math.random() * 200;
					// The mirror case: the path crosses x=0 at y = r*480, inside the left edge.
					cloudY[i] = cloudX[i] * 3.0f / 4 + (float) Math.random() * 480;
				}
			}
		}
		
		particleTimer += deltaTime;
		// For example, deltaTime 0.025 gives two bursts and carries 0.005 forward.
		while (particleTimer > PARTICLE_STEP) {
			particleTimer -= PARTICLE_STEP;
			for (int i = 0; i < TRIANGLE_COUNT; i++) {
				for (int y = 0; y < cloudShape[i][0].length; y++) {
					for (int x = 0; x < cloudShape[i].length; x++) {
						if (cloudShape[i][x][y]) {
							float j = x * 40 + (float) Math.random() * 40;
							float k = y * 40 + (float) Math.random() * 40;
							// One debris particle per filled cell, at a random point inside the
							// cell. The point is rotated about the cloud's origin by its angle in
							// radians, the same transform as glRotatef, so debris starts where the
							// cell was drawn.
							particles.emitDebris(cloudX[i] + j * (float) Math.cos(cloudRotation[i] / 180 * Math.PI) - k * (float) Math.sin(cloudRotation[i] / 180 * Math.PI), cloudY[i] + k * (float) Math.cos(cloudRotation[i] / 180 * Math.PI) + j * (float) Math.sin(cloudRotation[i] / 180 * Math.PI), 1);
						}
					}
				}
			}
		}
		
		// During pushSlide both layouts are drawn, the outgoing one first.
		for (int slide = 0; slide < slides.length; slide++) {
			drawSlide(deltaTime, slides[slide]);
		}
		
		GL11.glColor4f(1, 1, 1, 0.75f);
		
		// Elapsed time wraps at one full pass of the list. For example, 15500 ms selects entry 2,
		// 1500 ms into its period, so that entry is still sliding in.
		long activeTime = (Clock.currentTimeMillis() - startTime) % (CYCLE_MS * credits.length);
		String currentText = credits[(int) (activeTime / CYCLE_MS)];
		float yPos = 445;
		int timeline = (int) (activeTime % CYCLE_MS);
		
		// For the first HOLD_MS the text slides from x 960 toward the centre at 320, which it
		// reaches when sineEaseIn returns 1. During the final SHORT_MS it drops by up to 15 px.
		if (timeline < HOLD_MS) {
			float phase = Clock.inverseLerp(timeline, 0, HOLD_MS);
			FontRenderer.drawCenteredScaled(currentText, 960 - 640 * Clock.sineEaseIn(phase), yPos, 0.25f);
		} else if (timeline > CYCLE_MS - SHORT_MS) {
			float phase = Clock.inverseLerp(timeline, CYCLE_MS - SHORT_MS, CYCLE_MS);
			FontRenderer.drawCenteredScaled(currentText, 320, yPos + 15 * Clock.sineEaseOut(phase), 0.25f);
		} else {
			FontRenderer.drawCenteredScaled(currentText, 320, yPos, 0.25f);
		}
	}
	
	/**
	 * Each of the seven shapes has exactly four filled cells in a 4x2 box. Shape i is coloured by
	 * cellValueFor(i).
	 */
	private void initClouds() {
		cloudX = new float[TRIANGLE_COUNT];
		cloudY = new float[TRIANGLE_COUNT];
		cloudRotation = new float[TRIANGLE_COUNT];
		cloudShape = new boolean[TRIANGLE_COUNT][4][2];
		for (int i = 0; i < TRIANGLE_COUNT; i++) {
			// 1000 lies beyond both respawn limits, so render places each cloud on the first
			// frame.
			cloudX[i] = 1000;
			cloudY[i] = 1000;
			// Random starting angles keep the clouds from spinning in step.
			cloudRotation[i] = (float) Math.random() * 360;
			switch (i % TRIANGLE_COUNT) {
			case 0:
				cloudShape[i][0][0] = true;
				cloudShape[i][1][0] = true;
				cloudShape[i][2][0] = true;
				cloudShape[i][3][0] = true;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = false;
				cloudShape[i][2][1] = false;
				cloudShape[i][3][1] = false;
				break;
			case 1:
				cloudShape[i][0][0] = false;
				cloudShape[i][1][0] = true;
				cloudShape[i][2][0] = false;
				cloudShape[i][3][0] = false;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = true;
				cloudShape[i][2][1] = true;
				cloudShape[i][3][1] = true;
				break;
			case 2:
				cloudShape[i][0][0] = false;
				cloudShape[i][1][0] = true;
				cloudShape[i][2][0] = true;
				cloudShape[i][3][0] = true;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = true;
				cloudShape[i][2][1] = false;
				cloudShape[i][3][1] = false;
				break;
			case 3:
				cloudShape[i][0][0] = false;
				cloudShape[i][1][0] = true;
				cloudShape[i][2][0] = true;
				cloudShape[i][3][0] = false;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = true;
				cloudShape[i][2][1] = true;
				cloudShape[i][3][1] = false;
				break;
			case 4:
				cloudShape[i][0][0] = false;
				cloudShape[i][1][0] = false;
				cloudShape[i][2][0] = true;
				cloudShape[i][3][0] = false;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = true;
				cloudShape[i][2][1] = true;
				cloudShape[i][3][1] = true;
				break;
			case 5:
				cloudShape[i][0][0] = false;
				cloudShape[i][1][0] = true;
				cloudShape[i][2][0] = true;
				cloudShape[i][3][0] = false;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = false;
				cloudShape[i][2][1] = true;
				cloudShape[i][3][1] = true;
				break;
			default:
				cloudShape[i][0][0] = false;
				cloudShape[i][1][0] = false;
				cloudShape[i][2][0] = true;
				cloudShape[i][3][0] = true;
				cloudShape[i][0][1] = false;
				cloudShape[i][1][1] = true;
				cloudShape[i][2][1] = true;
				cloudShape[i][3][1] = false;
			}
		}
	}
	
	/**
	 * Replaces the states with a five-slot array whose first four slots copy s. Slot 4 stays null,
	 * and drawSlide reads it only while alphas[4] is above zero. s needs four rows, each at least
	 * as long as s[0].
	 */
	public void setStates(State[][] s) {
		slides[0].states = new State[5][s[0].length];
		for (int i = 0; i < s[0].length; i++) {
			slides[0].states[0][i] = s[0][i];
			slides[0].states[1][i] = s[1][i];
			slides[0].states[2][i] = s[2][i];
			slides[0].states[3][i] = s[3][i];
		}
	}
	
	/**
	 * Slides the old page out and the new page in, blocking the caller for TRANSITION_MS. Only the
	 * new layout remains afterwards.
	 */
	public void pushSlide(String[][] text, State[][] states, int id, int total, boolean largerText) {
		slides = new MenuLayout[] { slides[0], new MenuLayout(text, states, id, total, largerText ? LARGE_TEXT_SCALE : SMALL_TEXT_SCALE) };
		long timeNow = Clock.currentTimeMillis();
		long transition = timeNow;
		long current = timeNow;
		// Each pass sets both offsets from the eased fraction e, calls Textures.tick, then reads
		// the clock. The old page sits at 620*e and the new one at 620*e-620, so they stay exactly
		// 620 px apart.
		while (timeNow - transition < TRANSITION_MS) {
			slides[0].offset = (SLIDE_WIDTH + 220) * Clock.cosineEase((current - transition) / (float) TRANSITION_MS);
			slides[1].offset = -SLIDE_WIDTH - 220 + (SLIDE_WIDTH + 220) * Clock.cosineEase((current - transition) / (float) TRANSITION_MS);
			Textures.tick();
			current = timeNow = Clock.currentTimeMillis();
		}
		// The last pass ran with a fraction below 1, so the new page is snapped to 0 before the
		// old page is dropped.
		slides[1].offset = 0;
		slides = new MenuLayout[] { slides[1] };
	}
	
	/**
	 * Scrolls slots shiftStart..shiftEnd by one position, blocking for TRANSITION_MS. The new row
	 * enters at baseTarget, which must be an end of that range, and the slot at the other end
	 * fades out.
	 */
	public void shiftSlide(int baseTarget, int shiftStart, int shiftEnd, String[] text, State[] states) {
		if (!(baseTarget == shiftStart || baseTarget == shiftEnd)) {
			throw new IllegalArgumentException();
		}
		// When fore is set, the row enters at shiftEnd and the contents move toward lower slots.
		// Otherwise the row enters at shiftStart and the contents move upward.
		boolean fore = baseTarget == shiftEnd;
		float[] xOffsetStart = new float[5];
		float[] xOffsetEnd = new float[5];
		System.arraycopy(slides[0].positions, 0, xOffsetStart, 0, 5);
		System.arraycopy(slides[0].positions, 0, xOffsetEnd, 0, 5);
		for (int i = 0; i < text.length; i++) {
			slides[0].labels[4][i] = text[i];
			slides[0].states[4][i] = states[i];
		}
		// Runs in descending order so each slot reads an unchanged neighbour. Example with
		// shiftStart 0, shiftEnd 3 and fore set: slots 1 to 3 glide to the positions of slots 0 to
		// 2, slot 0 fades out, and the new row fades in at slot 3's position.
		if (fore) {
			for (int i = shiftEnd; i > shiftStart; i--) {
				xOffsetEnd[i] = xOffsetEnd[i - 1];
			}
		} else {
			// Runs in ascending order for the same reason: slots shiftStart..shiftEnd-1 glide to
			// the next slot's position.
			for (int i = shiftStart; i < shiftEnd; i++) {
				xOffsetEnd[i] = xOffsetEnd[i + 1];
			}
		}
		// The incoming row stays still at baseTarget's starting position.
		xOffsetStart[4] = xOffsetStart[baseTarget];
		xOffsetEnd[4] = xOffsetStart[baseTarget];
		
		long timeNow = Clock.currentTimeMillis();
		long transition = timeNow;
		long current = timeNow;
		// When shiftStart equals shiftEnd, no slot moves and the row simply cross-fades into the
		// new one.
		while (timeNow - transition < TRANSITION_MS) {
			float dt = Clock.cosineEase((current - transition) / (float) TRANSITION_MS);
			slides[0].alphas[4] = dt;
			slides[0].alphas[fore ? shiftStart : shiftEnd] = 1.0f - dt;
			for (int i = 0; i < 5; i++) {
				slides[0].positions[i] = xOffsetStart[i] * (1 - dt) + xOffsetEnd[i] * dt;
			}
			Textures.tick();
			current = timeNow = Clock.currentTimeMillis();
		}
		// Restores the resting positions and alphas and hides the spare slot. The data moves next,
		// so each slot shows, at its own position, the row that just glided there.
		for (int i = 0; i < 5; i++) {
			slides[0].positions[i] = xOffsetStart[i];
			slides[0].alphas[i] = 1;
		}
		slides[0].alphas[4] = 0;
		
		// Shifts the data to match the glide, then stores the new row at baseTarget. In the
		// example above, slot 0 gets old 1, slot 1 gets old 2, slot 2 gets old 3 and slot 3 gets
		// the new row.
		for (int i = 0; i < text.length; i++) {
			if (fore) {
				for (int k = shiftStart; k < shiftEnd; k++) {
					slides[0].states[k][i] = slides[0].states[k + 1][i];
					slides[0].labels[k][i] = slides[0].labels[k + 1][i];
				}
			} else {
				for (int k = shiftEnd; k > shiftStart; k--) {
					slides[0].states[k][i] = slides[0].states[k - 1][i];
					slides[0].labels[k][i] = slides[0].labels[k - 1][i];
				}
			}
			slides[0].states[baseTarget][i] = states[i];
			slides[0].labels[baseTarget][i] = text[i];
		}
	}
	
	public void stop() {
		
	}
	
	/**
	 * If count was 1, no bar was being drawn, so start and end are set directly instead of easing
	 * in from stale values. For example, at 2 of 5 gives 0.4 to 0.6.
	 */
	public void setProgress(int at, int of) {
		if (slides[0].count == 1) {
			slides[0].start = (float) at / of;
			slides[0].end = (float) (at + 1) / of;
		}
		slides[0].index = at;
		slides[0].count = of;
	}
	
	/**
	 * Must run before the first render, which updates and renders this particle system.
	 */
	public void init() {
		particles = new ParticleSystem();
	}
	
	public MenuScreen() {
		initClouds();
		
		// The initial layout has four one-entry slots and a count of 1, so no progress bar is
		// drawn until setProgress raises the count.
		slides = new MenuLayout[1];
		slides[0] = new MenuLayout(new String[4][1], new State[4][1], 0, 1);
		
		// shuffle every entry except the first one
		for (int i = 1; i < credits.length; i++) {
			// j always lies in 1..length-1, so no swap ever touches entry 0.
			int j = (int) (Math.random() * (credits.length - 1)) + 1;
			String temp = credits[i];
			credits[i] = credits[j];
			credits[j] = temp;
		}
	}
	
	// cell value (the piece colour) of the cloud of the given shape
	private int cellValueFor(int index) {
		// index%7 accepts any index. Indices 0 to 6 map to seven distinct values from 1 to 7.
		switch (index % 7) {
		case 0:
			return 3;
		case 1:
			return 5;
		case 2:
			return 6;
		case 3:
			return 2;
		case 4:
			return 1;
		case 5:
			return 7;
		default:
			return 4;
		}
	}
	
	/**
	 * Works like setStates: five slots, with slot 4 null until shiftSlide fills it. The width must
	 * match the states, because drawSlide loops over labels[0] and indexes states with the same
	 * column.
	 */
	public void setTexts(String[][] texts) {
		slides[0].labels = new String[5][texts[0].length];
		for (int i = 0; i < texts[0].length; i++) {
			slides[0].labels[0][i] = texts[0][i];
			slides[0].labels[1][i] = texts[1][i];
			slides[0].labels[2][i] = texts[2][i];
			slides[0].labels[3][i] = texts[3][i];
		}
	}
}
