package unnamed;

// the map's contents: the objects and the monsters on their cells, and the game that shows them
public class World
{
	public Grid objectGrid = new Grid();
	public Grid monsterGrid = new Grid();
	public GraphicsUtil scene;

	public World(GraphicsUtil scene)
	{
		// Units reach the view and the sprite sheet they draw with through scene.
		this.scene = scene;
	}
}
