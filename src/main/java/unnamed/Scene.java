/*
 * Base type for anything drawable by calling render without arguments.
 */
package unnamed;

public abstract class Scene
{
    public abstract void render();
    
    public Scene()
    {
    }
}
