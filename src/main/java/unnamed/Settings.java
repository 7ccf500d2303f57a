package unnamed;

public class Settings {

    public boolean active;
    public boolean reversed;
    /**
     * Initialised from GameConfig when the object is created, before the constructor body runs.
     */
    public boolean oneMode = (GameConfig.mode == 1);
    public int startLevel;
    public int width   = GameConfig.healthMax;
    public int height  = GameConfig.staminaMax;
    public int rows;

    public int columns;
    public int lanes;
    public int delay;

    public int handSize;
    /**
     * Copies global GameConfig values at construction; later GameConfig changes do not reach this
     * object. game is not used.
     */
    public Settings (Game game, boolean active, boolean reversed){
        this.active   = active;
        this.reversed = reversed;
        startLevel  = GameConfig.difficulty;
        rows        = GameConfig.speed;
        handSize    = GameConfig.range;
        delay       = GameConfig.power;
        columns     = GameConfig.mode;
        lanes       = GameConfig.rankBonus;
    }
}
