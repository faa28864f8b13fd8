package unnamed;

import javax.microedition.lcdui.Graphics;

// a unit standing on one map cell
public class MapObject extends Unit
{
	public int cellX, cellY;

	public MapObject(World world, int typeId)
	{
		super(world, typeId);
	}

	// the centre of its cell, in map pixels
	public int getX()
	{
		// Cell 1 gives 24, the middle of pixels 16 to 31.
		return (cellX << 4) + 8;
	}

	public int getY()
	{
		return (cellY << 4) + 8;
	}

	public boolean hitsPoint(int x, int y, boolean b)
	{
		return (x >> 4) == cellX && (y >> 4) == cellY;
	}

	// the health bar while the damage indicator shows
	public void draw(Graphics g)
	{
		// hitTimer counts frames left to show the bar; each draw uses one.
		if (hitTimer <= 0) return;
		hitTimer--;
		TileMapView view = world.scene.view;
		drawHealthBar(g, view.toScreenX(getX()) - 7, view.toScreenY(getY()) - 7, 14);
	}

	// attrData: the unit's cell, x then y; it starts at full health
	public void setData(byte[] attrData)
	{
		// Bytes are signed, so values above 127 give negative cells.
		cellX = attrData[0];
		cellY = attrData[1];
		// Ten health per size unit: size 3 gives 30.
		health = sizeTable[typeId] * 10;
	}

	public void drawAt(Graphics g, int screenX, int screenY, int cellX, int cellY)
	{
		GraphicsUtil.drawSprite(g, world.scene.sprites, screenX + xOffsetTable[typeId], screenY + yOffsetTable[typeId],
				spriteTable[typeId] * 16, 16, 16, 16);
		// drawSprite leaves a 16 by 16 clip, so it is widened to the map again.
		g.setClip(0, 0, TileMapView.pixelWidth, TileMapView.pixelHeight);
	}
}
