/*
 * Runs one player's round of a networked falling-block game on a 26-row by 10-column board,
 * sharing its state through the host's key-value store. The constructor clears the board and
 * writes starting values under keys built from the player id. play() first calls waitForStart,
 * which seeds the piece generator, so it must come before any spawnPiece call. play() then counts
 * down and loops over key events, gravity, store messages and periodic stat saves until a status
 * value stored for the player changes. Locked pieces clear full rows, cancel queued garbage rows
 * and credit any remainder to score; processInput queues garbage sent by others and mirrors up to
 * nine opponent boards; step() runs the same tick for an outside driver.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public class TetrisGame implements InputListener, Task {
    private String[] slotNames;
    private Game host;
    public boolean suppressInput = false;
    public Settings config;
    private boolean survived;
    public boolean dynamicSpeed = true;
    /**
     * Soft-drop step in milliseconds: while the up key is held, handleFall moves the piece down
     * after this much time instead of after dropInterval.
     */
    private long dropSpeed = GameConfig.fastRepeat ? 25 : 40;
    /**
     * Indexed [row][column], with row 0 at the top; 0 marks an empty cell, placed pieces keep
     * their shape's cell values, and addGarbage fills with 8.
     */
    public byte[][] board;
    public int bonusPoints;
    private int linesReceived;
    private int[] slotIds;
    private Piece nextPiece;
    private Piece currentPiece;
    /**
     * Each entry is the hole column of one pending garbage row, oldest first; processInput
     * appends, removeGarbage cancels from the front and flushGarbage pushes them all into the
     * board.
     */
    public Vector<Integer> garbageQueue;
    /**
     * Replaced with a limiter built from key code 203 or 205 on each left or right press;
     * processEvents then calls tryAcquire with the same code while the key stays held.
     */
    private RateLimiter pendingInput;
    public int comboCount;
    /**
     * One running weight per piece kind, in the order of spawnPiece's switch; spawnPiece halves
     * and re-randomises them on every draw.
     */
    private double[] pieceWeights;
    private int score;
    public int pieceCount;
    private int moveCount;
    private int maxCombo;
    private int chainCount;
    private Random random;
    public PausableTimer gameClock;
    /**
     * Gravity interval in milliseconds: 600, minus 60 for each start-speed step above 1, minus one
     * per second of game time, never below 40. For example, startSpeed 3 at 90 s gives 600 - 120 -
     * 90 = 390.
     */
    private int dropInterval;
    private PausableTimer fallTimer;
    private PausableTimer garbageTimer;
    /**
     * Counts down the time left to extend the current combo; handleIdle drops comboCount to zero
     * once it runs out, and updateSpeed adds time on each clearing placement.
     */
    private CountdownTimer comboTimer;
    /**
     * Five-second countdown; each time it runs out, the play loops call saveProgress and rearm it.
     */
    private CountdownTimer saveTimer;
    private boolean hurryMode = false;
    /**
     * Game-clock time after which hurryMode turns on in non-reversed games, doubling sent garbage
     * in garbageToSend.
     */
    private long hurryThresholdMs = 120000;
    private RoundMaster recorder;

    /**
     * Throws ConditionException if the store calls fail. In oneMode the passed settings object
     * itself loses 9 from its height.
     */
    public TetrisGame(Game recordGame, Game host, Settings settings) throws ConditionException {
        this.config = settings;
        this.host = host;
        if (this.config.oneMode) {
            this.config.height -= 9;
        }
        this.pendingInput = new RateLimiter(0);
        if (this.config.active) {
            this.recorder = new RoundMaster(null, recordGame, this.config.reversed);
            // When recording is active, a fresh random long goes into the recorder's session
            // store.
            this.recorder.session.store.putLong(Strings.text(""), new Random().nextLong());
        }
        this.board = new byte[26][10];
        Textures.setBoard(this.board);
        Textures.setPaused(false);
        // All nine opponent grids start out showing this player's empty board until refreshSlots
        // assigns real opponents.
        for (int i = 0; i < 9; i++) {
            Textures.setCellGrid(i, this.board);
        }
        int length = this.host.store.getInts(Strings.text("")).length;
        // Slots at or beyond the opponent count are highlighted. With four listed players, length
        // - 1 = 3 opponents, so slots 3 through 8 are highlighted.
        for (int i2 = 0; i2 < 9; i2++) {
            Textures.setHighlight(i2, i2 >= length - 1);
        }
        // Resets this player's values: one key set to -1, eight set to 0, then sixteen indexed
        // keys set to 0. The indexed keys have the same shape as those processInput raises by the
        // target id when this player sends garbage.
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), -1);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 0);
        for (int i3 = 0; i3 < 16; i3++) {
            this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text("") + i3, 0);
        }
        // Publishes the empty board and status value 1, then flushes so other clients see the
        // reset before play() starts waiting.
        this.host.store.putByteTable(Strings.text("") + this.host.playerId() + Strings.text(""), this.board);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 1);
        this.host.store.flush();
        Textures.resetCounter();
        Textures.setScore(0);
        Textures.setBonusCountdown(0L);
        Textures.tick();
    }

    /**
     * This listener accepts every input flag and state, and is always enabled, so Keyboard2 routes
     * all events here while it is registered.
     */
    @Override // unnamed.InputListener
    public boolean check(String inputFlag) {
        return true;
    }

    @Override // unnamed.InputListener
    public boolean isReady(int stateFlag) {
        return true;
    }

    /**
     * Returns survived: false if a ConditionException ends the round (for example on
     * disconnection) or if the escape dialog gives up, true otherwise. The listener is
     * unregistered on both paths.
     */
    public boolean play() {
        try {
            waitForStart();
            Clock.log(Strings.text(""));
            Keyboard2.register(this);
            if (this.config.active) {
                // The recorder's start value is the session time plus 4250 ms.
                this.recorder.session.store.putLong(Strings.text(""), this.recorder.session.elapsedMs() + 4250);
                this.recorder.session.tick();
                this.recorder.process(false);
                this.recorder.start();
            }
            this.survived = true;
            this.garbageQueue = new Vector<>();
            this.pieceWeights = new double[7];
            // spawnPiece needs the Random created in waitForStart, so these two calls must stay
            // after it. The preview briefly shows currentPiece until the countdown ends.
            this.currentPiece = spawnPiece();
            this.nextPiece = spawnPiece();
            Textures.setPiecePosition(-10.0f, -10.0f, -10, -10);
            Textures.setNextPreview(this.currentPiece.shape);
            Textures.playTransition(this.host);
            // All timers are created stopped; only the status-2 branch below starts the fall, game
            // and garbage timers.
            this.fallTimer = new PausableTimer(0L);
            this.gameClock = new PausableTimer(0L);
            this.garbageTimer = new PausableTimer(0L);
            this.comboTimer = new CountdownTimer(0L);
            this.saveTimer = new CountdownTimer(5000L);
            this.saveTimer.start();
            // Spins, drawing and feeding the recorder, while the player's status value is still 1;
            // another participant has to change it.
            while (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) == 1) {
                Textures.tick();
                if (this.config.active) {
                    this.recorder.process(false);
                }
            }
            // Status 4 means this player does not play this round: the value is set to 3, the
            // display is paused, and the play loop below is skipped.
            if (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) == 4) {
                this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 3);
                Clock.log(Strings.text(""));
                refreshSlots();
                Sound.setVolume(0.0f);
                Textures.setPaused(true);
            }
            if (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) == 2) {
                Clock.log(Strings.text(""));
                runCountdown();
                // The piece's speed field is used as its column and delay as its row, as
                // canPlace's parameters show. A shape with 4 rows starts at row 8 - 3 = 5, and a
                // shape with 2 rows at row 7.
                this.currentPiece.delay = 8.0f - (this.currentPiece.shape.length - 1);
                Textures.setFallingPiece(this.currentPiece.shape);
                Textures.setNextPreview(this.nextPiece.shape);
                Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
                Textures.tick();
                this.fallTimer.start();
                this.gameClock.start();
                this.garbageTimer.start();
            }
            if (this.config.active) {
                this.recorder.session.tick();
                this.recorder.saveState();
            }
            // Computed once even when dynamicSpeed is off, so a fixed interval still reflects
            // startSpeed.
            this.dropInterval = (int) Math.max(40.0d, 600.0d - ((this.config.startSpeed - 1) * 60.0d) - (this.gameClock.getElapsed() / 1000.0d));
            // The main loop runs while the status value is 2. Key events are handled before
            // gravity, so a hard drop that ends the round breaks out before handleFall runs on a
            // spent piece.
            while (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) == 2) {
                if (!this.host.isConnected()) {
                    // Thrown out of the loop to the catch below, which marks the round as lost.
                    throw new ConditionException();
                }
                if (this.gameClock.getElapsed() > this.hurryThresholdMs && !this.hurryMode && !this.config.reversed) {
                    this.hurryMode = true;
                }
                if (this.dynamicSpeed) {
                    this.dropInterval = (int) Math.max(40.0d, 600.0d - ((this.config.startSpeed - 1) * 60.0d) - (this.gameClock.getElapsed() / 1000.0d));
                }
                if (processEvents(true)) {
                    break;
                }
                if (handleFall()) {
                    break;
                }
                if (this.config.active) {
                    this.recorder.session.tick();
                    this.recorder.process(true);
                }
                this.host.tick();
                processInput();
                // Once the save countdown goes negative, the stats are written and the countdown
                // is rearmed at 5000 ms.
                if (this.saveTimer.getElapsed() < 0) {
                    saveProgress();
                    this.saveTimer.reset(5000L);
                    this.saveTimer.start();
                }
                Textures.tick();
            }
            // After the player's own round ends, the clocks freeze so the saved time and combo
            // stay fixed.
            this.fallTimer.pause();
            this.gameClock.pause();
            this.comboTimer.pause();
            // Spectating loop: moves are disabled, but messages, opponent boards and periodic
            // saves keep flowing until the status value becomes 5.
            while (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) != 5) {
                this.hurryMode = false;
                Sound.setVolume(0.0f);
                processEvents(false);
                if (this.config.active) {
                    this.recorder.session.tick();
                    this.recorder.process(true);
                }
                this.host.tick();
                processInput();
                if (this.saveTimer.getElapsed() < 0) {
                    saveProgress();
                    this.saveTimer.reset(5000L);
                    this.saveTimer.start();
                }
                Textures.tick();
            }
            // Final stats are written, then status 6 is set.
            saveProgress();
            this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 6);
            Textures.tick();
        } catch (ConditionException e) {
            Textures.addLogLine(Strings.text(""));
            Sound.setVolume(0.0f);
            this.survived = false;
        }
        Sound.setVolume(0.0f);
        // Drains leftover key events so they do not reach the next listener after unregistering.
        while (Keyboard2.pollKeyEvent(this) != -1) {
        }
        Keyboard2.unregister(this);
        return this.survived;
    }

    /**
     * Writes seven counters under player-id keys; game time is stored in whole seconds, so 12 345
     * ms is saved as 12.
     */
    private void saveProgress() throws ConditionException {
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.linesReceived);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.score);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), (int) (this.gameClock.getElapsed() / 1000));
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.pieceCount);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.maxCombo);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.chainCount);
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.moveCount);
        Clock.log(Strings.text("") + this.moveCount);
        Clock.log(Strings.text(""));
        Clock.log(Strings.text("") + GameConfig.ENABLE_PERF_LOG);
    }

    @Override // unnamed.Task
    public void cancel() {
        if (this.config.reversed) {
            this.fallTimer.pause();
            this.gameClock.pause();
            this.comboTimer.pause();
        }
    }

    @Override // unnamed.Task
    public void reset() {
        if (this.config.reversed) {
            this.fallTimer.start();
            this.gameClock.start();
            this.comboTimer.start();
        }
    }

    /**
     * Waits until the start time held in the store, redrawing opponents each frame. It plays
     * sample 9 whenever the displayed whole second changes and sample 10 at zero, then schedules
     * sounds relative to that start time.
     */
    private void runCountdown() throws ConditionException {
        if (this.config.active) {
            this.recorder.session.tick();
        }
        long remaining = this.host.store.getLong(Strings.text("")) - this.host.elapsedMs();
        // Seconds are counted by truncation: 3400 ms remaining gives 3.
        int seconds = ((int) remaining) / 1000;
        boolean ticked = false;
        while (this.host.store.getLong(Strings.text("")) - this.host.elapsedMs() > 0) {
            if (this.config.active) {
                this.recorder.session.tick();
                this.recorder.process(false);
            }
            this.host.tick();
            refreshSlots();
            long previous = remaining;
            long current = this.host.store.getLong(Strings.text("")) - this.host.elapsedMs();
            remaining = current;
            // never let the displayed countdown go back up
            if (current > previous) {
                // For example, if previous was 2500 and current reads 2600, remaining becomes
                // 2497.
                remaining = previous - 3;
            }
            // Going from 3000 to 2999 ms changes the second from 3 to 2 and plays the tick. After
            // the first change, ticked stays true, so the flash value is refreshed every frame
            // after that.
            if (seconds != ((int) (remaining / 1000))) {
                Sound.playSample(9);
                ticked = true;
            }
            int newSeconds = (int) (remaining / 1000);
            seconds = newSeconds;
            if (ticked) {
                Textures.setFlashCountdown(remaining);
            }
            Textures.tick();
        }
        Clock.log(Strings.text(""));
        Sound.playSample(10);
        long zero = 0;
        Textures.setFlashCountdown(zero);
        // A fixed 400 ms pause follows the start sound.
        Clock.sleep(400L);
        Sound.scheduleSound(this.host, this.host.store.getLong(Strings.text("")), this.host.store.getLong(Strings.text("")) + this.hurryThresholdMs);
        if (!this.config.reversed) {
            Textures.setClock(this.host, this.host.store.getLong(Strings.text("")) + this.hurryThresholdMs);
            Sound.scheduleSound(this.host, this.host.store.getLong(Strings.text("")), this.host.store.getLong(Strings.text("")) + this.hurryThresholdMs);
        } else {
            // In reversed mode, no clock is set and the second sound uses a far larger offset than
            // hurryThresholdMs.
            Sound.scheduleSound(this.host, this.host.store.getLong(Strings.text("")), this.host.store.getLong(Strings.text("")) + 4611686018427387903L);
        }
        Textures.setFlashCountdown(0L);
    }

    /**
     * Promotes the preview piece and draws a new preview. The new piece keeps the column its
     * constructor gave it but is moved to the start row.
     */
    private void spawnNext() {
        this.currentPiece = this.nextPiece;
        this.nextPiece = spawnPiece();
        this.currentPiece.delay = 8.0f - (this.currentPiece.shape.length - 1);
        Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, roundCoord(this.currentPiece.speed), getLandingRow());
        Textures.setNextPreview(this.nextPiece.shape);
        Textures.setFallingPiece(this.currentPiece.shape);
        // Subtracting the elapsed time brings the fall timer back to zero, so the new piece gets a
        // full drop interval.
        this.fallTimer.addTime(-this.fallTimer.getElapsed());
    }

    // blends the early and the late garbage formula as the game clock advances
    private int garbageToSend(int lines, int combo) {
        double min = Math.min(1.0d, Math.max(0.0d, (this.gameClock.getElapsed() - 10000) / 100000.0d));
        int amount = (int) Math.round(scoreForPiece(lines, combo) * (1.0d - min) + lateScore(lines, combo) * min);
        // Prints the amount and both formula values to standard output on every clearing
        // placement.
        System.out.println(amount + " " + scoreForPiece(lines, combo) + " " + lateScore(lines, combo));
        if (this.hurryMode) {
            amount = amount * 2 + 1;
        }
        return amount;
    }

    /**
     * Removes one row by copying every row above it down by one and blanking row 0; rows below the
     * cleared row keep their indices.
     */
    private void clearRow(int row) {
        for (int i2 = row; i2 > 0; i2--) {
            for (int i3 = 0; i3 < 10; i3++) {
                this.board[i2][i3] = this.board[i2 - 1][i3];
            }
        }
        for (int i4 = 0; i4 < 10; i4++) {
            this.board[0][i4] = 0;
        }
    }

    /**
     * Amounts below 1 are ignored, and so is everything when the player list has fewer than two
     * entries. Otherwise the amount goes to the local score and is also added to a value kept in
     * the store.
     */
    private void addScore(int amount) throws ConditionException {
        if (amount < 1) {
            return;
        }
        if (this.host.store.getInts(Strings.text("")).length < 2) {
            return;
        }
        this.score += amount;
        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) + amount);
    }

    private boolean isRowFull(int row) {
        for (int i2 = 0; i2 < 10; i2++) {
            if (this.board[row][i2] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels queued garbage rows oldest first, one per unit of amount, and returns what is left.
     * With 3 rows queued and an amount of 4, the queue empties and 1 is returned. Sample 5 plays
     * once if anything was removed.
     */
    private int removeGarbage(int amount) {
        boolean removed = false;
        while (this.garbageQueue.size() > 0 && amount > 0) {
            this.garbageQueue.remove(0);
            amount--;
            removed = true;
            Textures.drawCountdown(1);
            // garbageTimer is paused around each Textures call, so drawing time is not counted by
            // it.
            this.garbageTimer.pause();
            Textures.setCounterValue(this.garbageQueue.size());
            this.garbageTimer.start();
        }
        if (removed) {
            Sound.playSample(5);
        }
        return amount;
    }

    /**
     * After turning, tries the piece at its column, then one left, one right, two right and two
     * left, and keeps the first that fits.
     */
    private void rotatePiece() {
        this.currentPiece.rotate();
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed, this.currentPiece.delay)) {
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed - 1.0f, this.currentPiece.delay)) {
            this.currentPiece.speed -= 1.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed + 1.0f, this.currentPiece.delay)) {
            this.currentPiece.speed += 1.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed + 2.0f, this.currentPiece.delay)) {
            this.currentPiece.speed += 2.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed - 2.0f, this.currentPiece.delay)) {
            this.currentPiece.speed -= 2.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        // If none of the five offsets fits, three more rotate calls undo the turn; the column is
        // left unchanged.
        this.currentPiece.rotate();
        this.currentPiece.rotate();
        this.currentPiece.rotate();
    }

    /**
     * Sets the volume from the stack height: the volume is (8 - (top row - 8)) / 8, and is 0 when
     * that difference exceeds 8. A top row of 12 gives 0.5, 20 gives 0, and 6 gives 1.25.
     */
    private void updateTension() {
        int stackHeight = getStackHeight() - 8;
        if (stackHeight > 8) {
            Sound.setVolume(0.0f);
        } else {
            Sound.setVolume((8 - stackHeight) / 8.0f);
        }
    }

    /**
     * Runs on every frame in which handleFall does not move the piece. When a running combo
     * countdown has reached zero, it clears the combo, stops the timer and writes -1 to the store
     * only if that value is not already -1.
     */
    private void handleIdle() throws ConditionException {
        long elapsed = this.comboTimer.getElapsed();
        if (elapsed <= 0 && this.comboTimer.running) {
            this.comboCount = 0;
            this.comboTimer.pause();
            this.comboTimer.reset(0L);
            if (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) != -1) {
                this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), -1);
            }
        }
        // The combo count and its remaining time are redrawn every frame, even after a reset.
        Textures.setScore(this.comboCount);
        Textures.setBonusCountdown(elapsed);
    }

    /**
     * Early-game garbage formula: lines / 1.25 plus a bonus by combo tier. Combos 0-2 add 0, 3-5
     * add 1, 6-9 add 2, and any other value adds 5. Four lines at combo 7 gives 3.2 + 2 = 5.2.
     */
    private double scoreForPiece(int lines, int combo) {
        double d = lines / 1.25d;
        switch (combo) {
            case 0:
            case 1:
            case 2:
                return d + 0.0d;
            case 3:
            case 4:
            case 5:
                return d + 1.0d;
            case 6:
            case 7:
            case 8:
            case 9:
                return d + 2.0d;
            default:
                return d + 5.0d;
        }
    }

    /**
     * Late-game formula, weighted by lines and combo. Three lines at combo 3 give 3.6 + 2 = 5.6.
     */
    private double lateScore(int lines, int combo) {
        return lines * 1.2d + combo / 1.5d;
    }

    /**
     * Returns the index of the first row from the top that has at least five filled cells, or 25
     * if none does, so a smaller result means a taller stack.
     */
    private int getStackHeight() {
        for (int i = 0; i < 26; i++) {
            int filled = 0;
            for (int i3 = 0; i3 < 10; i3++) {
                if (this.board[i][i3] != 0) {
                    filled++;
                }
            }
            if (filled >= 5) {
                return i;
            }
        }
        return 26 - 1;
    }

    /**
     * Weighted random draw. Each weight is halved and given a random value in [0, 1), the largest
     * wins (on a tie, the lowest index wins), and the winner's weight is divided by 3.5 so that
     * kind is less likely to come again right away.
     */
    private Piece spawnPiece() {
        // weights refers to the same array as pieceWeights, so the updates below change the stored
        // weights directly.
        double[] weights = this.pieceWeights;
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= weights.length) {
                break;
            }
            int i3 = i2;
            weights[i3] = weights[i3] / 2.0d;
            weights[i2] = weights[i2] + this.random.nextDouble();
            i = i2 + 1;
        }
        int i4 = 0;
        int i5 = 1;
        while (true) {
            int i6 = i5;
            if (i6 >= this.pieceWeights.length) {
                break;
            }
            if (weights[i6] > weights[i4]) {
                i4 = i6;
            }
            i5 = i6 + 1;
        }
        int i7 = i4;
        Piece piece = null;
        this.pieceWeights[i4] = weights[i4] / 3.5d;
        // The index picks a piece class, and that class's configured rotation count is applied.
        // The OPiece gets no rotation.
        switch (i7) {
            case 0:
                piece = new ZPiece();
                for (int i8 = 0; i8 < this.config.zRotation; i8++) {
                    piece.rotate();
                }
                break;
            case 1:
                piece = new TPiece();
                for (int i9 = 0; i9 < this.config.tRotation; i9++) {
                    piece.rotate();
                }
                break;
            case 2:
                piece = new SPiece();
                for (int i10 = 0; i10 < this.config.sRotation; i10++) {
                    piece.rotate();
                }
                break;
            case 3:
                piece = new IPiece();
                for (int i11 = 0; i11 < this.config.iRotation; i11++) {
                    piece.rotate();
                }
                break;
            case 4:
                piece = new JPiece();
                for (int i12 = 0; i12 < this.config.jRotation; i12++) {
                    piece.rotate();
                }
                break;
            case 5:
                piece = new LPiece();
                for (int i13 = 0; i13 < this.config.lRotation; i13++) {
                    piece.rotate();
                }
                break;
            case 6:
                piece = new OPiece();
                break;
        }
        return piece;
    }

    /**
     * Lists full rows in ascending index order, top to bottom. clearRowsAt depends on that order.
     */
    private int[] getFullRows() {
        Vector vector = new Vector();
        for (int i = 0; i < 26; i++) {
            if (isRowFull(i)) {
                vector.add(Integer.valueOf(i));
            }
        }
        int[] rows = new int[vector.size()];
        for (int i2 = 0; i2 < rows.length; i2++) {
            rows[i2] = ((Integer) vector.get(i2)).intValue();
        }
        return rows;
    }

    /**
     * Called only when a placement clears no lines. It animates every queued row, then pushes them
     * in one at a time in queue order, so the oldest row ends up highest and the newest at the
     * bottom.
     */
    private void flushGarbage() {
        int[] holes = new int[this.garbageQueue.size()];
        for (int i = 0; i < holes.length; i++) {
            // holes lists the queue newest first, for the animation.
            holes[(holes.length - 1) - i] = this.garbageQueue.elementAt(i);
        }
        Sound.playSample(4);
        this.garbageTimer.pause();
        Textures.startLineClear(holes);
        this.garbageTimer.start();
        while (this.garbageQueue.size() > 0) {
            addGarbage(1, this.garbageQueue.remove(0));
        }
        Textures.setBoard(this.board);
        this.garbageTimer.pause();
        Textures.setCounterValue(this.garbageQueue.size());
        this.garbageTimer.start();
        updateTension();
    }

    /**
     * Adds time to the combo countdown: 1300 * ((lines + 2) / 2) / (combo² + 1) + 200 ms. Clearing
     * 2 lines at combo 0 adds 2800 ms, and at combo 2 it adds 720 ms. The timer is restarted only
     * if it was running before.
     */
    private void updateSpeed(int lines, int combo) {
        boolean wasRunning = this.comboTimer.running;
        this.comboTimer.reset((long) (this.comboTimer.getElapsed() + (1300.0d * ((lines + 2) / 2.0d / ((combo * combo) + 1))) + 200.0d));
        if (wasRunning) {
            this.comboTimer.start();
        }
    }

    /**
     * Rebuilds the opponent slots from the store's player list minus this player's id. The arrays
     * are one shorter than the list, so the id must appear in it exactly once; waitForStart calls
     * this only after the id shows up.
     */
    private void refreshSlots() throws ConditionException {
        int[] readIntArray = this.host.store.getInts(Strings.text(""));
        this.slotIds = new int[readIntArray.length - 1];
        this.slotNames = new String[readIntArray.length - 1];
        int i = 0;
        for (int i2 = 0; i2 < readIntArray.length; i2++) {
            if (this.host.playerId() != readIntArray[i2]) {
                this.slotIds[i] = readIntArray[i2];
                this.slotNames[i] = this.host.store.getString(Strings.text("") + this.slotIds[i] + Strings.text(""));
                i++;
            }
        }
        Textures.setBoardLabels(this.slotNames);
        for (int i3 = 0; i3 < this.slotIds.length; i3++) {
            // An opponent with no published board is shown as an empty 26-by-10 grid.
            if (this.host.store.getByteTable(Strings.text("") + this.slotIds[i3] + Strings.text("")) == null) {
                Textures.setCellGrid(i3, new byte[26][10]);
            } else {
                Textures.setCellGrid(i3, this.host.store.getByteTable(Strings.text("") + this.slotIds[i3] + Strings.text("")));
            }
            // An opponent's slot is highlighted when its status value is 3 or 4.
            Textures.setHighlight(i3, this.host.store.getInt(Strings.text("") + this.slotIds[i3] + Strings.text("")) == 3 || this.host.store.getInt(Strings.text("") + this.slotIds[i3] + Strings.text("")) == 4);
        }
        // Unused slots up to the ninth are highlighted and blanked.
        for (int length = this.slotIds.length; length < 9; length++) {
            Textures.setHighlight(length, true);
            Textures.setCellGrid(length, new byte[26][10]);
        }
    }

    /**
     * Shifts all rows up by count, dropping the top count rows, and fills the bottom count rows
     * with 8 except at column hole. With count 1 and hole 3, row 25 becomes 8 everywhere but
     * column 3.
     */
    public void addGarbage(int count, int hole) {
        for (int i2 = 0; i2 < 26; i2++) {
            if (i2 - count >= 0) {
                for (int i3 = 0; i3 < 10; i3++) {
                    this.board[i2 - count][i3] = this.board[i2][i3];
                }
            }
        }
        for (int i4 = 26 - count; i4 < 26; i4++) {
            for (int i5 = 0; i5 < 10; i5++) {
                this.board[i4][i5] = (byte) (i5 != hole ? 8 : 0);
            }
        }
    }

    /**
     * Rounds half up by flooring value + 0.5: 2.5 gives 3, 2.4 gives 2, and -0.7 goes through -0.2
     * and gives -1.
     */
    private int roundCoord(float value) {
        float shifted = value + 0.5f;
        if (shifted >= 0.0f) {
            return (int) shifted;
        }
        return ((int) shifted) - 1;
    }

    @Override // unnamed.InputListener
    public boolean isEnabled() {
        return true;
    }

    /**
     * Catches up on gravity, one step per loop pass, and returns true only when placePiece reports
     * that the round ended. With dropInterval 390 and 800 ms elapsed, two steps run and 20 ms
     * carry over.
     */
    private boolean handleFall() throws ConditionException {
        while (true) {
            // Stops, after handleIdle, once no interval is due: elapsed is within dropInterval,
            // and a soft drop is not possible because elapsed is still within dropSpeed, the up
            // key is up, or the row below is blocked.
            if (this.fallTimer.getElapsed() <= this.dropInterval && (this.fallTimer.getElapsed() <= this.dropSpeed || !Keyboard2.isUpKeyDown(this) || !canPlace(this.currentPiece.shape, this.currentPiece.speed, this.currentPiece.delay + 1.0f))) {
                handleIdle();
                return false;
            }
            if (Keyboard2.isUpKeyDown(this) && canPlace(this.currentPiece.shape, this.currentPiece.speed, this.currentPiece.delay + 1.0f)) {
                // A soft drop uses up only dropSpeed of the timer; normal gravity uses up a full
                // dropInterval.
                this.fallTimer.addTime(-this.dropSpeed);
            } else {
                this.fallTimer.addTime(-this.dropInterval);
            }
            if (!canPlace(this.currentPiece.shape, this.currentPiece.speed, this.currentPiece.delay + 1.0f)) {
                if (placePiece()) {
                    return true;
                }
            } else {
                moveDownRow();
            }
            // placePiece pauses these timers, so they are restarted before the next pass.
            this.fallTimer.start();
            this.gameClock.start();
            this.comboTimer.start();
        }
    }

    private boolean isBlocked() {
        return !canPlace(this.currentPiece.shape, this.currentPiece.speed, this.currentPiece.delay);
    }

    /**
     * Steps the row down while the piece still fits, so the result is the row where a hard drop
     * would land.
     */
    private int getLandingRow() {
        float delay = this.currentPiece.delay;
        while (canPlace(this.currentPiece.shape, this.currentPiece.speed, delay + 1.0f)) {
            delay += 1.0f;
        }
        return (int) delay;
    }

    /**
     * Column and row are rounded with roundCoord. The shape must lie within columns 0-9 and end by
     * row 25, but cells above row 0 are skipped, so a piece may stick out above the top.
     */
    private boolean canPlace(byte[][] shape, float column, float row) {
        int roundCoord = roundCoord(column);
        int roundCoord2 = roundCoord(row);
        if (roundCoord < 0 || roundCoord + shape[0].length > 10 || roundCoord2 + shape.length > 26) {
            return false;
        }
        for (int i = 0; i < shape[0].length; i++) {
            for (int i2 = 0; i2 < shape.length; i2++) {
                if (i2 + roundCoord2 >= 0 && shape[i2][i] != 0 && this.board[i2 + roundCoord2][i + roundCoord] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves the piece one row down without checking; callers call canPlace first.
     */
    private void moveDownRow() {
        this.currentPiece.delay += 1.0f;
        Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
    }

    /**
     * Turns the piece the other way by rotating three times, then tries the same five column
     * offsets as rotatePiece. If none fits, one more rotate restores the original orientation.
     */
    private void rotateBack() {
        this.currentPiece.rotate();
        this.currentPiece.rotate();
        this.currentPiece.rotate();
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed, this.currentPiece.delay)) {
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed - 1.0f, this.currentPiece.delay)) {
            this.currentPiece.speed -= 1.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed + 1.0f, this.currentPiece.delay)) {
            this.currentPiece.speed += 1.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed + 2.0f, this.currentPiece.delay)) {
            this.currentPiece.speed += 2.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed - 2.0f, this.currentPiece.delay)) {
            this.currentPiece.speed -= 2.0f;
            Textures.setFallingPiece(this.currentPiece.shape);
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
            return;
        }
        this.currentPiece.rotate();
    }

    private void moveRight() {
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed + 1.0f, this.currentPiece.delay)) {
            this.currentPiece.speed += 1.0f;
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
        }
    }

    /**
     * Locks the current piece into the board and returns true if the next piece cannot fit, which
     * ends the round.
     */
    private boolean placePiece() throws ConditionException {
        this.fallTimer.pause();
        this.gameClock.pause();
        this.comboTimer.pause();
        this.pieceCount++;
        Sound.playSample(16);
        Textures.setPiecePosition(-10.0f, -10.0f, -10, -10);
        // Rows above the top are skipped. The byte casts truncate the positions, which matches
        // roundCoord for the whole-number positions used here.
        for (int i = 0; i < this.currentPiece.shape.length; i++) {
            int i2 = i;
            if (i2 + roundCoord(this.currentPiece.delay) >= 0) {
                for (int i3 = 0; i3 < this.currentPiece.shape[0].length; i3++) {
                    if (this.currentPiece.shape[i][i3] != 0) {
                        this.board[(byte) this.currentPiece.delay + i][(byte) this.currentPiece.speed + i3] = this.currentPiece.shape[i][i3];
                    }
                }
            }
        }
        Textures.setBoard(this.board);
        int[] fullRows = getFullRows();
        updateTension();
        if (fullRows.length > 0) {
            // updateSpeed runs before comboCount is increased, so the combo time added uses the
            // combo count before this clear.
            updateSpeed(fullRows.length, this.comboCount);
            clearRowsAt(fullRows);
            Sound.playSample(6);
            Textures.shiftRows(fullRows);
            Textures.setBoard(this.board);
            // chainCount counts how many combos have started.
            if (this.comboCount == 0) {
                this.chainCount++;
            }
            this.comboCount++;
            if (this.comboCount > this.maxCombo) {
                this.maxCombo = this.comboCount;
            }
            Sound.playCombo(this.comboCount);
            // Garbage first cancels queued incoming rows, and one is subtracted from the remainder
            // before it is credited. If 4 is sent with 3 queued, 1 - 1 = 0 and nothing is
            // credited.
            addScore(removeGarbage(garbageToSend(fullRows.length, this.comboCount)) - 1);
        } else if (this.garbageQueue.size() > 0) {
            flushGarbage();
        }
        this.host.store.putByteTable(Strings.text("") + this.host.playerId() + Strings.text(""), this.board);
        spawnNext();
        // Game over: the overlapping piece is still stamped onto the board, the board is
        // published, and status 3 is stored.
        if (isBlocked()) {
            for (int i4 = 0; i4 < this.currentPiece.shape.length; i4++) {
                int i5 = i4;
                if (i5 + roundCoord(this.currentPiece.delay) >= 0) {
                    for (int i6 = 0; i6 < this.currentPiece.shape[0].length; i6++) {
                        if (this.currentPiece.shape[i4][i6] != 0) {
                            this.board[(byte) this.currentPiece.delay + i4][(byte) this.currentPiece.speed + i6] = this.currentPiece.shape[i4][i6];
                        }
                    }
                }
            }
            this.host.store.putByteTable(Strings.text("") + this.host.playerId() + Strings.text(""), this.board);
            this.gameClock.pause();
            Clock.log(Strings.text(""));
            Sound.setVolume(0.0f);
            Textures.setPaused(true);
            Textures.tick();
            this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 3);
            return true;
        }
        this.fallTimer.start();
        this.gameClock.start();
        this.comboTimer.start();
        return false;
    }

    /**
     * Drains text messages. Messages with at least four parts whose first two parts match are
     * dispatched by split[3]: an opponent's board update, an opponent status change to refresh, or
     * a garbage amount read from the store with the message itself as the key.
     */
    private void processInput() throws ConditionException {
        while (true) {
            String nextCommand = Keyboard2.pollText(this);
            String str = nextCommand;
            if (nextCommand == null) {
                return;
            }
            String[] split = str.split(Strings.text(""));
            if (str.equals(Strings.text(""))) {
                refreshSlots();
            }
            if (split.length > 3 && split[0].equals(Strings.text("")) && split[1].equals(Strings.text(""))) {
                int parseInt = Integer.parseInt(split[2]);
                if (split[3].equals(Strings.text("")) && parseInt != this.host.playerId() && (parseInt = Clock.indexOf(this.slotIds, parseInt)) != -1) {
                    Textures.setCellGrid(parseInt, this.host.store.getByteTable(str));
                }
                int i2 = parseInt;
                if (split[3].equals(Strings.text("")) && parseInt != this.host.playerId() && (i2 = Clock.indexOf(this.slotIds, i2)) != -1) {
                    refreshSlots();
                }
                int amount;
                // For garbage, split[2] is compared with this player's id and split[4] is the
                // other id. Garbage aimed here is queued; garbage from this player to another
                // raises a per-target counter; garbage between two others is only drawn.
                if (split[3].equals(Strings.text("")) && (amount = this.host.store.getInt(str)) > 0) {
                    if (parseInt == this.host.playerId()) {
                        // incoming garbage rows share one random hole column
                        Integer num = new Integer((int) (Math.random() * 10.0d));
                        Textures.drawLinkToCounter(Clock.indexOf(this.slotIds, Integer.parseInt(split[4])), amount);
                        int i4 = 0;
                        while (i4 < amount) {
                            this.garbageQueue.add(num);
                            this.linesReceived++;
                            i4++;
                        }
                        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), this.linesReceived);
                        Sound.playSample(2);
                        this.garbageTimer.pause();
                        Textures.setCounterValue(this.garbageQueue.size());
                        this.garbageTimer.start();
                    } else if (Integer.parseInt(split[4]) == this.host.playerId()) {
                        Textures.drawLinkFromField(Clock.indexOf(this.slotIds, Integer.parseInt(split[2])), amount);
                        String str2 = Strings.text("") + this.host.playerId() + Strings.text("") + Integer.parseInt(split[2]);
                        this.host.store.putInt(str2, this.host.store.getInt(str2) + amount);
                        Sound.playSample(3);
                    } else {
                        Textures.drawLink(Clock.indexOf(this.slotIds, Integer.parseInt(split[4])), Clock.indexOf(this.slotIds, Integer.parseInt(split[2])), amount);
                    }
                }
            }
        }
    }

    /**
     * Handles queued key events, plus auto-repeat for held left and right keys. It returns true
     * only when a hard drop ends the round. With allowMoves false, only escape has any effect.
     */
    private boolean processEvents(boolean allowMoves) throws ConditionException {
        while (true) {
            int pollKey = Keyboard2.pollKeyEvent(this);
            int key = pollKey;
            if (pollKey == -1) {
                break;
            }
            // Escape discards any other pending keys, then waits for a confirmation. Without
            // recording, in reversed mode, or when the recorder count is not 1, confirming sets
            // status 5 and a loss; otherwise confirming sets status 3 with survived true. A
            // ConditionException from the wait is ignored.
            if (Keyboard2.isEscapeKey(key)) {
                while (true) {
                    int pollKey2 = Keyboard2.pollKeyEvent(this);
                    key = pollKey2;
                    if (pollKey2 == -1) {
                        break;
                    }
                }
                try {
                    if (!this.config.active || this.config.reversed || this.recorder.count != 1) {
                        if (ConditionWaiter.waitFor(Strings.text(""), false, this)) {
                            this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 5, true);
                            Sound.setVolume(0.0f);
                            this.survived = false;
                        }
                    } else if (ConditionWaiter.waitFor(Strings.text(""), false, this)) {
                        this.host.store.putInt(Strings.text("") + this.host.playerId() + Strings.text(""), 3, true);
                        Sound.setVolume(0.0f);
                        this.host.tick();
                        this.recorder.session.tick();
                        this.survived = true;
                    }
                } catch (ConditionException ignored) {
                }
            }
            if (Keyboard2.isLeftKey(key) && allowMoves) {
                this.moveCount++;
                moveLeft();
                this.pendingInput = new RateLimiter(203);
            }
            if (Keyboard2.isRightKey(key) && allowMoves) {
                this.moveCount++;
                moveRight();
                this.pendingInput = new RateLimiter(205);
            }
            // The confirm key turns the piece the opposite way to the rotate key.
            if (Keyboard2.isConfirmKey(key) && allowMoves) {
                this.moveCount++;
                rotateBack();
            }
            if (Keyboard2.isRotateKey(key) && allowMoves) {
                this.moveCount++;
                rotatePiece();
            }
            if (Keyboard2.isDropKey(key) && allowMoves) {
                this.moveCount++;
                // A hard drop moves the piece to its landing row and locks it at once, without
                // waiting for gravity.
                this.currentPiece.delay = getLandingRow();
                Textures.shiftField(this.currentPiece.delay);
                Sound.playSample(15);
                Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
                if (placePiece()) {
                    return true;
                }
            }
            if (Keyboard2.isUpKey(key) && allowMoves) {
                this.moveCount++;
                // Pressing up rearms the fall timer at dropSpeed, which speeds up the next
                // handleFall step.
                this.fallTimer.reset(this.dropSpeed);
                this.fallTimer.start();
            }
        }
        if (Keyboard2.isLeftKeyDown(this) && allowMoves && this.pendingInput.tryAcquire(203)) {
            moveLeft();
        }
        if (Keyboard2.isRightKeyDown(this) && allowMoves && this.pendingInput.tryAcquire(205)) {
            moveRight();
        }
        return false;
    }

    private void moveLeft() {
        if (canPlace(this.currentPiece.shape, this.currentPiece.speed - 1.0f, this.currentPiece.delay)) {
            this.currentPiece.speed -= 1.0f;
            Textures.setPiecePosition(this.currentPiece.speed, this.currentPiece.delay, (int) this.currentPiece.speed, getLandingRow());
        }
    }

    @Override // unnamed.Task
    public boolean step() throws ConditionException {
        if (this.dynamicSpeed) {
            this.dropInterval = (int) Math.max(40.0d, 600.0d - ((this.config.startSpeed - 1) * 60.0d) - (this.gameClock.getElapsed() / 1000.0d));
        }
        try {
            if (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) != 3) {
                handleFall();
            }
            this.host.tick();
            processInput();
            if (this.config.active) {
                this.recorder.session.tick();
            }
            if (this.config.active) {
                this.recorder.process(true);
            }
            Textures.tick();
            if (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) == 5) {
                return false;
            }
        } catch (ConditionException e) {
            Sound.setVolume(0.0f);
            this.survived = false;
            return false;
        }
        if (this.host.store.getInt(Strings.text("") + this.host.playerId() + Strings.text("")) == 3 && this.config.reversed) {
            return false;
        }
        return true;
    }

    /**
     * Clears rows in ascending order. Clearing an upper row only moves rows above it, so the lower
     * indices still left in the list stay valid.
     */
    private void clearRowsAt(int[] rows) {
        for (int i = 0; i < rows.length; i++) {
            clearRow(rows[i]);
        }
    }

    /**
     * Polls every 10 ms, with moves disabled, until this player's id appears in the store's player
     * list. It then seeds Random from a value held in the store, so the piece sequence is fixed by
     * that seed, and fills the opponent slots.
     */
    private void waitForStart() throws ConditionException {
        while (true) {
            Sound.setVolume(0.0f);
            processEvents(false);
            this.host.tick();
            Clock.sleep(10L);
            if (-1 != Clock.indexOf(this.host.store.getInts(Strings.text("")), this.host.playerId())) {
                this.random = new Random(this.host.store.getLong(Strings.text("")));
                refreshSlots();
                return;
            }
        }
    }

    @Override // unnamed.InputListener
    public int getTimeout() {
        return 5;
    }
}
