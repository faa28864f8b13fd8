package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base for units that fire projectiles. Per-type values live in the static tables, indexed by
 * typeId.
 */
public abstract class Unit 
{
	public World world;

	public int spawnIndex;
	public int frameCount;

	public int typeId;
	public int maxHealthCopy;
	
	public int lastHealth;
	public int speed;
	public int health;
	public int shotTimer;

	public int state;
	public int stateTimer;
	public boolean hasTarget;
	
	public boolean moving;
	public int projX,projY; //  projectile location
	public Unit target;
	public int homeX,homeY;
	public int targetX,targetY;
	// counts up while the projectile travels, negative while the hit animation plays
	public int phaseCounter;

	public int cooldown;
	public int hitTimer;

	public boolean active;

	private static int typeCount;
	private static int extraCount;
	private static int totalTypes;

    public static byte[] sizeTable;
	public static byte[] flagTable;
	public static byte[] armorTable;
	public static byte[] hitsTable;
	public static byte[] rangeTable;
	public static byte[] speedTable;
	public static byte[] costTable;
	public static byte[] scoreTable; 
	public static byte[] spriteTable;
	public static byte[] soundTable;
	public static short[] xOffsetTable;
	public static short[] yOffsetTable;


	public Unit(World world, int typeId)
	{
		this.typeId = typeId;
		this.world = world;		//to access the scene for drawing projectiles
		active = false;
		frameCount = 0;
		setState(2);
	}

	// the x location of the unit
	public abstract int getX();

	// the y location of the unit
    public abstract int getY();

    // true if the unit is hit at the given point
    public abstract boolean hitsPoint(int x, int y, boolean b); 


	// draw the health bar for the unit
	public void drawHealthBar(Graphics g, int screenX, int screenY, int width)
	{
		final int HEIGHT = 3;
		g.setColor(0);
		g.fillRect(screenX-1,screenY-2,width+2,HEIGHT);
		g.setColor(0xff00);
		// Full health is sizeTable*10. With size 5, health 25 and width 20, the bar is 10 pixels
		// long.
		g.drawLine(screenX, screenY-1, screenX + ((health*width)/(sizeTable[typeId]*10)), screenY-1);		
	}

	 // draws the unit on the canvas
    public abstract void draw(Graphics g);

    // set the unit's attributes from the given data
    public abstract void setData(byte[] attrData); 

	// units state methods
	// set the object state, and reset the state timer
	public void setState(int state)
	{
		this.state = state;
		stateTimer = 0;
	}

	// apply damage and return the remaining health
	public int takeDamage(int damage)
	{
		hitTimer = 20; //show damage indicator for 20 ticks
		// Each hit deals 15 plus the given damage, less the target's armor.
		health -= (15+damage) - armorTable[typeId];
		if (health <= 0) {health = 0;  setState(1);}
		return health;
	}

	public void deactivate()
	{
		active = false;
	}

	public void activate()
	{
		active = true;
	}

	public int distanceSquared(int tx,int ty)
	{
		int x = getX();
		int y = getY();
		int dx = tx - x;
		int dy = ty - y;
		// Squared distance avoids a square root, so compare it with squared ranges.
		return dx*dx+dy*dy;
	}

	public boolean update(int tick)
	{
		//project: projX,projY  home: homeX,homeY  target: targetX,targetY
		if (moving){
			// A negative counter means the hit animation is playing. It reaches 0 after 3 frames.
			if (phaseCounter < 0){
				phaseCounter++;
				if (phaseCounter == 0){
					moving = false; //animation is done
				} 
			} else {
				phaseCounter++;
				int degrees, dx, dy;
				// Distance grows linearly. With tick 3, the 4th step is 12 units from home.
				int dist = phaseCounter * tick;

				if (tick > 0){
				// The direction runs from home to the stored target coordinates, not the target's
				// current position.
				degrees = Trig.atan2(targetX-homeX,targetY-homeY);
				dx = (dist * Trig.cos(degrees)) >> 10;
				dy = (dist * Trig.sin(degrees)) >> 10;
				projX = homeX + dx;
				projY = homeY + dy;
				}
				//check for ending the projectile and hitting the target
				if (target.hitsPoint(projX,projY,false)){
					// -3 starts the three-frame hit animation drawn by render().
					phaseCounter = -3;
					int newhealth = target.takeDamage(hitsTable[typeId]);
					if (newhealth <= 0){
						target = null;
						hasTarget = false;
						// Returns true only when this shot killed the target.
						return true;
					}
				} else if (dist > rangeTable[typeId] << 4){
					phaseCounter = -3;
				}


			} 
		}
		return false;
	}

	// draws the projectile, or the hit animation once it has landed
	public void render(Graphics g)
	{
		if (!moving)
			return;

		int sx1 = world.scene.view.toScreenX(projX);
		int sy1 = world.scene.view.toScreenY(projY);
		int sx0 = world.scene.view.toScreenX(homeX);
		int sy0 = world.scene.view.toScreenY(homeY);

		if (phaseCounter >= 0){
			// Types not listed draw nothing while in flight.
			switch (typeId){
				case 4:
					g.setColor(0x222222);
					g.fillRect(sx1-1,sy1-1,3,3);
					break;
				case 9:
					g.setColor(0xdefffb);
					g.fillRect(sx1-1,sy1-1,3,3);
					break;
				case 10:

					g.setColor(0xff0000);
					g.fillRoundRect(sx1-2,sy1-2,5,5,3,3);
					break;
				case 11:
					g.setColor(0xffffff);
					g.drawLine(sx0,sy0,sx1,sy1);
					break;
			}

		} else {
			//animation
			//phasecounter -3,-2,-1 -> src_x = 0,16,32
			GraphicsUtil.drawSprite(g, world.scene.sprites, sx1-7, sy1-7, (phaseCounter+3)*16, 0, 16,15);
		
		}
	}

	public static void loadTypes(DataInputStream s)
	{
		try {
			int first = s.readUnsignedByte();
			int recordSize = s.readUnsignedByte();

			typeCount = s.readUnsignedByte();
			extraCount = s.readUnsignedByte();

		    totalTypes = typeCount+extraCount;

			sizeTable = new byte[totalTypes];
			flagTable = new byte[totalTypes];
			armorTable = new byte[totalTypes];
			hitsTable = new byte[totalTypes];
			rangeTable = new byte[totalTypes];
			speedTable = new byte[totalTypes];
			costTable = new byte[totalTypes];
			scoreTable = new byte[totalTypes];
			spriteTable = new byte[totalTypes];
			soundTable = new byte[totalTypes];
			xOffsetTable = new short[totalTypes];
			yOffsetTable = new short[totalTypes];

			StreamInit.init(recordSize,first,s);

			for (int j=0;j<totalTypes;j++)
			{
				// Each record is 10 bytes followed by two shorts, read in this fixed order.
				sizeTable[j] = s.readByte();
				flagTable[j] = s.readByte();
				armorTable[j] = s.readByte();
				hitsTable[j] = s.readByte();
				rangeTable[j] = s.readByte();
				speedTable[j] = s.readByte();
				costTable[j] = s.readByte();
				scoreTable[j] = s.readByte();
				spriteTable[j] = s.readByte();
				soundTable[j] = s.readByte();

				xOffsetTable[j] = s.readShort();
				yOffsetTable[j] = s.readShort();
			}

		} catch(Exception e) {
			// A failed read leaves the remaining table entries at zero.
			return;

		}

	}

}
