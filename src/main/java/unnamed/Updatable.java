package unnamed;

/** Something that Textures polls once a frame. */
public interface Updatable {
    /**
     * Called once a frame by Textures for each registered object.
     */
    void poll();
}
