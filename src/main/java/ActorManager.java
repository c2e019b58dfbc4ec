import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds everything on the board and draws it: the route nodes, the lands (one per node), the
 * castles, the decorations, and the pieces that move (players, gods, items).
 */
public class ActorManager {

	/** The route, in walking order; each node only has posX and posY. */
	public static Player[] nodes;
	/** Pieces drawn over the lands, in drawing order: players, gods, items and built castles. */
	public static Vector actors = new Vector();
	/** The lands of the level (WP objects), in level order. */
	public static Vector houses = new Vector();
	/** The castles of the level (CITY objects), in level order; hidden until built. */
	public static Vector castles = new Vector();
	public static Vector blockers = new Vector();
	public static Vector animations = new Vector();
	/** The two nodes each castle CITYnn stands on. */
	public static int[][] cityPairs = {{2, 3}};
	/** Set by checkCastleSite: a castle may be built at castleSite. */
	public static boolean castleAllowed = false;
	public static int castleSite = -1;
	/** Resources each built lumber mill, boat or mine gives its owner per turn. */
	public static int harvest = 2;

	public MenuScreen map;
	public Camera camera;

	public void setMap(MenuScreen map) {
		this.map = map;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public static void addPlayer(Player actor) {
		actors.addElement(actor);
	}

	public static void addWaypoint(Player land) {
		houses.addElement(land);
	}

	public static void addCity(Player city) {
		city.castleIndex = castles.size();
		city.visible = false;
		castles.addElement(city);
	}

	public static void addBlocker(Sprite tile) {
		blockers.addElement(tile);
	}

	public static void addAnimation(Sprite tile) {
		animations.addElement(tile);
	}

	/** Empties every list before a level is built; the nodes stay, they are loaded before this. */
	public static void clearAll() {
		actors.removeAllElements();
		houses.removeAllElements();
		castles.removeAllElements();
		blockers.removeAllElements();
		animations.removeAllElements();
		castleAllowed = false;
		castleSite = -1;
	}

	/** Called once the level objects are in place: no castle site is chosen yet. */
	public static void finishLoad() {
		castleAllowed = false;
		castleSite = -1;
	}

	/** The land that covers the node, or null. */
	public static Player getCell(int node) {
		for (int i = 0; i < houses.size(); i++) {
			Player land = (Player) houses.elementAt(i);
			if (land.waypoints[0] == node || land.waypoints[1] == node || land.waypoints[2] == node) {
				return land;
			}
		}
		return null;
	}

	/** What the player stands on: a built castle over its node, else the land of the node. */
	public static Player landAt(Player player) {
		for (int i = 0; i < castles.size(); i++) {
			Player city = (Player) castles.elementAt(i);
			if (city.visible && (city.waypoints[0] == player.waypoint || city.waypoints[1] == player.waypoint)) {
				return city;
			}
		}
		return getCell(player.waypoint);
	}

	/** The kind of the land under the player (7 is the bank), or -1 on a bare node. */
	public static int cellTypeAt(Player player) {
		Player land = getCell(player.waypoint);
		if (land == null) {
			return -1;
		}
		return land.kind;
	}

	/**
	 * A castle can be built when the node is one of a castle's two nodes, the castle is not built,
	 * and both lands have one owner and level 2.
	 */
	public static void checkCastleSite(int node) {
		castleAllowed = false;
		for (int i = 0; i < castles.size(); i++) {
			Player city = (Player) castles.elementAt(i);
			if (city.visible || (city.waypoints[0] != node && city.waypoints[1] != node)) {
				continue;
			}
			Player a = getCell(city.waypoints[0]);
			Player b = getCell(city.waypoints[1]);
			if (a.ownerIndex >= 0 && a.ownerIndex == b.ownerIndex && a.level == 2 && b.level == 2) {
				castleAllowed = true;
				castleSite = i;
				return;
			}
		}
	}

	/** The two houses of the castle site are merged away. */
	public static void prepareCastle() {
		Player city = (Player) castles.elementAt(castleSite);
		for (int i = 0; i < 2; i++) {
			Player land = getCell(city.waypoints[i]);
			land.visible = false;
			land.marked = true;
		}
	}

	/** Puts up the castle of the site for the owner and returns it. */
	public static Player buildCastle(Player owner) {
		Player city = (Player) castles.elementAt(castleSite);
		city.ownerIndex = getCell(city.waypoints[0]).ownerIndex;
		city.tier = owner.characterId;
		city.level = 2;
		city.visible = true;
		addPlayer(city);
		castleAllowed = false;
		castleSite = -1;
		return city;
	}

	/** Takes the castle down; its two lands come back empty and keep their owner. */
	public static void removeCastle(int castleIndex) {
		Player city = (Player) castles.elementAt(castleIndex);
		city.visible = false;
		actors.removeElement(city);
		for (int i = 0; i < 2; i++) {
			Player land = getCell(city.waypoints[i]);
			land.visible = true;
			land.marked = false;
			land.level = -1;
		}
	}

	/** Demolishes every building on land of the kind (1 lumber mills, 2 boats, 3 mines). */
	public static void destroyProperty(int kind) {
		for (int i = 0; i < houses.size(); i++) {
			Player land = (Player) houses.elementAt(i);
			if (land.kind == kind) {
				land.demolish();
			}
		}
	}

	/** A bankrupt player's lands and castles go back to the bank; the main cities stay. */
	public static void releaseProperty(int owner) {
		for (int i = 0; i < castles.size(); i++) {
			Player city = (Player) castles.elementAt(i);
			if (city.visible && city.ownerIndex == owner) {
				city.visible = false;
				actors.removeElement(city);
			}
		}
		for (int i = 0; i < houses.size(); i++) {
			Player land = (Player) houses.elementAt(i);
			if (land.ownerIndex == owner && land.kind != 6) {
				land.ownerIndex = -1;
				land.tier = 0;
				land.level = -1;
				land.buildState = 0;
				land.visible = true;
				land.marked = false;
			}
		}
	}

	/** End of the player's turn: each of its built resource plots yields its resource. */
	public static void collectHarvest(Player player) {
		for (int i = 0; i < houses.size(); i++) {
			Player land = (Player) houses.elementAt(i);
			if (land.buildState == 2 && land.tier == player.characterId && land.kind >= 1 && land.kind <= 3) {
				player.resources[land.kind - 1] += harvest;
			}
		}
	}

	/** Steps the decoration animations and the god and item pieces. */
	public void updateActors() {
		for (int i = 0; i < animations.size(); i++) {
			((Sprite) animations.elementAt(i)).nextFrame();
		}
		for (int i = 0; i < actors.size(); i++) {
			Player actor = (Player) actors.elementAt(i);
			if (!actor.isStatic && actor.characterId == 0) {
				actor.nextFrame();
			}
		}
	}

	/** The map, then the lands, the decorations and the pieces, all shifted by the camera. */
	public void draw(Graphics g) {
		map.draw(g, camera.x, camera.y);
		for (int i = 0; i < houses.size(); i++) {
			Player land = (Player) houses.elementAt(i);
			if (land.visible) {
				land.draw(g, camera.x, camera.y);
			}
		}
		for (int i = 0; i < blockers.size(); i++) {
			Sprite tile = (Sprite) blockers.elementAt(i);
			tile.draw(g, tile.posX - camera.x, tile.posY - camera.y);
		}
		for (int i = 0; i < animations.size(); i++) {
			Sprite tile = (Sprite) animations.elementAt(i);
			tile.draw(g, tile.posX - camera.x, tile.posY - camera.y);
		}
		for (int i = 0; i < actors.size(); i++) {
			((Player) actors.elementAt(i)).draw(g, camera.x, camera.y);
		}
	}
}
