/*
 * Runs a staged loading screen between two other screens: switching sets it as the current screen,
 * and each later update does one step of loading until the target screen is ready. Before that, it
 * releases the old screen and, when leaving a type 2 screen for any screen other than type 1,
 * rebuilds the MapViewer sprite and frame images from the current game state's ".ff" resource. The
 * type of the target screen decides which steps run and how the progress bar scales. The shared
 * `step` counter links the work done in update to what paint draws. When no step is left, control
 * and cursor state pass to the target screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class LoadScreen extends Screen {
	Screen fromScreen, toScreen;
	public int step = 0;
	
	public LoadScreen() {
		type = 3;
	}
	public void setGame(Game game) {
		this.game = game;
	}
	public boolean switchTo(Screen fromScreen, Screen toScreen, byte entryState) {
		if(toScreen == null) return false;
		this.fromScreen = fromScreen;
		this.toScreen = toScreen;
		this.toScreen.entryState = entryState;
		
		if(this.fromScreen != null) {
			this.fromScreen.release();
			
			// Frames are only rebuilt when leaving type 2 for a screen other than type 1.
			if(this.fromScreen.type == 2 && this.toScreen.type != 1) {
				DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/man/" + GameState.current.id + ".ff"));
				try {
					// Skips a header of two bytes and a short that this code does not use.
					in.readByte();
					in.readByte();
					in.readShort();
					
					short spriteCount = in.readShort();
					// Clearing the reference first means the old image array can be collected
					// while the new one is allocated.
					MapViewer.sprites = null;
					MapViewer.sprites = new Image[spriteCount];
					for(int i = 0; i < spriteCount; i++) {
						short id = in.readShort();
						MapViewer.sprites[i] = loadImage("/mg/" + id + ".png");
					}
					
					short size = in.readShort();
					MapViewer.frames = null;
					MapViewer.frames = new Image[size];
					for(int i = 0; i < size; i++) {
						// Each frame's command shorts are read only to move past them. Only their
						// count matters: fewer than 6 passes 0 instead of `layout[i][5]`.
						byte cmdCount = in.readByte();
						for(int j = 0; j < cmdCount; j++) {
							in.readShort();
						}
						
						// frames cut from the shared sprite sheet are prerendered before the sheet is released
						if(MapViewer.layout[i][0] == Constants.SPRITE_INDEX) {
							MapViewer.frames[i] = Image.createImage(MapViewer.layout[i][3], MapViewer.layout[i][4]);
							Utils.drawSprite(MapViewer.frames[i].getGraphics(), MapViewer.sprites[MapViewer.layout[i][0]], MapViewer.layout[i][1], MapViewer.layout[i][2], MapViewer.layout[i][3], MapViewer.layout[i][4], cmdCount < 6 ? 0 : MapViewer.layout[i][5], 0, 0, 0);
						}
					}
					
					// The shared sheet is dropped once its frames are prerendered. Frames built
					// from other sprites stay null here.
					MapViewer.sprites[Constants.SPRITE_INDEX] = null;
					in.close();
				} catch(IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		
		// Loads image 0, the animated icon that drawProgress uses; update frees it when loading
		// ends.
		int[] indices = {0};
		loadImages(images, indices, "l");
		Game.screen = this;
		changed = false;
		timer = 0;
		
		return true;
	}
	/**
	 * Does one loading step per call and returns true while work remains. The first call after
	 * switchTo runs step 1. Type 0 has 4 steps, type 2 has 7 and type 1 has 3. The next call
	 * returns false.
	 */
	private boolean advanceLoad() {
		step++;
		
		if(toScreen.type == 0) {
			if(step == 1) {
				for(int i = 0; i < monsters.length; i++) {
					if(monsters[i].targeted || i == selected) SoundManager.instance.load("/s/" + monsters[i].soundId + ".otr", monsters[i].soundId);
				}
				return true;
			} else if(step == 2) {
				GameState.current.reset();
				return true;
			} else if(step == 3) {
				if(GameState.current.party != null) {
					for(int i = 0; i < GameState.current.party.members.length; i++) {
						SoundManager.instance.load("/s/" + GameState.current.party.members[i].soundId + ".otr", GameState.current.party.members[i].soundId);
					}
				}
				return true;
			} else if(step == 4) {
				SoundManager.instance.load("/s/399.otr", 399);
				return true;
			}
			// Reached only once the four type 0 steps are done, just before the method reports
			// completion.
			System.gc();
		} else if(toScreen.type == 2) {
			if(step == 1) {
				// Only the entries are cleared and the arrays are kept, so their images can be
				// collected.
				for(int i = 0; i < MapViewer.sprites.length; i++) MapViewer.sprites[i] = null;
				for(int i = 0; i < MapViewer.frames.length; i++) MapViewer.frames[i] = null;
				return true;
			} else if(step == 2) {
				loadMonsters(game.gameState.monsters);
				return true;
			} else if(step == 3) {
				// Does no work but still counts as a step, so the progress bar advances.
				return true;
			} else if(step == 4) {
				int[] ids = {1, 2, 3, 4, 5, 6, 7};
				for(int i = 0; i < ids.length; i++) {
					// Only missing backgrounds are loaded, so cached ones are reused.
					if(backgrounds[ids[i]] == null) backgrounds[ids[i]] = loadImage("/b/" + ids[i] + ".png");
				}
				return true;
			} else if(step == 5) {
				int[] ids = {0, 4, 5, 9, 15, 16, 17};
				for(int i = 0; i < ids.length; i++) {
					if(sheets[ids[i]] == null) sheets[ids[i]] = loadImage("/n/" + ids[i] + ".png");
				}
				return true;
			} else if(step == 6) {
				SoundManager.instance.load("/s/300.otr", 300);
				return true;
			} else if(step == 7) {
				return true;
			}
		} else if(toScreen.type == 1) {
			if(step == 1) {
				if(MapViewer.sprites != null) {
					for(int i = 0; i < MapViewer.sprites.length; i++) MapViewer.sprites[i] = null;
				}
				if(MapViewer.frames != null) {
					for(int i = 0; i < MapViewer.frames.length; i++) MapViewer.frames[i] = null;
				}
				return true;
			} else if(step == 2) {
				int[] ids = {0};
				for(int i = 0; i < ids.length; i++) {
					if(menuImages[ids[i]] == null) menuImages[ids[i]] = loadImage("/sm/" + i + ".png");
				}
				int[] iconIds = {9};
				loadImages(sheets, iconIds, "n");
				return true;
			} else if(step == 3) {
				return true;
			}
		}
		
	return false;
	}
	private void loadMonsters(Monster[] monsters) {
		int[] order = new int[monsters.length];
		for(int i = 0; i < monsters.length; i++) order[i] = i;
		// Sorts positions, not monsters, by ascending record index, so the file is read forward in
		// a single pass. For example, indices 7, 2, 5 give the order 1, 2, 0.
		for(int i = 0; i < monsters.length - 1; i++) for(int j = 0; j < monsters.length - 1 - i; j++) if(monsters[order[j]].index > monsters[order[j + 1]].index) {
			int temp = order[j];
			order[j] = order[j + 1];
			order[j + 1] = temp;
		}
		
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/monster.bin"));
		try {
			// The first header short is ignored. The second gives the fixed size of every record.
			in.readShort();
			short recordSize = in.readShort();
			short index = 0;
			byte[] data = new byte[recordSize];
			
			for(int i = 0; i < order.length; i++) {
				if(i == 0) {
					in.skip(monsters[order[0]].index * recordSize);
					in.readFully(data);
				} else if(monsters[order[i]].index - index > 0) {
					// Skip one record fewer, since the previous read already consumed one. With
					// indices 2 then 5 and recordSize 40: skip 80 and read the third record, then
					// skip (5-2-1)*40 = 80 and read the sixth. A repeated index skips nothing and
					// reparses the previous buffer.
					in.skip((monsters[order[i]].index - index - 1) * recordSize);
					in.readFully(data);
				}
				
				parseMonster(data, monsters[order[i]]);
				// Remembers the last record read, so the next skip is relative to it.
				index = monsters[order[i]].index;
			}
			in.close();
		} catch(IOException exception) {
			exception.printStackTrace();
		}
	}
	/**
	 * Fills the monster from one fixed-size record, reading in the order the file uses. The record
	 * must hold every short the skill and stats loops read.
	 */
	public void parseMonster(byte[] data, Monster monster) throws IOException {
		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(byteIn);
		monster.baseIndex = monster.index;
		in.readShort();
		monster.attack = in.readShort();
		monster.defense = in.readShort();
		monster.speed = in.readByte();
		monster.level = in.readByte();
		monster.element = in.readByte();
		// Experience and HP start equal to their maximums; MP has a separate stored maximum.
		monster.exp = monster.maxExp = in.readInt();
		monster.hp = monster.maxHp = in.readShort();
		monster.mp = in.readShort();
		monster.maxMp = in.readShort();
		monster.str = in.readShort();
		monster.agi = in.readShort();
		monster.intel = in.readShort();
		monster.luck = in.readShort();
		monster.reward = in.readShort();
		monster.gold = in.readShort();
		
		// The skill count comes from `InfoBar.stats[9]`, not from the record, and each skill takes
		// two shorts.
		monster.skillCount = (byte)InfoBar.stats[9];
		monster.skills = new short[monster.skillCount][2];
		for(int i = 0; i < monster.skills.length; i++) for(int j = 0; j < monster.skills[i].length; j++) monster.skills[i][j] = in.readShort();
		
		// How many shorts are read here depends on the dimensions of the monster's existing stats
		// array.
		for(int i = 0; i < monster.stats.length; i++) for(int j = 0; j < monster.stats[i].length; j++) monster.stats[i][j] = in.readShort();
		in.close();
		byteIn.close();
	}

	public void paint() {
		drawProgress();
	}
	public void update() {
		if(!advanceLoad()) {
			// switchTo does not reset `step`, so it must be set back to 0 here for the next load
			// to start at step 1.
			step = 0;
			syncState();
			int[] indices = {0};
			freeImages(images, indices);
		}
	}

	public void release() {

	}

	public void changeState(byte oldState, byte newState) {
		
	}
	public void keyPressed(int key) {
		
	}
	public void keyReleased(int key) {
		
	}
	
	private void drawProgress() {
		fillRect(0, 0, 0, 176, 208, 0);
		drawBar(0, 84, 176, 40, 0x903500);
		// The icon's x position moves with the frame counter: frame%6 from 0 to 5 gives offsets 0,
		// 5, 11, 16, 22 and 28, so x runs from 36 to 64.
		drawImage(images[0], 35, 69, 36 + 28 * (game.frame % 6) / 5, 13, 0, 0);
		fillRect(0x470700, 30, 101, 116, 6, 0);
		// The black inner track is 114 pixels wide at x 31, inside a 116-by-6 border.
		fillRect(0x000000, 31, 102, 114, 4, 0);
		if(toScreen.type == 0) {
			// Type 0 uses 4 steps: step 4 shows 100% and a bar 112 pixels wide. Type 2 uses 7
			// steps: step 7 shows 98% and a 112-pixel bar. Type 1 uses 3 steps: step 3 shows 99%
			// and a 114-pixel bar.
			drawText(step * 25 + "%", 0xe9c200, InfoBar.baseX, 108, 86 - InfoBar.offsetY, 0);
			fillRect(0xe9c200, 31, 102, step * 28, 4, 0);
		} else if(toScreen.type == 2) {
			drawText(step * 14 + "%", 0xe9c200, InfoBar.baseX, 108, 86 - InfoBar.offsetY, 0);
			fillRect(0xe9c200, 31, 102, step * 16, 4, 0);
		} else if(toScreen.type == 1) {
			drawText(step * 33 + "%", 0xe9c200, InfoBar.baseX, 108, 86 - InfoBar.offsetY, 0);
			fillRect(0xe9c200, 31, 102, step * 38, 4, 0);
		}
	}
	
	/**
	 * Makes the target screen current, then, if active, sets `index` and `lastIndex` to suit the
	 * new screen's type. The cursor resets only when the remembered index changes. Type 3 is this
	 * screen's own type and applies when no target was set.
	 */
	private void syncState() {
		if(toScreen != null) {
			toScreen.setGame(game);
			Game.screen = toScreen;
			changed = false;
		}
		if(active) {
			if(Game.screen.type == 3) {
				if(lastIndex != -1) {
					index = lastIndex;
					setCursor(0, -1);
				}
			} else if(Game.screen.type == 2) {
				index = 4;
				if(lastIndex != index) {
					lastIndex = index;
					setCursor(0, -1);
				}
			} else if(Game.screen.type == 0) {
				setStage(GameState.current.stage);
				if(lastIndex != index) {
					lastIndex = index;
					setCursor(0, -1);
				}
			} else if(Game.screen.type == 1) {
				index = 0;
				if(lastIndex != index) {
					lastIndex = index;
					setCursor(0, -1);
				}
			}
		}
	}
}
