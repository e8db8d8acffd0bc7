import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Dispatches menu commands and builds the {@link GameScreen} and
 * {@link HomeScreen} scenes.
 */
public final class MenuController implements ActionListener {
    /** Unit the screens are built around. */
    public static Unit focusUnit;
    /** Current scene. */
    public static GameScreen currentScreen=null;
	/** Static singleton used as the default {@link ActionListener}. */
    public static MenuController handler = new MenuController();
    /** Level identifier taken from the player's progress when a home is entered. */
    public static int selectedLevel=0;
    /** Text appended to the popup entries of a home that is not the focused unit's. */
    public static String statusText = "";
    /** Name shown on the home screen label. */
    public static String homeName="";
    /** Id of the unit chosen for the unit menu. */
    public static int pendingId;
    
    public final void handleCommand(Object info) {
    	Command cmd = (Command)((Object[])info)[0];
    	switch (cmd.id) {
	    	case 0:
	    		Thread exitThread = new Thread(new ExitTask(this));
	    		exitThread.start();
	    		break;
	    	case 2: {
	    		// Option slots depend on homeType. When it is 1 the array has two slots, and entry
	    		// 0 becomes command 21. Otherwise there is one slot, and only the command 22 entry
	    		// at count - 1 is shown.
	    		int count = Actions.unitStatus.homeType == 1 ? 2 : 1;
	    		Entry[] homeOptions = new Entry[count];
	    		if (Actions.unitStatus.homeType == 1) {
	    			homeOptions[0] = new MenuItem(new Command(21,TextTable.get(67),handler));
	    		}
	    		homeOptions[count - 1] = new MenuItem(new Command(22,TextTable.get(564),handler));
	    		showPopupMenu(focusUnit,homeOptions);
	    		break;
	    	}
	    	// Cases 3, 4 and 5 follow one pattern. The first entry is command 21 when homeType is
	    	// 2, 3 or 4 respectively, otherwise the upgrade menu for that home (60, 61 or 62). The
	    	// second entry is that home's own level command (23, 24 or 25).
	    	case 3: {
	    		Entry[] homeOptions = new Entry[2];
	    		if (Actions.unitStatus.homeType == 2) {
	    			homeOptions[0] = new MenuItem(new Command(21,TextTable.get(67),handler));
	    		} else {
	    			homeOptions[0] = new MenuItem(new Command(60,TextTable.get(37),handler));
	    		}
	    		homeOptions[1] = new MenuItem(new Command(23,TextTable.get(564),handler));
	    		showPopupMenu(focusUnit,homeOptions);
	    		break;
	    	}
	    	case 4: {
	    		Entry[] homeOptions = new Entry[2];
	    		if (Actions.unitStatus.homeType == 3) {
	    			homeOptions[0] = new MenuItem(new Command(21,TextTable.get(67),handler));
	    		} else {
	    			homeOptions[0] = new MenuItem(new Command(61,TextTable.get(37),handler));
	    		}
	    		homeOptions[1] = new MenuItem(new Command(24,TextTable.get(564),handler));
	    		showPopupMenu(focusUnit,homeOptions);
	    		break;
	    	}
	    	case 5: {
	    		Entry[] homeOptions = new Entry[2];
	    		if (Actions.unitStatus.homeType == 4) {
	    			homeOptions[0] = new MenuItem(new Command(21,TextTable.get(67),handler));
	    		} else {
	    			homeOptions[0] = new MenuItem(new Command(62,TextTable.get(37),handler));
	    		}
	    		homeOptions[1] = new MenuItem(new Command(25,TextTable.get(564),handler));
	    		showPopupMenu(focusUnit,homeOptions);
	    		break;
	    	}
	    	case 10:
	    		Actions.showBusy();
	    		Protocol.sendCode(10);
	    		break;
	    	case 21:
	    		Actions.showBusy();
	    		// The packet carries homeType + 1. With homeType 2, the values sent are {3,0,0}.
	    		Protocol.sendPacket(56,new int[]{Actions.unitStatus.homeType + 1,0,0});
	    		break;
	    	case 22:
	    	case 23:
	    	case 24:
	    	case 25:
	    		Actions.showBusy();
	    		// Commands 22 to 25 all request the focused unit's own id as the level, whichever
	    		// home was picked.
	    		Protocol.sendLevel(focusUnit.id,0);
	    		break;
	    	case 60: {
	    		// The upgrade menus read column 0, 1 or 2 of the three option value arrays. The
	    		// matching commands are 712/722/732, 713/723/733 and 714/724/734, where the last
	    		// digit is the home and the middle digit the option.
	    		currentScreen.clearPopups();
	    		Entry[] upgradeOptions = new Entry[] {
	    				new MenuItem(new Command(712,TextTable.get(35)+": "+RandomUtil.formatNumber(Actions.optionOneValues[0]),handler)),
	    				new MenuItem(new Command(722,TextTable.get(36)+": "+RandomUtil.formatNumber(Actions.optionTwoValues[0]),handler)),
	    				new MenuItem(new Command(732,TextTable.get(34)+": "+RandomUtil.formatNumber(Actions.optionThreeValues[0]),handler))
	    		};
	    		showPopupMenu(focusUnit,upgradeOptions);
	    		break;
	    	}
	    	case 61: {
	    		currentScreen.clearPopups();
	    		Entry[] upgradeOptions = new Entry[] {
	    				new MenuItem(new Command(713,TextTable.get(35)+": "+RandomUtil.formatNumber(Actions.optionOneValues[1]),handler)),
	    				new MenuItem(new Command(723,TextTable.get(36)+": "+RandomUtil.formatNumber(Actions.optionTwoValues[1]),handler)),
	    				new MenuItem(new Command(733,TextTable.get(34)+": "+RandomUtil.formatNumber(Actions.optionThreeValues[1]),handler))
	    		};
	    		showPopupMenu(focusUnit,upgradeOptions);
	    		break;
	    	}
	    	case 62: {
	    		currentScreen.clearPopups();
	    		Entry[] upgradeOptions = new Entry[] {
	    				new MenuItem(new Command(714,TextTable.get(35)+": "+RandomUtil.formatNumber(Actions.optionOneValues[2]),handler)),
	    				new MenuItem(new Command(724,TextTable.get(36)+": "+RandomUtil.formatNumber(Actions.optionTwoValues[2]),handler)),
	    				new MenuItem(new Command(734,TextTable.get(34)+": "+RandomUtil.formatNumber(Actions.optionThreeValues[2]),handler))
	    		};
	    		showPopupMenu(focusUnit,upgradeOptions);
	    		break;
	    	}
	    	case 101:
	    		SettingsScreen settings = new SettingsScreen();
	    		settings.show(1, true);
	    		break;
	    	case 201:
	    		// Cases 201, 301, 401 and 501 load screen 1 at a different spot each. Each one
	    		// also sets viewMode 1 and copies the player's progress level into selectedLevel.
	    		openScreen(1,114,156);
		    	Actions.viewMode=1;
		    	selectedLevel=Actions.unitStatus.level;
	    		break;
	    	case 301:
	    		openScreen(1,228,414);
		    	Actions.viewMode=1;
		    	selectedLevel=Actions.unitStatus.level;
	    		break;
	    	case 401:
	    		openScreen(1,672,162);
		    	Actions.viewMode=1;
		    	selectedLevel=Actions.unitStatus.level;
	    		break;
	    	case 501:
	    		openScreen(1,408,162);
		    	Actions.viewMode=1;
		    	selectedLevel=Actions.unitStatus.level;
	    		break;
	    		
	    	case 601:
	    		openScreen(11,216,198);
	    		break;
	    	case 602:
	    		Actions.showBusy();
	    		Protocol.sendCode(1);
	    		break;
	    	case 603:
	    		Actions.showBusy();
	    		Protocol.sendCode(5);
	    		break;
	    	// falls through: code 9 is followed by code 2
	    	case 604:
	    		Actions.showBusy();
	    		Protocol.sendCode(9);
	    	case 605:
	    		Actions.showBusy();
	    		Protocol.sendCode(2);
	    		break;
	    	case 606:
	    		Actions.showBusy();
	    		Protocol.sendCode(3);
	    		break;
	    	case 607:
	    		Actions.showBusy();
	    		Protocol.sendCode(7);
	    		break;
	    	case 608:
	    		Actions.showBusy();
	    		Protocol.sendCode(11);
	    		break;
	    	case 609:
	    		Actions.showBusy();
	    		Protocol.sendCode(8);
	    		break;
	    		
	    	case 900:
	    		// The chosen unit's id is kept in pendingId so that the later delete (920,
	    		// deletePending) and message (931) commands act on it.
	    		Unit selected = currentScreen.selectedUnit;
	    		pendingId = selected.id;
	    		currentScreen.showUnitMenu();
	    		break;
	    	case 910:
	    		break;
	    	case 920:
	    		Protocol.sendDelete(pendingId);
	    		break;
	    	case 931:
	    		// The message text is read from the first field of the open input form. The notice
	    		// is shown before the request is sent.
	    		String message = ((InputForm)GameScreen.currentForm).getValue(0);
	    		Actions.showAlert(TextTable.get(437),true);
	    		Protocol.sendMessage(pendingId, message);
	    		break;
	    		
	    	case 1000:
	    		Actions.showInputForm(TextTable.get(131), new Command(1001, TextTable.get(337), this), Actions.defaultCommand, 0);
	    		InputForm form = (InputForm)BaseCanvas.currentForm;
	    		// The name field is limited to 25 characters. This line must follow showInputForm,
	    		// because that call replaces the current form.
	    		form.field.maxLength=25;
	    		break;
	    	case 1001:
	    		form = (InputForm)BaseCanvas.currentForm;
	    		String houseName = form.field.getText();
	    		// An empty name shows an alert and returns without sending anything or refreshing
	    		// the screen.
	    		if (houseName.equals("")) {
	    			Actions.showAlert(TextTable.get(256));
	    			return;
				}
	    		DeviceScreen.getCurrent().closeForm();
	    		Protocol.sendHouseName(houseName);
		    	Actions.showBusy();
	    		break;
	    	case 1002:
	    		Actions.showHelp(46, 2);
	    		break;
	    	case 1003:
	    		Actions.showHelp(46, 4);
	    		break;
	    	case 1004:
	    		Actions.showHelp(46, 5);
	    		break;
	    	case 1005:
	    		Actions.showHelp(46, 3);
	    		break;
	    	case 1006:
	    		Actions.showHelp(46, 1);
	    		break;
	    		
	    	case 1008:
	    		Actions.showHelp(46, 8);
	    		break;
	    	case 1009:
	    		Actions.showHelp(46, 7);
	    		break;
	    	case 11:
	    	case 1103:
		    	Actions.showBusy();
		    	// Command 11 and the news icon command 1103 both request the current screen's
		    	// mode.
		    	Protocol.sendUnit(currentScreen.mode); 
	    		break;
	    	case 1104:
	    		openScreen(6,126,162);
	    		break;
	    		
	    	case 1202:
	    		openScreen(11,216,306);
		    	Actions.viewMode=11;
	    		break;
	    	case 1203:
	    		openScreen(10,312,186);
		    	Actions.viewMode=10;
	    		break;
	    	case 1204:
	    		Entry items[] = new Entry[] {
	    				
	    				new LabelItem(TextTable.get(574)),
	    				new MenuItem(new Command(1202,TextTable.get(134),handler)),
	    				new MenuItem(new Command(1203,TextTable.get(471),handler))
	    		};
	    		showPopupMenu(currentScreen.selectedBuilding,items);
	    		break;
	    	case 1299:
		    	Actions.showBusy();
		    	// Busy is shown here and again inside openScreen, so the indicator is requested
		    	// twice.
		    	openScreen(1,744,300);
		    	Actions.viewMode=1;
	    		break;
	    		
	    	case 2019:
		    	Actions.showBusy();
		    	Protocol.sendCode(18);
				break;
	    	case 2020:
	    		SettingsScreen settingsScreen = new SettingsScreen();
	    		settingsScreen.show(1, true);
	    		break;
	    		
	    	case 2021:
	    		startLevel();
	    		break;
	    	case 2022:
				break;
	    	case 2023:
		    	Actions.showBusy();
		    	Protocol.sendStage(Actions.unitStatus.level);
	    		break;
	    	case 2024:
	    		retryLevel();
	    		break;
	    	case 2025:
	    		// The game starts only when the chosen home is the player's current level; any
	    		// other home gets alert text 572.
	    		if (selectedLevel==focusUnit.id) {
	    			Actions.startGame((byte)0);
				}
				else {
					Actions.showAlert(TextTable.get(572));
				}
	    		break;
	    	case 2026:
	    		break;
	    		
	    	case 202:
	    	case 302:
	    	case 402:
	    	case 502:
	    		// On the player's own home, the menu shows four entries: retry, start, start level
	    		// and the stage request for the progress level. Other homes get three entries with
	    		// statusText appended, and their stage entry uses command 3023 so the request
	    		// carries selectedLevel.
	    		if (selectedLevel==focusUnit.id) {
		    		items = new Entry[] {
		    				new MenuItem(new Command(2024,TextTable.get(106),handler)),
		    				new MenuItem(new Command(2025,TextTable.get(224),handler)),
		    				new MenuItem(new Command(2021,TextTable.get(287),handler)),
		    				new MenuItem(new Command(2023,TextTable.get(369),handler))
		    		};
				}
	    		else {
	    			items = new Entry[] {
		    				new MenuItem(new Command(2024,TextTable.get(107)+" "+statusText,handler)),
		    				new MenuItem(new Command(2021,TextTable.get(163)+" "+statusText,handler)),
		    				new MenuItem(new Command(3023,TextTable.get(370)+" "+statusText,handler))
		    		};
	    		}
	    		showPopupMenu(focusUnit,items);
	    		break;
	    		
	    	case 203:
	    	case 303:
	    	case 403:
	    	case 503:
	    		retryLevel();
	    		break;
	    		
	    	case 712:
		    	sendOption(2,0);
	    		break;
	    	case 722:
		    	sendOption(2,1);
	    		break;
	    	case 732:
		    	sendOption(2,2);
	    		break;
	    		
	    	case 713:
		    	sendOption(3,0);
	    		break;
	    	case 723:
		    	sendOption(3,1);
	    		break;
	    	case 733:		    	
		    	sendOption(3,2);
	    		break;
	    		
	    	case 714:
		    	sendOption(4,0);
	    		break;
	    	case 724:
		    	sendOption(4,1);
	    		break;
	    	case 734:
		    	sendOption(4,2);
	    		break;
	    		
	    	case 111:
	    		String amountText = ((InputForm)BaseCanvas.currentForm).getValue(0);
	    		// An empty or too long amount sends nothing, and the form stays open.
	    		int amount;
	    		try {
	    			amount = Integer.parseInt(amountText);
	    		} catch (NumberFormatException e) {
	    			break;
	    		}
	    		Actions.showBusy();
	    		// The packet carries the screen mode, the entered amount and the fixed values 320
	    		// and 288.
	    		Protocol.sendPacket(24,new int[]{currentScreen.mode,amount,320,288});
	    		break;
	    		
	    	default:
	    		break;
	    		
	    	// Cases placed after default still match by their code. Their order in the switch does
	    	// not affect dispatch.
	    	case 3000:
    			break;
	    		
	    	// Command 3023 sends selectedLevel, while 2023 sends the player's progress level.
	    	case 3023:
		    	Actions.showBusy();
		    	Protocol.sendStage(selectedLevel);
	    		break;    		
		}
	}
    
