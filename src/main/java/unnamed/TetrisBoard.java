/*
 * Holds a Tetris-style playfield that callers fill through setters (board cells, falling piece,
 * ghost place, previews, labels, score and countdowns) and draws all of it each frame in render
 * with immediate-mode OpenGL. Each board row has its own animated vertical position and velocity,
 * which advanceRows moves in fixed time steps so that rows visibly fall into place after shiftRows
 * moves cells, positions and velocities together. Visual effects go to a particle system (sparks,
 * flashes, arcs, trails) and to an effect queue (shakes, timed actions), and render brackets its
 * drawing with the queue's begin and end. reset must run before prepare and before any setter,
 * because it allocates the arrays and helpers they use; prepare then loads the textures. Once the
 * deadline from setClock passes, render switches to the alarm state, which swaps the background,
 * tints rows with a sine wave and lets setBoard emit sparks.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * Central renderer and physics host for the Tetris playing field, previews, timers and effects.
 */
public class TetrisBoard {
  /**
   * Screen x of column 0. Columns are 25 pixels wide, so the 10 columns span x 17 to 267, the same
   * span the pause overlay darkens.
   */
  public static final int FIELD_X_ORIGIN = 17;
  /**
   * Board rows are indexed 0..VISIBLE_ROWS inclusive, which is why the per-row arrays have
   * VISIBLE_ROWS + 1 = 26 entries.
   */
  public static final int VISIBLE_ROWS = 25;
  public static final int ROW_LIMIT = 25;
  public static final int SPAWN_ROW = 5;
  /**
   * Fixed physics step in seconds used by advanceRows; frame time left over after whole steps
   * carries forward in timeAccumulator.
   */
  private static final float TIME_STEP = 0.02f;
  private static final double WAVE_AMPLITUDE = 1;
  /**
   * Radians per clock millisecond for the alarm shading wave. At 0.0125 the shade repeats about
   * every 503 ms, and WAVE_AMPLITUDE adds one radian of phase per row.
   */
  private static final double WAVE_FREQUENCY = 0.025/2;
  private Scene idleBackground;
  private Scene activeBackground;
  private boolean alarmActive;
  /**
   * Animated vertical position of each board row, in cell units inside render's scaled field. Rows
   * at -1 or above are drawn, and reset starts row i at i - 8.
   */
  private float[] rowPositions;
  /**
   * Vertical velocity of each row in cells per second. Positive values move a row down the screen.
   */
  private float[] rowVelocities;
  private float timeAccumulator;
  private static final float MAX_SPEED = 126.0f;
  /**
   * render indexes this table by warning level; the chosen value sets the pulse rate and which
   * warning text is drawn.
   */
  private static final int[] speedTable = {
  };
  private GarbageCounter counter;
  /**
   * Screen origins of the 3x3 miniature boards. Labels and link ends anchor at x + 32, the centre
   * of a 64-pixel-wide board.
   */
  private static final float[] previewColX = {397.0f - 2, 478.0f, 561.0f};
  private static final float[] previewRowY = {6.0f, 147.0f, 288.0f};
  /**
   * Pixels per preview cell: 10 columns at 6.4 give the 64-pixel width that the +32 centre
   * assumes.
   */
  private static final float PREVIEW_SCALE_X = 6.4f;
  private static final float PREVIEW_SCALE_Y = 7.0f;
  private Game clock;
  private boolean paused;
  private long bonusCountdown;
  private long flashCountdown;
  /**
   * Deadline in the clock's milliseconds. prepare sets Long.MAX_VALUE, so the alarm cannot fire
   * until setClock supplies a real value.
   */
  private long nextDropTime;
  private boolean ghostVisible = true;
  private int score;
  /**
   * Ghost piece column and row (overlayRow) in board coordinates; render subtracts 8 from board
   * rows to get drawn rows.
   */
  private int shiftX;
  private int overlayRow;
  /**
   * Falling piece column and row in board coordinates. Board rows below 8 are not drawn for the
   * piece.
   */
  private float fieldX;
  private float fieldScrollY;
  /**
   * Indexed [column][row], 10 columns by 26 rows. A nonzero value selects a cell texture through
   * Textures.cellTexture.
   */
  private int[][] board;
  private int[][] fallingPiece;
  private int[][] nextPreview;
  /**
   * Indexed [previewColumn][previewRow], each entry a cell grid laid out like the board; render
   * draws it from grid row 8 onward.
   */
  private int[][][][] previewGrids;
  private boolean[][] highlighted;
  private String[][] labels;
  private ParticleSystem painter;
  private EffectQueue effects;
  public static final int FRAME_TEXTURE_BASE = 19;
  public static final int FRAME_COUNT = 32;
  public static final int SHADOW_TEXTURE_INDEX = 53;
  private static final float LARGE_SCALE = 64.0f;
  public static final int STATE_PLAYING = 2;

  /**
   * Screen y of the top of a board row. Row 0 sits at y 5, so row 2 lies at 5 + 50 = 55.
   */
  private float rowToY(int row) {
    return 5 + 25 * row;
  }

