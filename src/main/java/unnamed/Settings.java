/*
 * Snapshots GameConfig values into per-instance fields when constructed, along with the given
 * active and reversed flags.
 */
package unnamed;

public class Settings {

    public boolean active;
    public boolean reversed;
    /**
     * Field initializers run before the constructor body and read GameConfig once; later changes
     * to GameConfig do not reach this object.
     */
    public boolean oneMode = (GameConfig.mode == 1);
    public int iRotation;
    public int startSpeed = GameConfig.startSpeed;
    public int height  = GameConfig.staminaMax;
    public int jRotation;

    public int zRotation;
    public int tRotation;
    public int sRotation;

    public int lRotation;
    public Settings (Game game, boolean active, boolean reversed){
        this.active   = active;
        this.reversed = reversed;
        iRotation   = GameConfig.difficulty;
        jRotation   = GameConfig.speed;
        lRotation   = GameConfig.range;
        sRotation   = GameConfig.power;
        zRotation   = GameConfig.mode;
        tRotation   = GameConfig.rankBonus;
    }
}