    /**
     * Requests loading of a screen at a slightly randomised position.
     *
     * @param screen screen to load.
     * @param mapX target map X coordinate.
     * @param mapY target map Y coordinate.
     */
    private static void openScreen(int screen,int mapX,int mapY) {
    	Actions.showBusy();
    	// Each coordinate is jittered by RandomUtil.nextInt(20)-10, so with mapX 114 the request
    	// carries a value from 104 to 123, assuming nextInt(n) returns 0 to n-1.
    	Protocol.sendLoad(screen,mapX+RandomUtil.nextInt(20)-10,mapY+RandomUtil.nextInt(20)-10);
    	// The extra list request goes out only for screens 6 and 2 to 5, and only while the
    	// focused unit's moveState is 1. It follows the load request and shows the busy indicator
    	// again.
    	if ((screen==6 || screen==2 || screen==3 || screen==4 || screen==5) && focusUnit.moveState==1) {
    		Vector list = new Vector();
    		list.addElement("0");
    		Actions.showBusy();
    		Protocol.sendList(list);
    	}
    }

    /**
     * Sends the chosen option of a home building.
     */
    private static void sendOption(int building,int option) {
    	// This uses setBusy(true) rather than showBusy like the other requests.
    	Actions.setBusy(true);
    	Protocol.sendOption(building,option);
    }