  /**
   * Screen x of the left edge of a column. For example, column 3 gives 17 + 75 = 92.
   */
  private float columnToX(int column) {
    return FIELD_X_ORIGIN + 25 * column;
  }

  /**
   * Allocates the board and clears all cached state.
   */
  public void reset() {
    this.labels = new String[3][3];
    this.painter = new ParticleSystem();
    this.effects = new EffectQueue();
    // The arrays here are placeholders until the setters supply real grids. Every grid has at
    // least one column and row, so render's [0].length reads succeed.
    this.board = new int[10][VISIBLE_ROWS + 1];
    this.fallingPiece = new int[1][1];
    this.nextPreview = new int[1][1];
    this.previewGrids = new int[3][3][1][1];
    this.highlighted = new boolean[3][3];
    this.score = 0;
    this.paused = false;
    this.counter = new GarbageCounter();
    this.rowPositions = new float[VISIBLE_ROWS + 1];
    this.rowVelocities = new float[VISIBLE_ROWS + 1];
    this.idleBackground = new PlainBackground();
    this.activeBackground = new TunnelScene();
    // Rows start one cell apart, from -8 to 17, which puts every rowGap at zero. The spring
    // therefore starts at rest.
    for (int i = 0; i <= VISIBLE_ROWS; i++) {
      this.rowPositions[i] = -8 + i;
      this.rowVelocities[i] = 0.0f;
    }
    this.timeAccumulator = 0.0f;
  }

