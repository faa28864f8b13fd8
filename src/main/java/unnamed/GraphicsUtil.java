package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the game: its data, its map view and units, its keys, its frame
public class GraphicsUtil
{
	static final int NO_KEY = 0xfffffff;

	// frames a key is held before it repeats
	private static final int REPEAT_DELAY = 4;

	public static DataInputStream stream;

	// negative while the game is loading, 0 once it has begun
	public int state = -1;

	public World world;
	public TileMapView view;
	public Image sprites;

	private int repeatKey = NO_KEY;

	public GraphicsUtil(GameCanvas canvas)
	{
		world = new World(this);
	}

	// reads /game.dat: the tileset, the tile and unit types, the map, then the objects and the monsters
	public void load()
	{
		try {
			stream = new DataInputStream(getClass().getResourceAsStream("/game.dat"));
			Tileset tileset = new Tileset();
			// These reads must keep the file's order: tile types, unit types, then the map.
			TileMapView.loadTypes(stream);
			Unit.loadTypes(stream);
			TileMapView.setViewSize(8, 8);
			view = new TileMapView(world, tileset, stream);
			Grid grid = world.objectGrid;
			// Two passes over one record layout, objects first and then monsters.
			for (int i = 0; i < 2; i++, grid = world.monsterGrid) {
				// A count byte (0 to 255), then three bytes per unit: its type and its cell x and
				// y.
				for (int count = stream.readUnsignedByte(); count > 0; count--) {
					MapObject unit = new MapObject(world, stream.readUnsignedByte());
					byte[] cell = new byte[2];
					stream.readFully(cell);
					unit.setData(cell);
					grid.put(unit);
				}
			}
			stream.close();
			sprites = Image.createImage("/sprites.png");
		} catch (Exception e) {}
	}

	// play starts with the focus on the first cell, the view centred on it and the fog lifted round it
	public void begin()
	{
		view.focusX = 0;
		view.focusY = 0;
		view.centerOnFocus();
		reveal();
		state = 0;
	}

	// reveals the focus cell and its neighbours inside the map
	private void reveal()
	{
		// Off-map cells give -1 and are skipped, so a focus on 0,0 reveals only cells 0..1 by
		// 0..1.
		for (int y = view.focusY - 1; y <= view.focusY + 1; y++)
			for (int x = view.focusX - 1; x <= view.focusX + 1; x++)
				if (view.tileAt(x, y) != -1) view.revealCell(x, y);
	}

	public void setKey(int key)
	{
		if (key == NO_KEY) return;
		repeatKey = key;
		view.handleKey(key);
		reveal();
	}

	public void processKeys(int key, int repeat)
	{
		// Only the last key set repeats, and only once its repeat count passes REPEAT_DELAY, from
		// 5 on.
		if (key == repeatKey && repeat > REPEAT_DELAY) setKey(key);
	}

	public void releaseKey(int key)
	{
		if (key == repeatKey) repeatKey = NO_KEY;
	}

	// each object with no projectile in flight fires at a monster in range; its projectile moves on
	public void tick()
	{
		for (Enumeration e = world.objectGrid.units(); e.hasMoreElements();) {
			Unit unit = (Unit) e.nextElement();
			// Range in cells is turned into map pixels and compared squared: range 5 gives 80, so
			// 6400.
			int range = Unit.rangeTable[unit.typeId] << 4;
			// Stops at the first monster in range, and a unit already moving takes no new target.
			for (Enumeration m = world.monsterGrid.units(); !unit.moving && m.hasMoreElements();) {
				Unit monster = (Unit) m.nextElement();
				if (unit.distanceSquared(monster.getX(), monster.getY()) <= range * range) {
					unit.target = monster;
					unit.hasTarget = true;
					unit.homeX = unit.getX();
					unit.homeY = unit.getY();
					unit.targetX = monster.getX();
					unit.targetY = monster.getY();
					unit.phaseCounter = 0;
					unit.moving = true;
				}
			}
			Unit target = unit.target;
			if (unit.update(Unit.speedTable[unit.typeId])) {
				// killed: it leaves its grid and its cell is redrawn without it
				world.monsterGrid.get(target.getX(), target.getY(), true);
				view.drawCell(target.getX() >> 4, target.getY() >> 4, true);
			}
		}
	}

	public void draw(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		view.drawViewport(g);
		Grid grid = world.objectGrid;
		for (int i = 0; i < 2; i++, grid = world.monsterGrid) {
			for (Enumeration e = grid.units(); e.hasMoreElements();) {
				Unit unit = (Unit) e.nextElement();
				unit.draw(g);
				unit.render(g);
				// Units leave their own clip, so it is widened again before the next unit and the
				// focus box.
				g.setClip(0, 0, 128, 128);
			}
		}
		g.setColor(0xffff00);
		// drawRect covers width + 1 pixels, so 15 outlines a 16 pixel cell.
		g.drawRect(view.focusScreenX(), view.focusScreenY(), 15, 15);
	}

	// draws the w x h part of img at sx,sy to x,y
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h)
	{
		g.setClip(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawSprite(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h)
	{
		drawRegion(g, img, x, y, sx, sy, w, h);
	}
}