    /**
     * Sends the delete request for the pending unit.
     */
    public static void deletePending() {
    	Protocol.sendDelete(pendingId);
    }
    
    /**
     * Shows the input prompt whose confirmation sends a message to the pending unit.
     */    
    public static void showMessageInput() {
    	Actions.showInputForm(TextTable.get(276),new Command(931, TextTable.get(270), handler),Actions.defaultCommand,0, true);
    }
    
    /**
     * Requests the selected level.
     */
    public static void startLevel() {
    	Actions.showBusy();
    	Protocol.sendLevel(selectedLevel,0);
    }
    
    /**
     * Requests a given level.
     *
     * @param level the level to start; values <= 0 are ignored
     */    
    public static void startLevelAt(int level) {
    	// Zero and negative levels are ignored without any request or busy indicator.
    	if (level <= 0) {
    		return;
    	}
    	Actions.showBusy();
    	Protocol.sendLevel(level,0);
    }
    
    /**
     * Sends the retry request for the selected level.
     */
    public static void retryLevel() {
    	Actions.showBusy();
    	Protocol.sendRetry(selectedLevel,0);
    }
    
	/**
	 * Returns null when there is no current screen or no unit with that id.
	 */
	public static Unit findUnit(int id) {
		Unit unit=null;
		if (currentScreen!=null) {
			unit = currentScreen.units.find(id);
		}
		return unit;
	}
	
