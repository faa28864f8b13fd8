/*
 * Runs combat on the game as the phone starts it. One test waits for the live frame loop to kill
 * the monster at cell 0,1 beside the object at 1,1; the others build single units and drive
 * takeDamage and update by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CombatTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/**
	 * Cells are passed as bytes, so x and y must stay within 0 to 127.
	 */
	static MapObject unit(int type, int x, int y)
	{
		MapObject unit = new MapObject(Phone.game.world, type);
		unit.setData(new byte[] {(byte) x, (byte) y});
		return unit;
	}

	@Test
	public void objectsShootMonstersInRangeDead() throws Exception
	{
		Grid monsters = Phone.game.world.monsterGrid;
		Unit monster = monsters.get(8, 24, false);
		Unit farAway = monsters.get(14 * 16 + 8, 14 * 16 + 8, false);
		int fullHealth = farAway.health;
		Phone.waitFor(() -> monsters.get(8, 24, false) == null);
		assertEquals(0, monster.health);
		assertEquals(fullHealth, farAway.health);
		// its cell is redrawn without it
		assertEquals(GameTest.GROUND, Phone.screen()[(15 + 24) * 128 + 3]);
	}

	@Test
	public void damageIsLessArmourAndKillsAtZero()
	{
		MapObject monster = unit(1, 0, 0);
		int health = monster.health;
		assertEquals(health - (15 + 6 - Unit.armorTable[1]), monster.takeDamage(6));
		assertEquals(20, monster.hitTimer);
		assertEquals(0, monster.takeDamage(health));
		assertEquals(1, monster.state);
	}

	@Test
	public void aShotPastItsRangeMisses()
	{
		MapObject object = unit(4, 0, 8), monster = unit(1, 15, 8);
		object.target = monster;
		object.homeX = object.getX();
		object.homeY = object.getY();
		object.targetX = monster.getX();
		object.targetY = monster.getY();
		object.moving = true;
		// The shot ends when phaseCounter goes negative, and update must return false at every
		// step, since the shot never reaches the monster.
		while (object.phaseCounter >= 0)
			assertFalse(object.update(Unit.speedTable[4]));
		assertTrue(object.projX - object.homeX > Unit.rangeTable[4] << 4);
		assertEquals(Unit.sizeTable[1] * 10, monster.health);
	}
}