  /**
   * Loads the board textures and resets the drop countdown state.
   */
  public void prepare() {
    // Texture 2 is the full 640x480 frame that render draws over the field. Linear filtering with
    // clamping keeps its edges from sampling the opposite side.
    Textures.loadTexture(2);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[2]);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
    // Loads the FRAME_COUNT animation frames that the bonus countdown cycles through, with the
    // same filtering as the frame texture.
    for (int i = 0; i < FRAME_COUNT; i++) {
      Textures.loadTexture(FRAME_TEXTURE_BASE + i);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[FRAME_TEXTURE_BASE + i]);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
    }
    this.painter.clear();
    // Disables the drop deadline and clears the alarm, so a new round starts with the idle
    // background.
    this.nextDropTime = Long.MAX_VALUE;
    this.alarmActive = false;
  }

  /**
   * Resets the counter.
   */
  public void resetCounter() {
    this.counter.clear();
  }

  /**
   * Sets the current score value.
   *
   * @param newScore score to display
   */
  public void setScore(int newScore) {
    this.score = newScore;
  }

  /**
   * Provides the falling piece cell grid currently being rendered.
   *
   * @param pieceGrid piece cells.
   */
  public void setFallingPiece(int[][] pieceGrid) {
    this.fallingPiece = pieceGrid;
  }

  /**
   * Provides the preview grid for the next piece.
   *
   * @param previewGrid preview cells.
   */
  public void setNextPreview(int[][] previewGrid) {
    this.nextPreview = previewGrid;
  }

  /**
   * Provides preview cells for one of the miniature boards.
   *
   * @param column     preview column (0-2)
   * @param row        preview row (0-2)
   * @param cellValues cell values for the preview.
   */
  public void setCellGrid(int column, int row, int[][] cellValues) {
    this.previewGrids[column][row] = cellValues;
  }

  /**
   * Assigns optional labels rendered beneath each preview board.
   *
   * @param labelValues labels for each preview tile in row-major order.
   */
  public void setLabels(String[] labelValues) {
    // Entry i goes to column i % 3 and row i / 3; for example, i = 5 lands at column 2, row 1.
    // More than nine values would reach row 3 and throw ArrayIndexOutOfBoundsException.
    for (int i = 0; i < labelValues.length; i++) {
      this.labels[i % 3][i / 3] = labelValues[i];
    }
    // Clears the tiles that this call does not cover, so labels from an earlier, longer call are
    // not left behind.
    for (int i = labelValues.length; i < 9; i++) {
      this.labels[i % 3][i / 3] = null;
    }
  }

  /**
   * Configures the clock used during countdowns.
   *
   * @param source       the client clock
   * @param nextDropTime next drop timestamp.
   */
  public void setClock(Game source, long nextDropTime) {
    // render compares this deadline with source.elapsedMs() every frame, so both values must come
    // from the same time base.
    this.nextDropTime = nextDropTime;
    this.clock = source;
  }

  public void onIdle() {
  }

  /**
   * Sets the counter's count.
   *
   * @param seconds new count.
   */
  public void setCounterValue(int seconds) {
    this.counter.setCount(seconds);
  }

  /**
   * Enables or disables the ghost drop preview.
   *
   * @param visible {@code true} to display the ghost cells.
   */
  public void setGhostVisible(boolean visible) {
    this.ghostVisible = visible;
  }

  /**
   * Sets the falling piece position and the ghost piece placement.
   *
   * @param pieceX       falling piece column.
   * @param pieceY       falling piece row.
   * @param columnOffset ghost piece column.
   * @param overlayRow   ghost piece row.
   */
  public void setPosition(float pieceX, float pieceY,
      int columnOffset, int overlayRow) {
    this.fieldX = pieceX;
    this.fieldScrollY = pieceY;
    this.shiftX = columnOffset;
    this.overlayRow = overlayRow;
  }

  /**
   * Updates the playfield, emitting sparks on changed cells while the alarm is active.
   *
   * @param socketBoard new board cells
   * @param fill        whether changed cells emit sparks
   */
  public void setBoard(int[][] socketBoard, boolean fill) {
    // Sparks appear only when the alarm is on and the caller asks for them. Old and new cells are
    // compared before the reference is replaced.
    if (this.alarmActive && fill) {
      for (int row = 0; row < (VISIBLE_ROWS + 1); row++) {
        // Skips rows whose animated position is still above the drawn area, so no sparks appear
        // off-field.
        if (this.rowPositions[row] >= -1.0f) {
          for (int column = 0; column < 10; column++) {
            if (this.board[column][row] != socketBoard[column][row]) {
              float leftEdge = 17 + 25 * column;
              // Uses the row's animated position rather than its index, so sparks follow rows that
              // are still settling.
              float topEdge = 5.0f + 25.0f * this.rowPositions[row];
              painter.emitSparks(leftEdge, topEdge, leftEdge + 25.0f, topEdge + 25.0f, 15);
            }
          }
        }
      }
    }
    // Stores the caller's array itself, so later writes by shiftRows and startLineClear change
    // that same array.
    this.board = socketBoard;
  }

  /**
   * Toggles the pause popup.
   *
   * @param paused {@code true} to display the paused overlay.
   */
  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  /**
   * Updates bonus countdown.
   *
   * @param millis remaining milliseconds.
   */
  public void setBonusCountdown(long millis) {
    this.bonusCountdown = millis;
  }

  /**
   * Updates field countdown.
   *
   * @param millis remaining milliseconds.
   */
  public void setFlashCountdown(long millis) {
    this.flashCountdown = Math.max(millis, 0);
  }

  /**
   * Triggers the line clear performance and removal stage.
   *
   * @param rowSet culled row list
   */
  public void startLineClear(int[] rowSet) {
    // Queues one TimedAction per entry, each starting 35 ms after the previous one.
    long offset = 35;
    long st = Clock.now();
    for (int r = 0; r < rowSet.length; r += 1) {
      this.effects.add(new TimedAction(r, counter, painter, st + offset * r));
    }

    // Blocks the calling thread: step r waits until 200 + 35r ms after the start, calling
    // Textures.tick while it spins.
    for (int r = 0; r < rowSet.length; r += 1) {
      // Wait until this row's step is due.
      while ((st + 200.0f) + offset * r > Clock.now()) {
        Textures.tick();
      }
      for (int j = 0; j < 10; j++) {
        if (r <= VISIBLE_ROWS) {
          // Moves cells 1..VISIBLE_ROWS-r up one index and fills index VISIBLE_ROWS-r with 8 in
          // every column except the column equal to rowSet[r], which gets 0. For example, with r =
          // 0 and rowSet[0] = 4, row 25 becomes 8 everywhere except column 4.
          System.arraycopy(this.board[j], 1, this.board[j], 0, VISIBLE_ROWS - r);
          this.board[j][VISIBLE_ROWS - r] = j == rowSet[r] ? 0 : (7 + 1);
          // Flashes appear only for the first 18 steps, at drawn row 17 - r, so step 0 flashes the
          // bottom row.
          if (r < 18) {
            float x = columnToX(j);
            float y = rowToY(18 - r - 1);
            painter.emitFlash(x, y, 0.0f);
          }
        }
      }
    }
  }

  /**
   * Draws a cell using the color asset configured for the given value.
   *
   * @param x       destination x coordinate
   * @param y       destination y coordinate
   * @param cellBit texture index to bind
   */
  private void drawBlockAt(float x, float y, int cellBit) {
    // Always draws a full one-unit tile, which is one cell inside render's 25x scale.
    this.drawTile(x, y, cellBit, 1.0f);
  }

  /**
   * Draws a textured rectangle scaled by the provided size.
   *
   * @param x   upper-left x coordinate
   * @param y   upper-left y coordinate
   * @param tex texture index to bind
   * @param s   edge length
   */
  private void drawTile(float x, float y, int tex, float s) {
    // s is measured in current modelview units, so the same quad serves both cell-scaled and
    // pixel-scaled drawing.
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[tex]);
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glTexCoord2f(0.0f, 0.0f);
      GL11.glVertex2f(x, y);

      GL11.glTexCoord2f(1.0f, 0.0f);
      GL11.glVertex2f(x + s, y);

      GL11.glTexCoord2f(1.0f, 1.0f);
      GL11.glVertex2f(x + s, y + s);

      GL11.glTexCoord2f(0.0f, 1.0f);
      GL11.glVertex2f(x, y + s);
    }
    GL11.glEnd();
  }

  /**
   * Queues a short shake effect.
   */
  public void spawnPopup() {
    // A 100-unit shake of strength 5, starting now. shiftField queues one of these each time the
    // piece moves.
    this.effects.add(new ShakeEvent(Clock.now(), 100, 5));
  }

  /**
   * Clears the given rows and shifts the rows above them down.
   *
   * @param rowIndices indices of the cleared rows
   */
  public void shiftRows(int[] rowIndices) {
    // First pass: each listed row at index 8 or more is zeroed, and every cell in it flashes at
    // drawn row index - 8 with no duration.
    for (int r = 0; r < rowIndices.length; r += 1) {
      if (rowIndices[r] >= 8) {
        for (int j = 0; j < 10; j += 1) {
          this.board[j][rowIndices[r]] = 0;
          this.drawTimer(j, rowIndices[r] - 8, 0);
        }
      }
    }
    // Second pass: for each index, rows 0..index-1 move down one, overwriting the cleared row, and
    // row 0 becomes empty. Indices should be in ascending order: removing a row moves only the
    // rows above it, so the larger indices that follow stay valid.
    for (int r = 0; r < rowIndices.length; r += 1) {
      for (int j = 0; j < 10; j += 1) {
        System.arraycopy(this.board[j], 0, this.board[j], 1, rowIndices[r]);
        this.board[j][0] = 0;
      }
      // Positions and velocities move with the cells, so the dropped rows keep their old offsets
      // and advanceRows then animates them into the gap.
      System.arraycopy(rowPositions, 0, rowPositions, 1, rowIndices[r]);
      System.arraycopy(rowVelocities, 0, rowVelocities, 1, rowIndices[r]);
    }
  }

  /**
   * Emits a flash on a board cell.
   *
   * @param column cell column
   * @param row    cell row
   * @param amount value in milliseconds, passed on in seconds
   */
  public void drawTimer(int column, int row, long amount) {
    // Converts milliseconds to seconds for the particle call; for example, 1500 becomes 1.5.
    this.painter.emitFlash(columnToX(column), rowToY(row), amount / 1000.0f);
  }

  /**
   * Emits a burst at the counter's first cell and decrements its count.
   */
  public void drawCountdown() {
    Clock.announce(Strings.decode(""));
    // The burst point is 295 + 54 * the counter's first cell x + 8. A cell x of 1 gives 357, and y
    // works the same way from 316.
    float x = 295.0f;
    x += 54.0f * counter.getX(0);
    x += 8.0f;
    float y = 316.0f;
    y += 54.0f * counter.getY(0);
    y += 8.0f;
    // The burst is skipped when the count is zero or less, but the count is still decremented, so
    // it can go below zero.
    if (this.counter.getCount() > 0) {
      painter.emitBurst(x, y, 1);
    }
    this.counter.setCount(this.counter.getCount() - 1);
  }

  /**
   * Draws a link between two boards; -1 selects the playing field, -2 the counter.
   *
   * @param fromColumn source preview column
   * @param fromRow    source preview row
   * @param toColumn   target preview column
   * @param toRow      target preview row
   * @param level      link strength
   */
  public void drawLink(int fromColumn, int fromRow, int toColumn, int toRow, int level) {
    float b1, b2, e1, e2;
    // -1 in either coordinate anchors at (142, 455), the bottom centre of the field; -2 anchors at
    // (349, 316). Any other pair uses the centre-bottom of that preview board.
    if ((fromColumn == -1) || (fromRow == -1)) {
      b1 = 142.0f;
      b2 = 455.0f;
    } else if ((fromColumn == -2) || (fromRow == -2)) {
      b1 = 349.0f;
      b2 = 316.0f;
    } else {
      b1 = previewColX[fromColumn] + 32.0f;
      b2 = previewRowY[fromRow] + 100.0f;
    }
    if ((toColumn == -1) || (toRow == -1)) {
      e1 = 142.0f;
      e2 = 455.0f;
    } else if ((toColumn == -2) || (toRow == -2)) {
      e1 = 349.0f;
      e2 = 316.0f;
    } else {
      e1 = previewColX[toColumn] + 32.0f;
      e2 = previewRowY[toRow] + 100.0f;
    }
    // Links that touch the field or the counter use a wave; links between two preview boards use
    // an arc. Strength (level - 2) / 4 is clamped to 0..1: level 4 gives 0.5, level 2 or less
    // gives 0, level 6 or more gives 1.
    if ((fromColumn < 0) || (fromRow < 0) || (toColumn < 0) || (toRow < 0)) {
      this.painter.emitWave(b1, b2, e1, e2, Math.max(Math.min((level - 2.0f) / 4.0f, 1.0f), 0.0f));
    } else {
      this.painter.emitArc(b1, b2, e1, e2, 0.0f, Math.max(Math.min((level - 2.0f) / 4.0f, 1.0f), 0.0f));
    }
  }

  /**
   * Emits trails for the falling piece moving to a new row and stores that row.
   *
   * @param targetY new falling piece row
   */
  public void shiftField(float targetY) {
    for (int r = 0; r < this.fallingPiece[0].length; r += 1) {
      for (int j = 0; j < this.fallingPiece.length; j += 1) {
        if (this.fallingPiece[j][r] != 0) {
          // The trail runs from the current drawn row to the target row, with the start clamped to
          // 0. For fieldScrollY 10, targetY 15 and r = 0, y1 = 2 and y2 = 8, a segment six cells
          // long starting at y 67.5.
          int y1 = Math.max((int) (this.fieldScrollY + 0.5f + r) - 8, 0);
          int y2 = (int) (targetY + 1.5f + r) - 8;
          float x1 = 17.0f + 25.0f * (this.fieldX + 0.5f + j);
          float y1_ = 5.0f + 25.0f * (y1 + 0.5f);
          float x2 = 17.0f + 25.0f * (this.fieldX + 0.5f + j);
          float y2_ = 5.0f + 25.0f * (y2 + 0.5f);
          this.painter.emitSegment(x1, y1_, x2, y2_, y2 - y1);
        }
      }
    }
    // Stores the new row only after the trails are emitted, because the loop reads the old
    // fieldScrollY.
    this.fieldScrollY = targetY;
    this.spawnPopup();
  }

  /**
   * Enables or disables a preview tile highlight.
   *
   * @param column  column index
   * @param row     row index
   * @param enabled enabled flag
   */
  public void setHighlight(int column, int row, boolean enabled) {
    this.highlighted[column][row] = enabled;
  }

  /**
   * Draws the full board and related widgets.
   *
   * @param deltaSeconds frame delta time
   */
  public void render(float deltaSeconds) {
    // Everything between this and effects.end is drawn inside the effect queue's frame, so queued
    // shakes apply to it.
    this.effects.begin();
    if (this.alarmActive) {
      this.activeBackground.render();
    } else {
      this.idleBackground.render();
    }
    // Rows are advanced before drawing, so this frame shows this frame's positions.
    this.advanceRows(deltaSeconds);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glPushMatrix();
    // From here until the matching pop, one unit is one cell and the origin is the field's
    // top-left corner.
    GL11.glTranslatef(FIELD_X_ORIGIN, 5, 0);
    GL11.glScalef(25, 25, 0);
    GL11.glColor4f(1.0f, 1.0f, 1.0f, 1);
    for (int r = 0; r < (VISIBLE_ROWS + 1); r += 1) {
      // The -1.75 threshold is lower than the block threshold of -1, because a shadow reaches 1.75
      // cells below its row and can show before the block does.
      if (rowPositions[r] >= -1.75f) {
        for (int j = 0; j < 10; j++) {
          if (this.board[j][r] != 0) {
            drawShadow(j, rowPositions[r]);
          }
        }
      }
    }
    for (int r = 0; r < this.fallingPiece[0].length; r += 1) {
      for (int j = 0; j < this.fallingPiece.length; j += 1) {
        // A falling piece cell is drawn only if it lands in columns 0..9 and board rows 8..25; it
        // is drawn at board row - 8.
        if (((j + this.fieldX) >= 0) && ((j + this.fieldX) < 10) && ((r + this.fieldScrollY) >= 8) && ((r + this.fieldScrollY) < (VISIBLE_ROWS + 1)) && ((this.fallingPiece[j][r] != 0))) {
          drawShadow(this.fieldX + j, this.fieldScrollY + r - 8);
        }
      }
    }
    for (int r = 0; r < (VISIBLE_ROWS + 1); r += 1) {
      if (rowPositions[r] >= -1.0f) {
        if (this.alarmActive) {
          // Shade is 0.9 + 0.5 * sin(time and row phase). The colour stays set for later rows;
          // outside the alarm it stays the white set above.
          float shade = (float) (Math.sin((Clock.now()) * WAVE_FREQUENCY + this.rowPositions[r] * WAVE_AMPLITUDE) * 0.5 + 0.9);
          {
            GL11.glColor4f(shade, shade, shade, 1.0f);
          }
        }
        for (int j = 0; j < 10; j++) {
          if (this.board[j][r] != 0) {
            this.drawBlockAt(j, this.rowPositions[r], Textures.cellTexture(this.board[j][r]));
          }
        }
      }
    }
    if (this.ghostVisible) {
      // The ghost is drawn at 35% alpha, or with a 50% tinted shade while the alarm is on.
      GL11.glColor4f(1.0f, 1.0f, 1.0f, 0.35f);
      for (int r = 0; r < this.fallingPiece[0].length; r += 1) {
        if (((r + this.overlayRow) >= 8) && ((r + this.overlayRow) < (VISIBLE_ROWS + 1))) {
          if (this.alarmActive) {
            float shade = (float) (Math.sin((Clock.now()) * WAVE_FREQUENCY + ((r + this.overlayRow - 8)) * WAVE_AMPLITUDE) * 0.5 + 0.9);
            {
              GL11.glColor4f(shade, shade, shade, 0.5f);
            }
          }
          for (int j = 0; j < this.fallingPiece.length; j += 1) {
            if (((j + this.shiftX) >= 0) && ((j + this.shiftX) < 10) && ((this.fallingPiece[j][r] != 0))) {
              this.drawBlockAt(j + this.shiftX, r + this.overlayRow - 8, Textures.cellTexture(this.fallingPiece[j][r]));
            }
          }
        }
      }
    }
    // Resets to opaque white so the live piece does not inherit the ghost's alpha.
    GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    for (int r = 0; r < this.fallingPiece[0].length; r += 1) {
      if (((r + this.fieldScrollY) >= 8) && ((r + this.fieldScrollY) < (VISIBLE_ROWS + 1))) {
        if (this.alarmActive) {
          float shade = (float) (Math.sin((Clock.now()) * WAVE_FREQUENCY + ((this.fieldScrollY + r - 8.0f)) * WAVE_AMPLITUDE) * 0.5 + 0.9);
          {
            GL11.glColor4f(shade, shade, shade, 1.0f);
          }
        }
        for (int j = 0; j < this.fallingPiece.length; j += 1) {
          if (((j + this.fieldX) >= 0) && ((j + this.fieldX) < 10) && ((this.fallingPiece[j][r] != 0))) {
            this.drawBlockAt(this.fieldX + j, this.fieldScrollY + r - 8.0f, Textures.cellTexture(this.fallingPiece[j][r]));
          }
        }
      }
    }
    GL11.glPopMatrix();
    GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    // The full-screen frame texture is drawn after the pop, in pixel coordinates, covering
    // everything outside the field openings.
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[2]);
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glTexCoord2f(0, 0);
      GL11.glVertex2f(0, 0);

      GL11.glTexCoord2f(1.0f, 0);
      GL11.glVertex2f(640.0f, 0);

      GL11.glTexCoord2f(1.0f, 1.0f);
      GL11.glVertex2f(640.0f, 480.0f);

      GL11.glTexCoord2f(0, 1.0f);
      GL11.glVertex2f(0, 480.0f);
    }
    GL11.glEnd();
    if (this.paused) {
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
      // Darkens the field rectangle (17..267 by 5..455, that is 10 by 18 cells) at 60%, then rocks
      // the text ±20 degrees with the sine of the clock in seconds.
      GL11.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
      GL11.glBegin(GL11.GL_QUADS);
      {
        GL11.glVertex2f(17.0f, 5.0f);
        GL11.glVertex2f(267.0f, 5.0f);
        GL11.glVertex2f(267.0f, 455.0f);
        GL11.glVertex2f(17.0f, 455.0f);
      }
      GL11.glEnd();
      GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
      GL11.glPushMatrix();
      GL11.glTranslatef(142.0f, 230.0f, 0);
      GL11.glRotatef((float) Math.sin(Clock.now() / 1000.0) * 20, 0, 0, 1);
      FontRenderer.drawCenteredScaled(Strings.decode(""), 0, 0, 0.8f);
      GL11.glPopMatrix();
    }
    this.counter.render(deltaSeconds);
    if (this.bonusCountdown > 0) {
      // The frame comes from the sub-second part: 2750 ms gives 750 / 1000 * 32 = frame 24, while
      // the text shows the whole seconds, 2.
      int bonusFrame = (int) ((this.bonusCountdown % 1000) / 1000.0 * FRAME_COUNT);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[FRAME_TEXTURE_BASE + bonusFrame]);
      GL11.glColor3f(1.0f, 1.0f, 1.0f);
      GL11.glBegin(GL11.GL_QUADS);
      {
        GL11.glTexCoord2f(0.0f, 0.0f);
        GL11.glVertex2f(290.0f, 150.9375f);
        GL11.glTexCoord2f(1.0f, 0.0f);
        GL11.glVertex2f(370.0f, 150.9375f);
        GL11.glTexCoord2f(1.0f, 1.0f);
        GL11.glVertex2f(370.0f, 210.9375f);
        GL11.glTexCoord2f(0.0f, 1.0f);
        GL11.glVertex2f(290.0f, 210.9375f);
      }
      GL11.glEnd();
      float countdownScale = 0.65f;
      FontRenderer.drawCenteredScaled(String.valueOf((this.bonusCountdown / 1000)), 330.0f, 160.0f, countdownScale);
    }
    GL11.glPushMatrix();
    GL11.glTranslatef(285.0f, 10, 0);
    {
      GL11.glColor3f(1.0f, 1.0f, 1.0f);
      FontRenderer.drawScaled(Strings.decode(""), 0, 0, 0.25f);
      GL11.glPushMatrix();
      {
        GL11.glTranslatef(0, 22, 0);
        GL11.glScalef(25, 25, 0);
        // The preview is scaled to fit three cells. A piece four cells wide gets scale 0.75 and
        // offsetX 2 - 4 * 0.75 * 0.5 = 0.5, which centres it on x = 2 cells.
        float scaleX = Math.min(1, 3 / (float) nextPreview.length);
        float offsetX = 2 - (nextPreview.length) * (scaleX) * 0.5f;
        for (int r = 0; r < nextPreview[0].length; r += 1) {
          for (int j = 0; j < nextPreview.length; j += 1) {
            if (nextPreview[j][r] != 0) {
              drawTile((offsetX + j * (scaleX)), (r * (scaleX)), Textures.cellTexture(nextPreview[j][r]),
                  (scaleX));
            }
          }
        }
      }
      GL11.glPopMatrix();
      float nextY = 130.000f;
      FontRenderer.drawScaled(Strings.decode(""), 0, nextY, 0.25f);
      GL11.glColor3f(1.0f, 1.0f, 1.0f);
      FontRenderer.drawScaled(Strings.decode(""), 0, 198.0f, 0.25f);
      // Maps the score onto 0..1 over (score - 2) / 4: a score of 4 gives 0.5. At 2 or below,
      // applyPulseColor leaves the white colour from above.
      float percent = (this.score - 2) / (float) (7 - 2 - 1);
      this.applyPulseColor(percent);
      FontRenderer.drawRightScaled(Integer.toString(this.score), nextY - 29, 208.0f, 1.2f);
    }
    GL11.glPopMatrix();
    for (int previewRow = 0; previewRow < previewGrids[0].length; ++previewRow) {
      for (int previewCol = 0; previewCol < previewGrids.length; ++previewCol) {
        GL11.glPushMatrix();
        {
          GL11.glTranslatef(previewColX[previewCol], previewRowY[previewRow], 0);
          GL11.glScalef(PREVIEW_SCALE_X, PREVIEW_SCALE_Y, 0);
          GL11.glColor3f(1.0f, 1.0f, 1.0f);
          // Starts at grid row 8, so a 26-row grid shows 18 rows, matching the 10x18 darkening
          // rectangle below.
          for (int cellY = 8; cellY < previewGrids[previewCol][previewRow][0].length; ++cellY) {
            for (int cellX = 0; cellX < previewGrids[previewCol][previewRow].length; ++cellX) {
              if (previewGrids[previewCol][previewRow][cellX][cellY] != 0) {
                {
                  drawBlockAt(cellX, cellY - 8, Textures.cellTexture(previewGrids[previewCol][previewRow][cellX][cellY]));
                }
              }
            }
          }
          if (this.highlighted[previewCol][previewRow]) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL11.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
            GL11.glBegin(GL11.GL_QUADS);
            {
              GL11.glVertex2f(0, 0);
              GL11.glVertex2f(10, 0);
              GL11.glVertex2f(10, 18);
              GL11.glVertex2f(0, 18);
            }
            GL11.glEnd();
          }
        }
        GL11.glPopMatrix();
        if (this.labels[previewCol][previewRow] != null) {
          GL11.glColor4f(1, 1, 1,0.7f);
          FontRenderer.drawCenteredScaled((this.labels[previewCol][previewRow]).toUpperCase().startsWith("") ? '\n' +
              (this.labels[previewCol][previewRow]) : this.labels[previewCol][previewRow],
                  previewColX[previewCol] + 32.0f, previewRowY[previewRow], 0.2f);
        }
      }
    }
    // Particles advance and draw after the board, so they appear on top of the cells.
    this.painter.update(deltaSeconds);
    this.painter.render();
    this.effects.end();
    if (this.flashCountdown > 0) {
      // Scale = 6000 / (1500 - sub-second ms): 0 ms gives 4 and 999 ms gives about 12. The digit
      // shown is seconds + 1, so 2300 ms shows 3.
      float countdownScaleLarge = 6e3f / ((60 * 25) - (int) (this.flashCountdown % 1000L));
      int secondsRaw = (int) (this.flashCountdown / 1000L + 1L);
      int milliseconds = (int) (this.flashCountdown % 1000L);
      // Alpha ramps down to 0 as the sub-second part nears 0 or 1000 and holds at 0.8 in between.
      if (milliseconds < 100) {
        GL11.glColor4f(1.0f, 1.0f, 1.0f, milliseconds / 1e2f * 0.8f);
      } else if (milliseconds > 900) {
        GL11.glColor4f(1.0f, 1.0f, 1.0f, (1000 - milliseconds) / 1e2f * 0.8f);
      } else {
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 0.8f);
      }
      FontRenderer.drawCenteredScaled(String.valueOf(secondsRaw), 320.0f, 240.0f - countdownScaleLarge * 32.0f, countdownScaleLarge);
    }
    if (this.clock != null) {
      long remaining = this.nextDropTime - this.clock.elapsedMs();
      if (!this.paused && remaining > 0 && remaining < 8869.565217391306) {
        // Progress rises from 0 at the start of the warning window to 1 at the deadline, and the
        // level is int(progress * 4) clamped to the table.
        double progress = 1.0 - (remaining / 8869.565217391306);
        int maxLevelCur = Math.max(Math.min((int) (progress * 4), speedTable.length - 1), 0);
        int curt = speedTable[maxLevelCur];
        double osc;
        // Table values above 32 give an on/off square wave, switching every half of 1/curt of
        // progress; smaller values give a cosine pulse clamped to 0..1.
        if (curt > 32) {
          osc = progress * curt - (int) (progress * curt) < 0.5 ? 1 : 0;
        } else {
          osc = Math.min(Math.max(-Math.cos(3.141592653589793 / 32 * curt + progress * curt * 2.0 * 3.141592653589793) * 1.8 + 0.5, 0), 1);
        }
        float baseScale = 0.75f;
        float levelStep = 0.32f;
        // Growth = osc * min(int((progress + 1/64) * 4 + 1), 4) * 0.32. At progress 0.5 the factor
        // is 3, so full osc gives scale 0.75 + 0.96.
        float growth = (float) osc * (Math.min((int) ((progress + 0.015625) * 4 + 1), 4)) * levelStep;
        float txtScale = baseScale + growth;
        GL11.glColor4f((float) Math.sin(Clock.now() / 50.0) * 0.2f + 0.8f, 0.0f, 0.0f, (float) osc * 0.8f);
        // Table values other than 16, 32 and 64 draw no text.
        switch (curt) {
          case 16:
          case 32:
            FontRenderer.drawCenteredScaled(Strings.decode(""), 320.0f,
                240.0f - txtScale * 32.0f, txtScale);
            break;
          case 64:
            FontRenderer.drawCenteredScaled(Strings.decode(""), 320.0f,
                240.0f - txtScale * 32.0f, txtScale);
            break;
        }
      }
      // Fires only once per round, since alarmActive stays true until prepare. It starts a 750 ms
      // shake of strength 20.
      boolean canTrigger = !this.paused && !this.alarmActive && remaining < 0;
      if (canTrigger) {
        this.effects.add(new ShakeEvent(Clock.now(), 750L, 20.0f));
        this.alarmActive = true;
      }
    }
  }

  private float rowGap(int row) {
    // Distance from a row's current position to its rest place. A positive value means the row
    // sits above rest and must fall.
    return rowBelow(row) - this.rowPositions[row];
  }

  private float rowBelow(int rowIndex) {
    // Rest place is one cell above the row below; the last row rests at 17, so it fills cells
    // 17..18, the bottom of the 18-row field.
    return rowIndex == VISIBLE_ROWS ? 17 : this.rowPositions[rowIndex + 1] - 1;
  }

  /**
   * Applies a pulsing color to the given score interpolation percentage.
   *
   * @param percent interpolation value, clamped to at most 1
   */
  private void applyPulseColor(float percent) {
    // A percent of zero or less leaves whatever colour is already set.
    if (percent <= 0) {
      return;
    }
    percent = Math.min(percent, 1.0f);
    long now = Clock.now();
    // Over a 500 ms cycle red stays 1, blue falls to 1 - percent, and green pulses between 1 and 1
    // - percent. At percent 1 the text swings between yellow and red.
    float cycles = (now % 500) / 500.0f;
    float pulse = (float) Math.sin(cycles * 3.141592653589793 * 2) * 0.5f + 0.5f;
    float g = 1.0f - pulse * percent;
    float b = 1.0f - percent;
    GL11.glColor3f(1.0f, g, b);
  }

  private void drawShadow(float currX, float currY) {
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textureHandles[SHADOW_TEXTURE_INDEX]);
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glTexCoord2f(0.0f, 0.0f);
      // The quad spans -0.25..1.75 around the cell, so the shadow is two cells wide and overlaps
      // its neighbours.
      GL11.glVertex2f(currX - (float) 1 / 4, currY - (float) 1 / 4);

      GL11.glTexCoord2f(1.0f, 0.0f);
      GL11.glVertex2f(currX + (float) 7 / 4, currY - (float) 1 / 4);

      GL11.glTexCoord2f(1.0f, 1.0f);
      GL11.glVertex2f(currX + (float) 7 / 4, currY + (float) 7 / 4);

      GL11.glTexCoord2f(0.0f, 1.0f);
      GL11.glVertex2f(currX - (float) 1 / 4, currY + (float) 7 / 4);
    }
    GL11.glEnd();
  }

  private void advanceRows(float deltaSeconds) {
    this.timeAccumulator += deltaSeconds;
    // Runs whole fixed steps only. A long frame runs several steps, and a short one may run none.
    while (this.timeAccumulator > TIME_STEP) {
      this.timeAccumulator -= TIME_STEP;
      // row update.
      for (int i = VISIBLE_ROWS; i >= 0; i -= 1) {
        this.rowPositions[i] += this.rowVelocities[i] * TIME_STEP;
        float currdelta = rowGap(i);
        double accel = 640.0;
        // The gap is capped at 0.125 cells, so downward acceleration peaks at 0.125 * 640 = 80
        // cells/s², or 1.6 cells/s per step. A negative gap slows the row.
        this.rowVelocities[i] += Math.min(0.125, currdelta) * accel * TIME_STEP;
        // A row more than four cells above rest jumps to four cells above, and any upward velocity
        // is dropped.
        if (currdelta > 4) {
          this.rowPositions[i] = rowBelow(i) - 4;
          this.rowVelocities[i] = Math.max(this.rowVelocities[i], 0.0f);
        } else if (currdelta < 0) {
          this.rowPositions[i] = rowBelow(i);
          this.rowVelocities[i] = this.rowVelocities[i] / 4;
        }
      }
    }
  }
}