	/**
	 * Removes the given unit from the screen and refreshes the preloaded resources.
	 *
	 * @param id ID of the unit to remove
	 */
	public static void removeUnit(int id) {
		if (currentScreen==null) {
			return;
		}
		Unit unit = findUnit(id);
		// Only owned units are removed. The resource preload is then rebuilt from the units that
		// remain.
		if (unit==null || !unit.owned) {
			return;
		}
		currentScreen.removeUnit(unit);
		collectUnitIds();
	}
	
    /**
     * Releases the resources of an existing {@link GameScreen}.
     *
     * @param screen the screen to release
     */
    public static void releaseScreen(GameScreen screen) {
    	if (screen!=null) {
    		screen.releaseResources();
		}
    }
    
    /**
     * Starts a session task, then releases the current screen and clears the resource cache.
     */
    public static void resetGame() {
    	// The 50 ms sleep gives the session task a moment to begin before the screen's resources
    	// and the cache are released. An interrupt only cuts the wait short.
    	Session session = new Session(1);
		session.start(0);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
    	releaseScreen(currentScreen);
    	Resources.clearCache();
    	
    }
    
    /**
     * Applies an action to a unit.
     *
     * @param id unit id
     * @param screen current screen id
     * @param action action type
     * @param args extra arguments
     */ 
    public static void setUnitData(int id,int screen,byte action,int[] args) {
    	if (currentScreen==null || args==null) {
    		return;
    	}
    	
    	// Updates for a screen other than the current mode are dropped. Events reach only owned
    	// units, and an empty args array is ignored.
    	if (screen!=currentScreen.mode) {
    		return;
    	}

		Unit unit = findUnit(id);
		if (unit==null) {
			return;
		}
		
		if (unit.owned) {
			if (args.length>0) {
				unit.applyEvent(action, args);			
			}
		}
    }
    
    /**
     * Updates the status text a unit shows
     *
     * @param id unit id
     * @param name the name to assign
     */
    public static void setUnitStatus(int id,String name) {
    	if (currentScreen==null || name==null) {
    		return;
    	}
		Unit unit = findUnit(id);
		if (unit==null) {
			return;
		}
		
		// Only owned units take the new text. Unknown ids and a null name are ignored.
		if (unit.owned) {
			unit.setStatus(name);
		}
    }
       
    /**
     * Creates a unit
     *
     * @param id unit id to create
     * @param name display name
     * @param type kind
     * @param actors stat entries
     * @param gridX grid X
     * @param gridY grid Y
     * @return created or existing unit reference
     */
    public static Unit addUnit(int id,String name,byte type,Actor[] actors,int gridX,int gridY) {
    	if (currentScreen==null) {
    		return null;
    	}

    	// An existing unit with the same id is returned unchanged, so repeated adds never create
    	// duplicates.
    	Unit unit = findUnit(id);
    	if (unit!=null) {
    		return unit;
    	}
    	unit = new Unit(id);
    	unit.setLabel(name);
    	
		// The unit is added with false, unlike the focus unit added in buildScreen. Its position
		// is then set to the grid values.
		currentScreen.addUnit(unit,gridX,gridY,false);
		unit.offsetX = gridX;
		unit.offsetY = gridY;
		unit.renderer.setActors(actors, false);
		unit.reset();
    	currentScreen.units.add(unit);
    	
		// Selecting the new unit sends command 900, which opens the unit menu. A timer of -1 is
		// passed to setTimer.
		unit.command = new Command(900, TextTable.get(419), handler);
		unit.setTimer(-1L);
		unit.kind = type;
		return unit;
    }
    
    /**
     * Collects the stat entry ids of all active units and preloads their resources.
     */
    public static void collectUnitIds() { 
        // The Hashtable acts as a set. Every key shares one value object, so duplicate stat ids
        // across units are preloaded once. Null and retired units are skipped.
        Hashtable ids = new Hashtable();
        Object marker = new Object();
        Unit unit;
    	// Assumes currentScreen is not null; removeUnit checks this before calling.
    	for (int i = 0; i<currentScreen.units.count(); ++i) {
    		unit = currentScreen.units.get(i);
    		if (unit==null || unit.retired) {
    			continue;
    		}
    		for (int j=0; j < unit.renderer.actors.length; ++j) {
    			ids.put(new Integer(unit.renderer.actors[j].id),marker);
    		}
    	}
        Resources.preload(ids);
    }
    
    /** 
     * Build a screen.
     * 
     * @param mode a valid mode
     * @param x unit X position
     * @param y unit Y position
     * @return a game screen object
     */
    public static GameScreen buildScreen(int mode,int x,int y) {
    	// The name command is attached to the home label only when the home is the player's
    	// current level. In that case the side door button and pack sprite are added as well.
    	Command nameCommand = new Command(1000, TextTable.get(51), handler);
    	GameScreen screen;
    	switch (mode) {
    		case 1:
    			screen = new GameScreen();
    			screen.tileMap = new TileMap(mode);
    			MenuSprite center = new MenuSprite(TextTable.get(511),846,282,366,new Rect(774,312,102,72),new Command(1204,TextTable.get(419),handler),false);
    			
    			MenuSprite leafHouse = new MenuSprite(TextTable.get(135),144,96,120,new Rect(48,120,120,18),new Command(2,  TextTable.get(231),handler),false);
    			MenuSprite plainHouse = new MenuSprite(TextTable.get(135),264,354,378,new Rect(156,372,144,18),new Command(3, TextTable.get(231),handler),false);
    			MenuSprite apartment = new MenuSprite(TextTable.get(135),660,96,120,new Rect(624,120,144,18),new Command(4,  TextTable.get(231),handler),false);
    			MenuSprite villa = new MenuSprite(TextTable.get(135),398,90,114,new Rect(288,108,156,24),new Command(5,  TextTable.get(231),handler),false);
    			// The four labels are drawn at the matching rows of coords, so both arrays must
    			// keep the same length and order.
    			String labels[] = new String[] {
    				"Nhà lá","Bình dân", "Chung cư", "Biệt thự"
    			};
    			int coords[][] = new int [][] {
    				{20,130},
    				{257,394},
    				{711,130},
    				{331,130}
    			};
    			for (int i=0; i<coords.length; ++i) {
    				screen.addBuilding(new LabelSprite(labels[i],coords[i][0],coords[i][1],null));
    			}
    			// The clinic sprite, like gym and hospital, sends command 18 to Actions.menuListener
    			// instead of this handler.
    			MenuSprite clinic = new MenuSprite(TextTable.get(16),540,96,138,new Rect(510,132,60,18),new Command(18,  TextTable.get(419),Actions.menuListener),false);
    			MenuSprite bank = new MenuSprite(TextTable.get(39),828,90,126,new Rect(780,120,90,18),new Command(2019, TextTable.get(419),handler),false);
    			screen.addBuilding(leafHouse);
    			screen.addBuilding(plainHouse);
    			screen.addBuilding(apartment);
    			screen.addBuilding(villa);
    			screen.addBuilding(clinic);
    			screen.addBuilding(center);
    			screen.addBuilding(bank);
    			IconButton noticeBoard = new IconButton(611,165, TextTable.get(31),new Command(1103, TextTable.get(419),handler));
    			screen.addBuilding(noticeBoard);
    			screen.mode = mode;
    			break;
    		case 2:
    			HomeScreen home = new HomeScreen();
    			// Cases 2 to 5 build the same home layout with different positions. Each exit
    			// button returns a different command (201, 301, 401, 501), and each stat sprite
    			// opens its own popup (202, 302, 402, 502).
    			home.screenName="HOME";
    			home.tileMap = new TileMap(mode);			    			
    			TextButton exitButton = new TextButton(TextTable.get(62),120,324,new Rect(72,324,96,12),1,new Command(201,"",handler));
    			home.addBuilding(exitButton);
    			if (selectedLevel==focusUnit.id) {
    				TextButton sideDoor = new TextButton(TextTable.get(144),348,144,new Rect(348,108,12,72),3,new Command(10,"",handler));
    				home.addBuilding(sideDoor);
    			}
    			MenuSprite stat = new MenuSprite(TextTable.get(210),276,72,102,new Rect(246,96,60,18),new Command(202, TextTable.get(419),handler),false);
    			home.addBuilding(stat);
    			if (selectedLevel==focusUnit.id) {
        			MenuSprite pack = new MenuSprite(TextTable.get(219),186,72,102,new Rect(168,60,36,54),new Command(2020, TextTable.get(419),handler),false);
        			home.addBuilding(pack);
				}
    			LabelSprite nameLabel = new LabelSprite(homeName,192,312,(selectedLevel==focusUnit.id?nameCommand:null));
    			home.addBuilding(nameLabel);
    			// The last building is a MenuSprite built from a bare rectangle, with no label or
    			// command.
    			home.addBuilding(new MenuSprite(new Rect(180,48,144,60)));
    			home.mode = mode;    			
    			screen = home;
    			break;
    		case 3:
    			home = new HomeScreen();
    			home.screenName="HOME";
    			home.tileMap = new TileMap(mode);			    			
    			exitButton = new TextButton(TextTable.get(62),108,324,new Rect(72,324,72,12),1,new Command(301,"",handler));
    			home.addBuilding(exitButton);
    			if (selectedLevel==focusUnit.id) {
    				TextButton sideDoor = new TextButton(TextTable.get(144),348,132,new Rect(348,108,12,60),3,new Command(10,"",handler));
    				home.addBuilding(sideDoor);
    			}
    			stat = new MenuSprite(TextTable.get(210),268,72,102,new Rect(240,96,72,18),new Command(302, TextTable.get(419),handler),false);
    			home.addBuilding(stat);
    			if (selectedLevel==focusUnit.id) {
        			MenuSprite pack = new MenuSprite(TextTable.get(219),186,72,102,new Rect(168,60,36,54),new Command(2020, TextTable.get(419),handler),false);
        			home.addBuilding(pack);
				}
    			nameLabel = new LabelSprite(homeName,192,312,(selectedLevel==focusUnit.id?nameCommand:null));
    			home.addBuilding(nameLabel);
    			home.addBuilding(new MenuSprite(new Rect(180,48,144,60)));
    			home.mode = mode;
    			screen = home;
    			break;
    		case 4:
    			home = new HomeScreen();
    			home.screenName="HOME";
    			home.tileMap = new TileMap(mode);			    			
    			exitButton = new TextButton(TextTable.get(62),144,348,new Rect(108,348,72,12),1,new Command(401,"",handler));
    			home.addBuilding(exitButton);
    			if (selectedLevel==focusUnit.id) {
    				TextButton sideDoor = new TextButton(TextTable.get(144),396,120,new Rect(396,96,12,60),3,new Command(10,"",handler));
    				home.addBuilding(sideDoor);
    			}
    			stat = new MenuSprite(TextTable.get(210),276,72,102,new Rect(240,96,72,18),new Command(402, TextTable.get(419),handler),false);
    			home.addBuilding(stat);
    			if (selectedLevel==focusUnit.id) {
        			MenuSprite pack = new MenuSprite(TextTable.get(219),186,72,102,new Rect(168,60,36,54),new Command(2020, TextTable.get(419),handler),false);
        			home.addBuilding(pack);
				}
    			nameLabel = new LabelSprite(homeName,222,336,(selectedLevel==focusUnit.id?nameCommand:null));
    			home.addBuilding(nameLabel);
    			home.addBuilding(new MenuSprite(new Rect(180,48,144,60)));
    			home.mode = mode;
    			screen = home;
    			break;
    		case 5:
    			home = new HomeScreen();
    			home.screenName="HOME";
    			home.tileMap = new TileMap(mode);			    			
    			exitButton = new TextButton(TextTable.get(62),144,348,new Rect(108,348,72,12),1,new Command(501,"",handler));
    			home.addBuilding(exitButton);
    			if (selectedLevel==focusUnit.id) {
    				TextButton sideDoor = new TextButton(TextTable.get(144),396,144,new Rect(396,108,12,72),3,new Command(10,"",handler));
    				home.addBuilding(sideDoor);
    			}
    			stat = new MenuSprite(TextTable.get(210),270,78,102,new Rect(234,96,84,18),new Command(502, TextTable.get(419),handler),false);
    			home.addBuilding(stat);
    			if (selectedLevel==focusUnit.id) {
        			MenuSprite pack = new MenuSprite(TextTable.get(219),186,72,102,new Rect(168,60,36,54),new Command(2020, TextTable.get(419),handler),false);
        			home.addBuilding(pack);
				}
    			nameLabel = new LabelSprite(homeName,222,336,(selectedLevel==focusUnit.id?nameCommand:null));
    			home.addBuilding(nameLabel);
    			home.addBuilding(new MenuSprite(new Rect(180,48,144,60)));
    			home.mode = mode;
    			screen = home;
    			break;
    		case 6:
    			screen = new GameScreen();
    			screen.tileMap = new TileMap(mode);
    			screen.addBuilding(new TextButton(TextTable.get(134),108,324,new Rect(66,324,90,12),1,new Command(601,"",handler)));
    			screen.addBuilding(new TextButton(TextTable.get(134),564,324,new Rect(516,324,90,12),1,new Command(601,"",handler)));
    			MenuSprite gym = new MenuSprite(TextTable.get(277),54,192,252,new Rect(30,168,54,96),new Command(18,  TextTable.get(419),Actions.menuListener),false);
    			MenuSprite food = new MenuSprite(TextTable.get(50),96,60,102,new Rect(72,96,48,18),new Command(602,TextTable.get(419),handler),false);
    			MenuSprite fun = new MenuSprite(TextTable.get(88),216,60,102,new Rect(192,96,48,18),new Command(603,TextTable.get(419),handler),false);
    			MenuSprite shop = new MenuSprite(TextTable.get(512),336,60,102,new Rect(312,96,48,18),new Command(606,TextTable.get(419),handler),false);
    			MenuSprite cafe = new MenuSprite(TextTable.get(354),456,60,102,new Rect(432,96,48,18),new Command(607,TextTable.get(419),handler),false);
    			screen.addBuilding(food);
    			screen.addBuilding(fun);
    			screen.addBuilding(shop);
    			screen.addBuilding(cafe);
    			screen.addBuilding(gym);
    			IconButton paper = new IconButton(167,273, TextTable.get(384),new Command(1103, TextTable.get(419),handler));
    			screen.addBuilding(paper);
    			screen.mode = mode;
    			break;
    		case 7:
    			screen = null;
    			break;
    		case 8:
    			screen = null;
    			break;
    		case 9:
    			screen = null;
    			break;    			
    		case 10:
    			screen = new GameScreen();
    			screen.tileMap = new TileMap(mode);
    			exitButton = new TextButton(TextTable.get(198),684,180,new Rect(684,144,12,72),3,new Command(1299,"",handler));
    			screen.addBuilding(exitButton);
    			exitButton = new TextButton(TextTable.get(198),318,444,new Rect(288,444,60,12),1,new Command(1299,"",handler));
    			screen.addBuilding(exitButton);
    			MenuSprite police = new MenuSprite(TextTable.get(145),107,85,120,new Rect(72,120,72,18),new Command(1002,TextTable.get(419),handler),false);
    			MenuSprite school = new MenuSprite(TextTable.get(200),192,85,120,new Rect(156,120,72,18),new Command(1003,TextTable.get(419),handler),false);
    			MenuSprite club = new MenuSprite(TextTable.get(462),276,85,120,new Rect(240,120,72,18),new Command(1004,TextTable.get(419),handler),false);
    			MenuSprite workshop = new MenuSprite(TextTable.get(410),557,85,120,new Rect(522,120,66,18),new Command(1005,TextTable.get(419),handler),false);
    			MenuSprite dojo = new MenuSprite(TextTable.get(194),642,85,120,new Rect(606,120,72,18),new Command(1006,TextTable.get(419),handler),false);
    			MenuSprite busStation = new MenuSprite(TextTable.get(566),474,85,120,new Rect(432,120,78,18),new Command(1009,TextTable.get(419),handler),false);
    			MenuSprite library = new MenuSprite(TextTable.get(170),144,278,318,new Rect(102,312,78,18),new Command(1008,TextTable.get(419),handler),false);    			
    			MenuSprite hospital = new MenuSprite(TextTable.get(16),228,276,312,new Rect(198,312,60,18),new Command(18,  TextTable.get(419),Actions.menuListener),false);
    			bank = new MenuSprite(TextTable.get(39),636,318,354,new Rect(552,288,36,72),new Command(2019,  TextTable.get(419),handler),false);
    			screen.addBuilding(police);
    			screen.addBuilding(school);
    			screen.addBuilding(club);
    			screen.addBuilding(workshop);
    			screen.addBuilding(dojo);
    			screen.addBuilding(busStation);
    			screen.addBuilding(library);
    			screen.addBuilding(hospital);
    			screen.addBuilding(bank);
    			paper = new IconButton(372,140, TextTable.get(384),new Command(1103, TextTable.get(419),handler));
    			screen.addBuilding(paper);
    			screen.mode = mode;
    			break;
    		case 11:
    			screen = new GameScreen();
    			screen.tileMap = new TileMap(mode);
    			TextButton streetButton = new TextButton(TextTable.get(198),216,396,new Rect(180,396,72,12),1,new Command(1299,"",handler));
    			screen.addBuilding(streetButton);
    			Command enterCommand = new Command(1104, TextTable.get(231),handler);
    			MenuSprite mall = new MenuSprite(TextTable.get(134),216,132,174,new Rect(144,168,144,18),enterCommand,false);
    			bank = new MenuSprite(TextTable.get(39),390,108,138,new Rect(348,132,84,18),new Command(2019, TextTable.get(419),handler),false);
    			screen.addBuilding(mall);
    			screen.addBuilding(bank);
    			paper = new IconButton(107,237, TextTable.get(384),new Command(1103, TextTable.get(419),handler));
    			screen.addBuilding(paper);
    			screen.mode = mode;
    			break;
    		default:
    			screen=null;
    			break;
    	}
    	
    	// number of random decoration tiles for this mode
    	int tileCount = 4;
    	// Home modes 2 to 5 get two decoration tiles and mode 6 gets none. Every other mode,
    	// including 1, 10 and 11, gets four.
    	if (mode>=2 && 5>=mode) {
			tileCount = 2;
		} else if (6==mode) {
			tileCount = 0;
		}
        for (int i=0; i<tileCount; ++i) {
        	TileSprite flower = new TileSprite();
        	// Decoration tiles are placed anywhere within the tile map's width and height. Their
        	// origin is saved so later movement can be measured from the starting point.
        	flower.x = RandomUtil.nextInt(screen.tileMap.width);
        	flower.y = RandomUtil.nextInt(screen.tileMap.height);
        	flower.originX = flower.x;
        	flower.originY = flower.y;
        	flower.width = screen.tileMap.width;
        	flower.height = screen.tileMap.height;
        	screen.addBuilding(flower);
        }

		// The focused unit is added after all buildings and tiles, so it joins every scene built
		// here. The final true argument is what separates this call from the call in addUnit,
		// which passes false.
		screen.addUnit(focusUnit,x,y,true);
    	int cameraMode = 0;
    	if (!focusUnit.isFacingLeft()) {
			cameraMode = 1;
		}
    	// The camera Y mode is 0 while the focus unit faces left (isFacingLeft) and 1 otherwise.
    	screen.centerCameraOn(cameraMode);
		// The drawn target is copied from the clamped goal on both axes, so a new scene opens on
		// its final camera spot with no scroll-in.
		screen.cameraX.current = screen.cameraX.goal;
		screen.cameraY.current = screen.cameraY.goal;
		return screen;
    }
    
    /**
     * Displays a panel with the chosen menu options
     *
     * @param sprite used to reference position
     * @param items list of {@link Entry} to display in the popup
     */
    public static void showPopupMenu (MenuSprite sprite,Entry[] items) {
    	// This first x and y only seed the PopupMenu constructor. The final position is set
    	// further down once the items are attached.
    	int x = sprite.offsetX - currentScreen.cameraX.current;
    	int y = sprite.offsetY;
    	PopupMenu popup = new PopupMenu(x,y,DeviceScreen.screenWidth,DeviceScreen.screenHeight, true);
    	
    	for (int i=0; i<items.length; ++i) {
    		Entry item = items[i];
    		// Every entry is bound to this popup. Any entry that has a label has that label's text
    		// replaced with TextTable.get(419).
    		item.popup = popup;
    		if (item.label!=null) {
            	item.label.text=TextTable.get(419);
			}
    		if (item instanceof MenuItem) {
    			((MenuItem)item).setColors(Colors.TEXT,Resources.getFont());
    			((MenuItem)item).anchor = Graphics.TOP | Graphics.HCENTER;
			}
    		else {
    			if (item instanceof LabelItem) {
    				((LabelItem)item).setFont(Resources.iconFont,null);
    			}
    		}
    	}
		popup.items=items;
		popup.closable=true;
    	// The cursor starts on the first selectable entry, after a leading LabelItem such as the
    	// one of command 1204.
    	popup.setCursor(0);
    	popup.cancelCommand = Actions.defaultCommand;
		if (sprite instanceof Unit) {
			// Units are raised by Layout.labelOffset, so the popup sits above the unit's label
			// rather than over it. Both branches subtract the camera offsets to get screen
			// coordinates.
			popup.setPosition(sprite.offsetX-currentScreen.cameraX.current,sprite.offsetY - Layout.labelOffset - currentScreen.cameraY.current);
		}
		else {
			popup.setPosition(sprite.offsetX-currentScreen.cameraX.current,sprite.offsetY-currentScreen.cameraY.current);
		}
		popup.animate(true,-1,1);
		popup.setFocusable(false);
    }
}
