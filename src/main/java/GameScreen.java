/*
 * Runs the main map screen: each tick moves the focused unit (MenuController.focusUnit) from held
 * direction keys or a touch drag, steers the camera after it, picks the nearest unit ahead and any
 * building under it, and fires a building's command when the unit walks onto it. renderFrame
 * paints the tile map, interleaves tiles with depth-sorted sprites, then draws timed screen
 * effects, indicators and the HUD. Soft keys and on-screen buttons all carry Commands whose
 * listener is this screen, so they come back to handleCommand by id, which opens button panels,
 * sends Protocol messages or queues local GameEvents. Server results arrive through applyUnitEvent
 * and applyBattleEvent. Removals and the per-frame depth sort lock the sprites vector, and
 * menuActive tracks whether buttonPanel is on screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as both the canvas and the listener of every Command it builds, so each button or soft key
 * press is dispatched to handleCommand by the command id.
 */
public class GameScreen extends BaseCanvas implements ActionListener {

    public TileMap tileMap;
    public UnitList units;
    /**
     * GameEvent objects queued by spawnEvent and applyBattleEvent; tick updates each one and drops
     * those marked done.
     */
    protected Vector effects;
    /**
     * Sprites that can be selected or triggered by walking onto them; addBuilding also puts each
     * one in sprites so it is drawn.
     */
    protected Vector buildings;
    /**
     * Every unit and building drawn by renderFrame, re-sorted by offsetY each frame; removals and
     * the sort synchronize on this vector.
     */
    private Vector sprites;
    public Unit selectedUnit;
    public MenuSprite selectedBuilding;
    public int viewWidth;
    public int viewHeight;
    /**
     * current is the horizontal scroll offset used for drawing; centerCameraOn sets goal and tick
     * calls step so current follows it.
     */
    public Vec2 cameraX;
    public Vec2 cameraY;
    /**
     * Value 1 turns on the light and sparkle animation in renderFrame; the value is also sent with
     * every finished gesture.
     */
    public int mode;
    /**
     * Held state of the four direction keys, indexed 0 up, 1 down, 2 left, 3 right, as set in
     * handleKeyState.
     */
    private boolean[] directionKeys;
    private boolean dragging;
    /**
     * Direction of the current touch drag, using the same 0 to 3 codes as directionKeys; tick only
     * reads it while dragging is true.
     */
    private int dragDirection;
    /**
     * Map positions of the focused unit recorded while tracing, with the middle point of any
     * straight run removed; finishGesture sends it.
     */
    private Vector dragTrail;
    /**
     * True between startGesture and finishGesture, while tick is appending the unit's positions to
     * dragTrail.
     */
    private boolean tracing;
    /**
     * Command id 1, used when both a unit and a building are selected; handleCommand turns it into
     * a two-item popup choosing between them.
     */
    private Command defaultCommand;
    protected long lastAnimTime;
    protected int animFrame;
    private Command chatCommand;
    private Rect viewport;
    /**
     * Command id 2, used when nothing is selected; handleCommand opens the focused unit's own
     * button panel for it.
     */
    protected Command noneCommand;
    /**
     * True while buttonPanel is shown; removeButtonPanel only detaches the panel and restores the
     * right soft key when this is set.
     */
    public boolean menuActive;
    /**
     * Extra gap in pixels kept between the bottom margin and the row of buttons that showButtons
     * lays out.
     */
    private int menuOffset;
    private Button addFriendButton;
    Button emoteButton;
    private Button goHomeButton;
    private Button shopButton;
    private Button clearStatusButton;
    private Button waveButton;
    private Button danceButton;
    private Button laughButton;
    private Button sadButton;
    private Button restButton;
    private Button messageButton;
    private Button actionsButton;
    private Button visitHouseButton;
    private Button removeFriendButton;
    private Button infoButton;
    private Button goToHouseButton;
    private Button moreButton;
    private Button profileButton;
    private Button confirmButton;
    private Button declineButton;
    private Button greetButton;
    private Button handshakeButton;
    private Button giveFlowersButton;
    private Button teaseButton;
    private ButtonPanel buttonPanel;
    /**
     * Timed full-screen effect started by startEffect: effectType picks the drawing (0 is none),
     * effectDuration is in seconds, and effectFrame is the animation step renderFrame advances
     * each frame.
     */
    private long effectStartTime;
    private int effectType;
    private int effectDuration;
    private Image effectImage;
    private byte effectFrame;
    public boolean autoScroll;
    /**
     * Time of the last GameEvent that spawnEvent created locally; further local events are held
     * back for 30000 ms after it.
     */
    private long lastEventTime;
    private Hud hudFont;
    private int hudY;
    private int hudX;
    /**
     * Scratch array reused for every sprite's bounds as x, y, width, height, passed straight to
     * Rect.intersects.
     */
    private int[] boundsBuffer;
    private long lastBlinkTime;
    /**
     * lightFrame counts 0 to 8 and lightTick 0 to 9, both advanced once per 150 ms while mode is
     * 1.
     */
    private int lightFrame;
    private int lightTick;
    private int sparkleX;
    private int sparkleY;
    /**
     * Map coordinates, drawn after the graphics are translated by the camera, at which the sparkle
     * image can appear.
     */
    private int[][] sparklePositions;
    private Image lightSprite;
    private Image sparkleSprite;
    /**
     * Centre of the current touch; -1000 on both axes places the drawn ring and cursor far outside
     * the screen when no finger is down.
     */
    private int touchX;
    private int touchY;
    /**
     * Diameter of the touch ring; half of it is the drag distance at which the unit reaches full
     * speed.
     */
    private int touchRadius;
    /**
     * Pixels taken off the focused unit's speed for each step; pointerDragged sets it from the
     * drag distance and clearDirectionKeys zeroes it.
     */
    private int dragOffset;
    /**
     * When the current trace began; tick ends a trace and sends it once 2000 ms have passed.
     */
    private long gestureStartTime;

    /**
     * Builds every button up front with its icon and command id, so handleCommand and the menu
     * methods can reuse the same Button objects.
     */
    public GameScreen() {
        super(true);
        this.units = new UnitList();
        this.effects = new Vector();
        this.buildings = new Vector();
        this.sprites = new Vector();
        this.selectedUnit = null;
        this.selectedBuilding = null;
        this.cameraX = new Vec2();
        this.cameraY = new Vec2();
        this.directionKeys = new boolean[4];
        this.dragging = false;
        this.dragTrail = new Vector();
        this.tracing = false;
        this.animFrame = 0;
        this.menuOffset = 27;
        this.effectType = 0;
        this.autoScroll = true;
        this.boundsBuffer = new int[4];
        this.sparklePositions = new int[][]{{623, 34}, {694, 34}, {664, 43}, {735, 43}};
        // Starting the touch point at -1000 keeps the ring and cursor out of view until the first
        // pointerPressed.
        this.touchX = -1000;
        this.touchY = -1000;
        this.touchRadius = 50;
        this.dragOffset = 0;
        fullScreen = true;
        font = Resources.getFont();
        Resources.init();
        // Each Command gets this screen as its listener; the numeric id is the case that
        // handleCommand switches on.
        this.emoteButton = new Button(this, Resources.emoteIcon, new Command(50, TextTable.get(123), this));
        new Button(this, Resources.refreshIcon, new Command(51, shortenLabel(TextTable.get(18)), this));
        this.goHomeButton = new Button(this, Resources.goHomeIcon, new Command(52, TextTable.get(106), this));
        this.shopButton = new Button(this, Resources.shopIcon, new Command(53, shortenLabel(TextTable.get(533)), this));
        this.clearStatusButton = new Button(this, Resources.clearStatusIcon, new Command(531, TextTable.get(534), this));
        this.waveButton = new Button(this, Resources.waveIcon, new Command(54, TextTable.get(90), this));
        this.danceButton = new Button(this, Resources.danceIcon, new Command(55, TextTable.get(253), this));
        this.laughButton = new Button(this, Resources.laughIcon, new Command(56, TextTable.get(476), this));
        this.sadButton = new Button(this, Resources.sadIcon, new Command(57, TextTable.get(14), this));
        this.restButton = new Button(this, Resources.restIcon, new Command(75, TextTable.get(292), this));
        this.messageButton = new Button(this, Resources.messageIcon, new Command(58, TextTable.get(270), this));
        this.actionsButton = new Button(this, Resources.actionsIcon, new Command(59, shortenLabel(TextTable.get(7)), this));
        this.visitHouseButton = new Button(this, Resources.visitHouseIcon, new Command(60, shortenLabel(TextTable.get(160)), this));
        this.removeFriendButton = new Button(this, Resources.removeFriendIcon, new Command(62, shortenLabel(TextTable.get(228)), this));
        this.infoButton = new Button(this, Resources.infoIcon, new Command(81, TextTable.get(220), this));
        this.goToHouseButton = new Button(this, Resources.goToHouseIcon, new Command(82, TextTable.get(162), this));
        this.moreButton = new Button(this, Resources.moreIcon, new Command(83, TextTable.get(159), this));
        // The icon data file must be loaded before getImage is asked for images 17, 22 and 23 just
        // below.
        ImageLoader.load("/buttonicon.dat");
        final Image profileImg = ImageLoader.getImage(17);
        final Image confirmImg = ImageLoader.getImage(22);
        final Image declineImg = ImageLoader.getImage(23);
        this.profileButton = new Button(this, profileImg, new Command(86, TextTable.get(434), this));
        this.confirmButton = new Button(this, confirmImg, new Command(87, TextTable.get(463), this));
        this.declineButton = new Button(this, declineImg, new Command(88, TextTable.get(536), this));
        this.greetButton = new Button(this, Resources.greetIcon, new Command(63, TextTable.get(196), this));
        this.handshakeButton = new Button(this, Resources.handshakeIcon, new Command(64, TextTable.get(243), this));
        this.giveFlowersButton = new Button(this, Resources.giveFlowersIcon, new Command(65, TextTable.get(146), this));
        this.teaseButton = new Button(this, Resources.teaseIcon, new Command(80, TextTable.get(576), this));
        this.addFriendButton = new Button(this, Resources.addFriendIcon, new Command(76, TextTable.get(150), this));
        // The panel spans the whole screen; showButtons fills it and removeButtonPanel empties it.
        this.buttonPanel = new ButtonPanel(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
        this.buttonPanel.centered = true;
        this.buttonPanel.filled = true;
        this.viewWidth = DeviceScreen.screenWidth;
        this.viewHeight = DeviceScreen.screenHeight;
        this.defaultCommand = new Command(1, TextTable.get(419), this);
        this.setSoftKeys(true);
        this.leftCommand = new Command(100, TextTable.get(275), this);
        this.chatCommand = new Command(201, TextTable.get(58), this);
        // With pointer input the right soft key keeps the full label text; otherwise the label is
        // replaced by the shortened one, which only differs on screens 128 pixels wide or less.
        if (DeviceScreen.device.hasPointerEvents()) {
            this.rightCommand = new Command(200, shortenLabel(TextTable.get(220)), this);
            this.rightCommand.label = TextTable.get(220);
        } else {
            this.rightCommand = new Command(200, shortenLabel(TextTable.get(220)), this);
            this.rightCommand.label = shortenLabel(TextTable.get(220));
        }
        this.viewport = new Rect(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
        this.noneCommand = new Command(2, "", this);
        // Fonts are loaded here only if Resources has not loaded them yet.
        if (Resources.fontsLoaded == null) {
            Resources.loadFonts();
        }
        this.hudY = 2;
        this.hudX = 20;
        this.hudFont = Resources.getFont();
        // Screens 128 pixels wide or less use the small font for the status text and move it to
        // (18, 6) instead of (20, 2).
        if (DeviceScreen.screenWidth <= 128) {
            this.hudFont = Resources.getSmallFont();
            this.hudY = 6;
            this.hudX = 18;
        }
    }

    /**
     * On screens 128 pixels wide or less, trims the text and swaps a few known labels, compared
     * against TextTable entries 220 and 276 and four literal strings, for shorter forms; any other
     * label comes back trimmed. On wider screens the text is returned exactly as given, spaces
     * included.
     */
    protected static String shortenLabel(String text) {
        if (DeviceScreen.screenWidth <= 128) {
            final String trimmed = text.trim();
            if (trimmed.equals(TextTable.get(220))) {
                return "T.tin";
            }
            if (trimmed.equals(TextTable.get(276))) {
                return "T.nh\u1eafn";
            }
            if (trimmed.equals("Ph\u01b0\u01a1ng ti\u1ec7n")) {
                return "P.ti\u1ec7n";
            }
            if (trimmed.equals("H\u00e0nh \u0111\u1ed9ng")) {
                return "H.\u0111\u1ed9ng";
            }
            if (trimmed.equals("M\u1eddi v\u1ec1 nh\u00e0")) {
                return "M\u1eddi v\u1ec1";
            }
            if (trimmed.equals("Nh\u1eadt k\u00fd b\u1ea1n")) {
                return "Nh\u1eadt k\u00fd";
            }
            return trimmed;
        } else {
            return text;
        }
    }

    /**
     * Also zeroes dragOffset, so the next step of the focused unit uses its full speed.
     */
    public final void clearDirectionKeys() {
        int i = 0;
        while (i < this.directionKeys.length) {
            this.directionKeys[i] = false;
            ++i;
        }
        this.dragOffset = 0;
    }

    /**
     * Sends the text as chat, shows the same text as the focused unit's status and closes any open
     * button panel.
     */
    public final void showMessage(final String msg) {
        Protocol.sendChat(msg);
        MenuController.focusUnit.setStatus(msg);
        this.removeButtonPanel();
    }

    /**
     * The '#' key acts on the selected unit only when it is not on side 1: a focused unit on side
     * 1 starts event type 50, any other starts type 5. The key is consumed even when nothing
     * happens.
     */
    public final boolean handleKey(final int code) {
        if (code == '#') {
            if (this.selectedUnit != null && this.selectedUnit.side != 1) {
                if (MenuController.focusUnit.side == 1) {
                    this.spawnEvent(50);
                } else {
                    this.spawnEvent(5);
                }
            }
            return true;
        }
        return super.handleKey(code);
    }

    @Override
    public boolean handleKeyState(final int state, final int key) {
        // The base class gets the key first; a true result there means the direction keys are left
        // unchanged.
        if (super.handleKeyState(state, key)) {
            return true;
        }
        switch (key) {
            case -4: {
                // directionKeys indices: 0 up, 1 down, 2 left, 3 right. Each key is set true only
                // when state is 0, otherwise false.
                this.directionKeys[3] = (state == 0);
                break;
            }
            case -3: {
                this.directionKeys[2] = (state == 0);
                break;
            }
            case -2: {
                this.directionKeys[1] = (state == 0);
                break;
            }
            case -1: {
                this.directionKeys[0] = (state == 0);
                break;
            }
        }
        // Every key reaching this point counts as handled, including codes other than the four
        // directions.
        return true;
    }

    /**
     * Closes the button panel, then needs a selected unit and both units alive. The command is
     * always sent to the server, while a local GameEvent is shown at most once per 30 seconds.
     */
    private void spawnEvent(final int type) {
        this.removeButtonPanel();
        if (this.selectedUnit == null) {
            return;
        }
        if (MenuController.focusUnit.dead) {
            return;
        }
        if (this.selectedUnit.dead) {
            return;
        }
        // Sent before the time check, so the server hears every request even when no local
        // animation follows.
        Protocol.sendCommand(this.selectedUnit.id, type);
        final long now = System.currentTimeMillis();
        // Example: an event at 10000 ms blocks local events until 40000 ms; a call at 25000 ms
        // still sends the command but returns here.
        if (now - this.lastEventTime < 30000L) {
            return;
        }
        this.lastEventTime = now;
        final GameEvent event = new GameEvent(this, this, (byte) type, MenuController.focusUnit, this.selectedUnit);
        // For types 50 and above no local event is queued when the fourth value from Math64.split
        // of the charge is negative and the charge is nonzero.
        if (type >= 50 && Math64.split(MenuController.focusUnit.charge)[3] < 0 && MenuController.focusUnit.charge != 0) {
            return;
        }
        // Type 5 compares power: the weaker focused unit loses the absolute value of the other's
        // power, the stronger gains it, and an equal result marks the event skipped. Example:
        // powers 10 and 15 leave the focused unit at -5.
        if (type == 5) {
            if (MenuController.focusUnit.power < this.selectedUnit.power) {
                MenuController.focusUnit.power -= Math.abs(this.selectedUnit.power);
            } else if (MenuController.focusUnit.power > this.selectedUnit.power) {
                MenuController.focusUnit.power += Math.abs(this.selectedUnit.power);
            } else {
                event.skipped = true;
            }
        }
        this.effects.addElement(event);
    }

    private void drawTile(final int index, final Rect rect, final int viewX, final int viewY) {
        // Draws tile index only if its box meets rect. tileSprites[index] holds image index, x, y
        // and a y offset; tileSizes gives that image's width and height. The box is centred on x
        // and ends at y + offset, which matches the BOTTOM | HCENTER anchor in drawImage.
        final short[] tile = this.tileMap.tileSprites[index];
        final int[] size = this.tileMap.tileSizes[tile[0]];
        // Example: a tile at x 100, y 200 with y offset 4 and an image 32 wide and 48 tall, viewed
        // from (0, 0), has a box from (84, 156) of size 32 by 48 and is drawn with its bottom
        // centre at (100, 204).
        if (!rect.overlaps(tile[1] - (size[0] >> 1) - viewX, tile[2] - size[1] + tile[3] - viewY, size[0], size[1])) {
            return;
        }
        DeviceScreen.graphics.drawImage(this.tileMap.images[tile[0]], tile[1] - viewX, tile[2] + tile[3] - viewY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Holds the sprites lock so the removal cannot interleave with the depth sort in renderFrame.
     */
    public final void removeUnit(final Unit unit) {
        synchronized (this.sprites) {
            this.units.remove(unit);
            this.sprites.removeElement(unit);
        }
    }

    /**
     * Opens the pause menu; the three commands built here lead in handleCommand to Actions.exit
     * (id 15), a Protocol exit plus resource release (id 0), and Actions.exitGame plus release (id
     * 10000).
     */
    protected void showMainMenu() {
        final Vector<Command> items = new Vector<Command>();
        items.addElement(Actions.resume);
        items.addElement(Actions.saveCommand);
        items.addElement(Actions.options);
        items.addElement(Actions.quit);
        items.addElement(new Command(15, TextTable.get(459), this));
        items.addElement(new Command(0, TextTable.get(267), this));
        items.addElement(new Command(10000, TextTable.get(139), this));
        this.showItems(items, 0);
    }

    /**
     * Empty hook that renderFrame calls after the tile map is painted and before sprites are
     * sorted; subclasses can override it.
     */
    protected void onPrepare() {
    }

    /**
     * Paints one frame in layers: tile map, tiles and sprites merged by depth, the light
     * animation, the timed effect, setting indicators, HUD text and bars, overlays and the touch
     * ring. Drawing goes through DeviceScreen.graphics, offset by the camera's current position.
     */
    public void renderFrame() {
        final int x = this.cameraX.current;
        final int y = this.cameraY.current;
        final int tileCount = this.tileMap.tileSprites.length;
        this.tileMap.paint(x, y, false);
        this.onPrepare();
        // Sort sprites by their vertical position so lower ones are drawn on top
        synchronized (this.sprites) {
            // Exchange sort on offsetY: each pass swaps any later sprite with a smaller offsetY
            // into position i, leaving the vector in ascending offsetY order for the merge below.
            for (int i = 0; i < this.sprites.size() - 1; ++i) {
                for (int j = i + 1; j < this.sprites.size(); ++j) {
                    final MenuSprite first = (MenuSprite) this.sprites.elementAt(i);
                    final MenuSprite second = (MenuSprite) this.sprites.elementAt(j);
                    if (first.offsetY > second.offsetY) {
                        this.sprites.setElementAt(second, i);
                        this.sprites.setElementAt(first, j);
                    }
                }
            }
        }
        // Merges tiles and sorted sprites by their y value: a tile whose y is below the next
        // sprite's offsetY is drawn first, so sprites further down cover tiles above them. The
        // order only holds when tileSprites is itself in ascending y.
        int tileIndex = 0;
        int spriteIndex = 0;
        this.sprites.elementAt(0);
        MenuSprite sprite;
        while (tileIndex < tileCount && spriteIndex < this.sprites.size()) {
            sprite = (MenuSprite) this.sprites.elementAt(spriteIndex);
            if (this.tileMap.tileSprites[tileIndex][2] < sprite.offsetY) {
                this.drawTile(tileIndex, this.viewport, x, y);
                ++tileIndex;
            } else {
                sprite.getBounds(this.boundsBuffer);
                // Sprites whose bounds miss the view rectangle at the camera position are skipped
                // but still consumed from the merge.
                if (Rect.intersects(x, y, this.viewWidth, this.viewHeight, this.boundsBuffer[0], this.boundsBuffer[1], this.boundsBuffer[2], this.boundsBuffer[3])) {
                    // Sprites other than the selected unit or building are drawn through
                    // paint(x, y); only those two go through paintSelected(x, y).
                    if (this.selectedUnit != sprite && this.selectedBuilding != sprite) {
                        sprite.paint(x, y);
                    } else {
                        sprite.paintSelected(x, y);
                    }
                }
                ++spriteIndex;
            }
        }
        // Once one list is used up, the rest of the other is drawn in order.
        while (tileIndex < tileCount) {
            this.drawTile(tileIndex, this.viewport, x, y);
            ++tileIndex;
        }
        while (spriteIndex < this.sprites.size()) {
            sprite = (MenuSprite) this.sprites.elementAt(spriteIndex);
            sprite.getBounds(this.boundsBuffer);
            if (Rect.intersects(x, y, this.viewWidth, this.viewHeight, this.boundsBuffer[0], this.boundsBuffer[1], this.boundsBuffer[2], this.boundsBuffer[3])) {
                if (this.selectedUnit != sprite && this.selectedBuilding != sprite) {
                    sprite.paint(x, y);
                } else {
                    sprite.paintSelected(x, y);
                }
            }
            ++spriteIndex;
        }
        // In mode 1 the two images are loaded on first use from the common data file; a failed
        // load is ignored.
        if (this.mode == 1) {
            if (this.lightSprite == null) {
                try {
                    this.lightSprite = ImageLoader.load("/common.dat", 37);
                    this.sparkleSprite = ImageLoader.load("/common.dat", 1);
                } catch (Exception ex) {}
            }
            final long now = System.currentTimeMillis();
            // Every 150 ms the light steps through 9 frames. Every 10 steps, about 1.5 s, a roll
            // above 75 (76 to 99) shows the sparkle at position roll % 4, and any other roll hides
            // it by setting sparkleY to 0.
            if (now - this.lastBlinkTime > 150L) {
                this.lightFrame = (this.lightFrame + 1) % 9;
                this.lightTick = (this.lightTick + 1) % 10;
                if (this.lightTick == 0) {
                    final int roll = RandomUtil.nextInt(100);
                    this.sparkleY = 0;
                    if (roll > 75) {
                        final int spot = roll % 4;
                        this.sparkleX = this.sparklePositions[spot][0];
                        this.sparkleY = this.sparklePositions[spot][1];
                    }
                }
                this.lastBlinkTime = now;
            }
            // Translating by the negative camera position lets the light and sparkle use map
            // coordinates; the translate after them restores the origin for the screen-space
            // layers that follow.
            DeviceScreen.graphics.translate(-x, -y);
            // The source x picks one of three 26-pixel columns (lightFrame / 3), and the target y
            // moves up by 0 to 2 pixels (lightFrame % 3), so frames 0 to 8 cover every column and
            // offset pair.
            DeviceScreen.graphics.drawRegion(this.lightSprite, this.lightFrame / 3 * 26, 0, 26, 47, 0, 417, 10 - this.lightFrame % 3, 0);
            if (this.sparkleY != 0) {
                DeviceScreen.graphics.drawImage(this.sparkleSprite, this.sparkleX, this.sparkleY, 0);
            }
            DeviceScreen.graphics.translate(x, y);
        }
        // Type 1 and type 2 are drawn here; any nonzero type stays active until effectDuration
        // seconds after effectStartTime.
        if (this.effectType != 0) {
            if (this.effectType == 1) {
                // Type 1 tiles the screen with 24-pixel cells; each cell shows one of three frames
                // stacked vertically in the image, offset by its own index so neighbours differ.
                // Example: a 240 by 320 screen uses 11 columns and 14 rows.
                final int columns = DeviceScreen.screenWidth / 24 + 1;
                final int rows = DeviceScreen.screenHeight / 24 + 1;
                for (int cell = 0; cell < columns * rows; ++cell) {
                    final int row = cell / columns;
                    final int column = cell % columns;
                    final int frame = (cell + this.effectFrame) % 3;
                    DeviceScreen.graphics.drawRegion(this.effectImage, 0, frame * 24, 24, 24, 0, column * 24, row * 24, 0);
                }
                this.effectFrame = (byte) ((this.effectFrame + 1) % 3);
            }
            if (this.effectType == 2) {
                // Type 2 tiles 24 by 72 images with two spare rows and columns, shifted by the
                // camera position and by effectFrame minus 72, which runs from -72 to -1 and makes
                // the layer scroll down 1 pixel per frame.
                final int rows = DeviceScreen.screenHeight / 72 + 2;
                final int columns = DeviceScreen.screenWidth / 24 + 2;
                for (int row = 0; row < rows; ++row) {
                    for (int column = 0; column < columns; ++column) {
                        DeviceScreen.graphics.drawImage(this.effectImage, column * 24 - this.cameraX.current % 24 - this.cameraX.current / 24, row * 72 - this.cameraY.current % 72 - this.cameraY.current / 72 + (this.effectFrame - 72), 0);
                    }
                }
                this.effectFrame = (byte) (++this.effectFrame % 72);
            }
            // effectDuration is in seconds, so 3 ends the effect once 3000 ms have passed.
            if (System.currentTimeMillis() - this.effectStartTime >= this.effectDuration * 1000) {
                this.effectType = 0;
            }
        }
        // Indicators blink: they are drawn only when blinkTick % 50 is above 10, that is on 39 of
        // every 50 ticks. Each shown icon moves the next one right by its width plus 15.
        if (SettingsScreen.flags != null && DeviceScreen.blinkTick % 50 > 10) {
            int indicatorX = 1;
            if (SettingsScreen.flags[0]) {
                DeviceScreen.graphics.drawImage(Resources.indicator1, 1, 20, 0);
                indicatorX = 1 + (Resources.indicator1.getWidth() + 15);
            }
            if (SettingsScreen.flags[1]) {
                DeviceScreen.graphics.drawImage(Resources.indicator2, indicatorX, 20, 0);
                indicatorX += Resources.indicator2.getWidth() + 15;
            }
            if (SettingsScreen.flags[2]) {
                DeviceScreen.graphics.drawImage(Resources.indicator3, indicatorX, 20, 0);
            }
        }
        this.hudFont.drawText(DeviceScreen.graphics, Actions.unitStatus.text, this.hudX, this.hudY, 0);
        DeviceScreen.graphics.drawRegion(Resources.animSheet, this.animFrame * 14, 0, 14, 14, 0, 2, 2, 0);
        // The status bar image is centred 62 pixels left of the right edge, and the two value bars
        // start 48 pixels from it.
        final int statusX = DeviceScreen.screenWidth - 62;
        DeviceScreen.graphics.drawImage(Resources.statusBar, statusX, 1, Graphics.TOP | Graphics.HCENTER);
        Resources.getFont().drawText(DeviceScreen.graphics, Actions.unitStatus.label, statusX, 4, Graphics.TOP | Graphics.HCENTER);
        // Centres the two stacked 6-pixel bars in the status image's height. Example: a 20-pixel
        // image gives barY 4.
        final int barY = Resources.statusBar.getHeight() - 12 >> 1;
        final int barX = DeviceScreen.screenWidth - 48;
        DeviceScreen.graphics.setColor(13421772);
        DeviceScreen.graphics.fillRect(barX - 2, barY, 48, 6);
        DeviceScreen.graphics.fillRect(barX - 2, barY + 6, 48, 6);
        DeviceScreen.graphics.setColor(38874);
        int width = 0;
        // The hp bar fills up to 45 pixels in proportion to hp between minHp and maxHp, and stays
        // empty when the range is zero. Example: hp 30 in 0..60 gives 22 pixels.
        if (Actions.unitStatus.maxHp - Actions.unitStatus.minHp != 0) {
            width = (Actions.unitStatus.hp - Actions.unitStatus.minHp) * 45 / (Actions.unitStatus.maxHp - Actions.unitStatus.minHp);
        }
        DeviceScreen.graphics.fillRect(barX, barY, width, 6);
        DeviceScreen.graphics.setColor(16754748);
        // The energy bar fills energy * 45 / maxEnergy pixels on the lower row.
        DeviceScreen.graphics.fillRect(barX, barY + 6, Actions.unitStatus.energy * 45 / Actions.unitStatus.maxEnergy, 6);
        DeviceScreen.graphics.setColor(0);
        DeviceScreen.graphics.drawRect(barX - 2, barY, 48, 6);
        DeviceScreen.graphics.drawRect(barX - 2, barY + 6, 48, 6);
        DeviceScreen.graphics.setColor(16777215);
        DeviceScreen.graphics.drawRect(barX - 2 + 1, barY + 1, 46, 4);
        DeviceScreen.graphics.drawRect(barX - 2 + 1, barY + 6 + 1, 46, 4);
        for (int i = 0; i < Overlay.overlays.size(); ++i) {
            ((Overlay) Overlay.overlays.elementAt(i)).draw();
        }
        // Only devices with pointer input draw the touch ring, centred on the touch point with
        // touchRadius as its diameter, plus the cursor image centred on the same point.
        if (DeviceScreen.device != null && DeviceScreen.device.hasPointerEvents()) {
            DeviceScreen.graphics.setColor(10264217);
            final int ringX = this.touchX - (this.touchRadius >> 1);
            final int ringY = this.touchY - (this.touchRadius >> 1);
            DeviceScreen.graphics.drawArc(ringX, ringY, this.touchRadius, this.touchRadius, 0, 360);
            final Image cursor = Resources.cursorImages[2];
            DeviceScreen.graphics.drawImage(cursor, this.touchX - (cursor.getWidth() >> 1), this.touchY - (cursor.getHeight() >> 1), 0);
        }
    }

    @Override
    public final void clearPopups() {
        super.clearPopups();
        Overlay.overlays.removeAllElements();
    }

    /**
     * Updates every unit except the focused one, which tick updates itself after moving it, then
     * every building.
     */
    public void updateUnits(final long now) {
        int i = 0;
        while (i < this.units.count()) {
            final Unit unit = this.units.get(i);
            if (unit != MenuController.focusUnit) {
                unit.update(now);
            }
            ++i;
        }
        int j = 0;
        while (j < this.buildings.size()) {
            ((MenuSprite) this.buildings.elementAt(j)).update(now);
            ++j;
        }
    }

    @Override
    public void pointerPressed(final int x, final int y) {
        if (this.popupMenu != null || this.dialog != null) {
            super.pointerPressed(x, y);
            this.dragging = false;
            return;
        }
        super.pointerPressed(x, y);
        this.touchX = x;
        this.touchY = y;
    }

    @Override
    public void pointerDragged(final int x, final int y) {
        if (this.popupMenu != null || this.dialog != null) {
            super.pointerDragged(x, y);
            this.dragging = false;
            return;
        }
        super.pointerDragged(x, y);
        this.dragOffset = 0;
        final int reach = this.touchRadius >> 1;
        final int speed = MenuController.focusUnit.speed;
        if (x != this.touchX || y != this.touchY) {
            final int absDx = Math.abs(x - this.touchX);
            final int clampedDx = absDx > reach ? reach : absDx;
            final int absDy = Math.abs(y - this.touchY);
            final int distance = Math.max(clampedDx, absDy > reach ? reach : absDy);
            // Closer drags move slower. With speed 4 and reach 25, a distance of 10 gives 4 - 10 *
            // 4 / 25 = 3 pixels off each step (1 pixel moved); 25 or more gives 0 off, full speed.
            this.dragOffset = speed - distance * speed / reach;
            final int dx = x - this.touchX;
            int direction;
            // The axis with the larger raw offset wins, and horizontal wins nothing on a tie.
            // Example: dx 30, dy 5 selects 3, right; dx 5, dy -30 selects 0, up.
            if (Math.abs(dx) > Math.abs(y - this.touchY)) {
                if (dx < 0) {
                    direction = 2;
                } else {
                    direction = 3;
                }
            } else if (y - this.touchY < 0) {
                direction = 0;
            } else {
                direction = 1;
            }
            this.dragDirection = direction;
            this.dragging = true;
            // Drags shorter than 10 pixels only set dragOffset and direction; the unit does not
            // move.
            if (distance < 10) {
                this.dragging = false;
            }
        }
    }

    @Override
    public void pointerReleased(final int x, final int y) {
        if (this.popupMenu != null || this.dialog != null) {
            super.pointerReleased(x, y);
            return;
        }
        super.pointerReleased(x, y);
        this.clearDirectionKeys();
        this.touchX = -1000;
        this.touchY = -1000;
        this.dragging = false;
    }

    @Override
    public void tick() {
        TileMap.reset();
        // The view is never larger than the current map, which is what clampCamera relies on.
        this.viewWidth = ((MenuController.currentScreen.tileMap.width < DeviceScreen.screenWidth) ? MenuController.currentScreen.tileMap.width : DeviceScreen.screenWidth);
        this.viewHeight = ((MenuController.currentScreen.tileMap.height < DeviceScreen.screenHeight) ? MenuController.currentScreen.tileMap.height : DeviceScreen.screenHeight);
        final Unit focusUnit = MenuController.focusUnit;
        final int phase = focusUnit.phase;
        final long now = System.currentTimeMillis();
        // The HUD icon advances one of five frames at most every 100 ms.
        if (now - this.lastAnimTime > 100L) {
            this.animFrame = (this.animFrame + 1) % 5;
            this.lastAnimTime = now;
        }
        this.updateUnits(now);
        // A drag direction only counts while dragging is true; -1 matches no direction.
        int direction = this.dragDirection;
        if (!this.dragging) {
            direction = -1;
        }
        int moved;
        // Directions are tried in the fixed order up, down, left, right, and the first one held by
        // key or drag moves the unit. With autoScroll false every test fails and moved stays 0.
        if ((!this.directionKeys[0] && direction != 0) || !this.autoScroll) {
            if ((!this.directionKeys[1] && direction != 1) || !this.autoScroll) {
                if ((!this.directionKeys[2] && direction != 2) || !this.autoScroll) {
                    moved = 0;
                    // Moving right uses camera placement 1 and moving left placement 0, keeping
                    // more of the view ahead of the unit; up and down keep the placement matching
                    // the way it faces.
                    if ((this.directionKeys[3] || direction == 3) && this.autoScroll) {
                        this.moveFocusedUnit(3);
                        moved = 1;
                        this.centerCameraOn(1);
                    }
                } else {
                    this.moveFocusedUnit(2);
                    moved = 1;
                    this.centerCameraOn(0);
                }
            } else {
                this.moveFocusedUnit(1);
                moved = 1;
                if (MenuController.focusUnit.isFacingLeft()) {
                    this.centerCameraOn(0);
                } else {
                    this.centerCameraOn(1);
                }
            }
        } else {
            this.moveFocusedUnit(0);
            moved = 1;
            if (MenuController.focusUnit.isFacingLeft()) {
                this.centerCameraOn(0);
            } else {
                this.centerCameraOn(1);
            }
        }
        // Pick the closest visible unit in front of the focused unit
        int bestDistance = 1000000000;
        int aheadX = MenuController.focusUnit.isFacingLeft() ? (MenuController.focusUnit.offsetX - 5) : (MenuController.focusUnit.offsetX + 5);
        int bestIndex = -1;
        for (int i = 0; i < this.units.count(); ++i) {
            final Unit unit = this.units.get(i);
            if (unit != MenuController.focusUnit) {
                if (unit.visible) {
                    // Squared distance from a point 5 pixels in front of the focused unit; hidden
                    // units and the focused unit itself are skipped.
                    final int distance = (unit.offsetX - aheadX) * (unit.offsetX - aheadX) + (unit.offsetY - MenuController.focusUnit.offsetY) * (unit.offsetY - MenuController.focusUnit.offsetY);
                    if (distance < bestDistance) {
                        bestIndex = i;
                        bestDistance = distance;
                    }
                }
            }
        }
        // 1225 is 35 squared, so a unit counts as selected only within 35 pixels of that point.
        // Example: a unit 30 across and 20 down scores 1300 and is not selected.
        if (bestDistance <= 1225 && bestIndex >= 0 && bestIndex < this.units.count()) {
            this.selectedUnit = this.units.get(bestIndex);
        } else {
            this.selectedUnit = null;
        }
        this.selectedBuilding = null;
        // The first visible building with a command whose bounds lie inside the focused unit's
        // bounds becomes selectedBuilding.
        for (int j = 0; j < this.buildings.size(); ++j) {
            final MenuSprite building = (MenuSprite) this.buildings.elementAt(j);
            if (building.visible && building.command != null) {
                if (MenuController.focusUnit.bounds.contains(building.bounds)) {
                    this.selectedBuilding = building;
                    break;
                }
            }
        }
        // currentCommand follows the selection: both selected gives the chooser (id 1), one gives
        // that sprite's own command, none gives id 2.
        if (this.selectedUnit != null && this.selectedBuilding != null) {
            this.currentCommand = this.defaultCommand;
        } else if (this.selectedUnit != null) {
            this.currentCommand = this.selectedUnit.command;
        } else if (this.selectedBuilding != null) {
            this.currentCommand = this.selectedBuilding.command;
        } else {
            this.currentCommand = this.noneCommand;
        }
        // Buildings only fire while the unit is moving; enabled buildings the unit is not inside
        // have their latch cleared.
        if (moved != 0) {
            int i = 0;
            while (i < this.buildings.size()) {
                MenuSprite building = (MenuSprite) this.buildings.elementAt(i);
                // A building fires its command once on entry. triggered latches it until the unit
                // leaves, so standing on it does not fire again each tick.
                if (MenuController.focusUnit.bounds.contains(building.bounds)) {
                    if (building.enabled && !building.triggered) {
                        this.clearDirectionKeys();
                        building.command.listener.handleCommand(new Command[]{building.command});
                        building.triggered = true;
                        break;
                    }
                } else if (building.enabled) {
                    building.triggered = false;
                }
                ++i;
            }
        } else {
            // With no movement the unit's timer is reset to -1 and the camera recentres on the
            // side it faces.
            focusUnit.setTimer(-1L);
            if (focusUnit.isFacingLeft()) {
                this.centerCameraOn(0);
            } else {
                this.centerCameraOn(1);
            }
        }
        if (moved != 0) {
            // Tracing starts on movement only when the unit's phase, read at the start of this
            // tick, is 0; an active trace keeps appending positions.
            if (phase == 0 && !this.tracing) {
                this.startGesture();
            } else if (this.tracing) {
                if (now - this.gestureStartTime < 2000L) {
                    final Point current = new Point(MenuController.focusUnit.offsetX, MenuController.focusUnit.offsetY, 0);
                    if (this.dragTrail.size() >= 2) {
                        final Point previous = (Point) this.dragTrail.elementAt(this.dragTrail.size() - 2);
                        final Point last = (Point) this.dragTrail.elementAt(this.dragTrail.size() - 1);
                        int vertical;
                        // The last point is dropped when previous, last and current share an x or
                        // a y and last lies between the other two. Example: (10,5), (12,5) then
                        // (14,5) leaves (10,5) and (14,5).
                        if (previous.x == last.x && last.x == current.x && ((previous.y <= last.y && last.y <= current.y) || (current.y <= last.y && last.y <= previous.y))) {
                            vertical = 1;
                        } else {
                            vertical = 0;
                        }
                        int horizontal;
                        if (previous.y == last.y && last.y == current.y && ((previous.x <= last.x && last.x <= current.x) || (current.x <= last.x && last.x <= previous.x))) {
                            horizontal = 1;
                        } else {
                            horizontal = 0;
                        }
                        int collinear = 0;
                        if (horizontal != 0 || vertical != 0) {
                            collinear = 1;
                        }
                        // Drop the middle point of three collinear points
                        if (collinear != 0) {
                            this.dragTrail.removeElement(last);
                        }
                    }
                    this.dragTrail.addElement(current);
                } else {
                    // After 2000 ms of continuous movement the trace is sent and a new one begins,
                    // so long walks go out in 2-second pieces.
                    this.finishGesture();
                    this.startGesture();
                }
            }
        } else if (this.tracing && now - this.gestureStartTime > 2000L) {
            this.finishGesture();
        }
        // The focused unit is updated after its move, which is why updateUnits skips it.
        focusUnit.update(now);
        this.cameraX.step();
        this.cameraY.step();
        int i = 0;
        // Finished events are removed and all others are advanced to the current time.
        while (i < this.effects.size()) {
            final GameEvent event = (GameEvent) this.effects.elementAt(i);
            if (event.done) {
                this.effects.removeElement(event);
            } else {
                event.update(now);
            }
            ++i;
        }
        super.tick();
    }

    /**
     * Clears the trail and records the start time; the first point is added by the next moving
     * tick.
     */
    private void startGesture() {
        this.gestureStartTime = System.currentTimeMillis();
        this.tracing = true;
        this.dragTrail.removeAllElements();
    }

    /**
     * Adds the unit's current position as the final point, flattens the trail into x, y pairs and
     * sends it with the mode, the unit id and a facing byte (0 left, 1 right).
     */
    private void finishGesture() {
        this.tracing = false;
        this.dragTrail.addElement(new Point(MenuController.focusUnit.offsetX, MenuController.focusUnit.offsetY, 0));
        if (this.dragTrail.isEmpty()) {
            return;
        }
        // Example: points (10,5) and (14,5) become the array 10, 5, 14, 5.
        final int[] coords = new int[this.dragTrail.size() << 1];
        for (int i = 0; i < this.dragTrail.size(); ++i) {
            final Point point = (Point) this.dragTrail.elementAt(i);
            coords[i << 1] = point.x;
            coords[(i << 1) + 1] = point.y;
        }
        Protocol.sendGesture(this.mode, MenuController.focusUnit.id, (byte) (MenuController.focusUnit.isFacingLeft() ? 0 : 1), coords);
    }

    /**
     * The building takes part both in selection and trigger checks and in drawing.
     */
    public final void addBuilding(final MenuSprite building) {
        this.buildings.addElement(building);
        this.addSprite(building);
    }

    /**
     * Holds the sprites lock so the removal cannot interleave with the depth sort in renderFrame.
     */
    public final void removeBuilding(final MenuSprite building) {
        this.buildings.removeElement(building);
        synchronized (this.sprites) {
            this.sprites.removeElement(building);
        }
    }

    /**
     * Places the unit at (x, y) and adds it to the units and the sprites. A focused unit recentres
     * the camera; any other is marked moved.
     */
    public final void addUnit(final Unit unit, final int x, final int y, final boolean focused) {
        this.units.add(unit);
        if (focused) {
            // This runs before offsetX and offsetY are set, so the camera goal uses the focused
            // unit's position as it stood before this call.
            this.centerCameraOn(1);
        } else {
            unit.moved = true;
        }
        unit.offsetX = x;
        unit.offsetY = y;
        this.addSprite(unit);
        unit.owned = true;
    }

    private void addSprite(final MenuSprite sprite) {
        this.sprites.addElement(sprite);
    }

    /**
     * Clamps a camera coordinate into 0..map size minus view size; horizontal picks the x axis.
     * The map is assumed no smaller than the view, which tick ensures.
     */
    protected final int clampCamera(final int value, final boolean horizontal) {
        int clamped = value;
        if (horizontal) {
            if (clamped < 0) {
                clamped = 0;
            } else if (clamped > this.tileMap.width - this.viewWidth) {
                clamped = this.tileMap.width - this.viewWidth;
            }
        } else if (clamped < 0) {
            clamped = 0;
        } else if (clamped > this.tileMap.height - this.viewHeight) {
            clamped = this.tileMap.height - this.viewHeight;
        }
        return clamped;
    }

    /**
     * Placement 0 puts the focused unit two thirds across and down the view; placement 1 puts it
     * one third across. These set goal, which Vec2.step moves current toward.
     */
    protected final void centerCameraOn(final int placement) {
        int goalX = 0;
        int goalY = 0;
        switch (placement) {
            case 0: {
                // Example: view 240 by 320 and unit at (500, 400): placement 0 gives goal (340,
                // 188), placement 1 gives (420, 188), each then clamped.
                goalX = MenuController.focusUnit.offsetX - (this.viewWidth / 3 << 1);
                goalY = MenuController.focusUnit.offsetY - (this.viewHeight / 3 << 1);
                break;
            }
            case 1: {
                goalX = MenuController.focusUnit.offsetX - this.viewWidth / 3;
                goalY = MenuController.focusUnit.offsetY - (this.viewHeight / 3 << 1);
                break;
            }
        }
        this.cameraX.goal = this.clampCamera(goalX, true);
        this.cameraY.goal = this.clampCamera(goalY, false);
    }

    /**
     * Disposes the tile map and empties sprites, units and buildings. cameraX and cameraY become
     * null, and ticking, rendering and centring the camera all read them.
     */
    final void releaseResources() {
        if (this.tileMap != null) {
            this.tileMap.dispose();
            this.tileMap = null;
        }
        this.effectImage = null;
        synchronized (this.sprites) {
            this.sprites.removeAllElements();
        }
        this.units.clear();
        this.buildings.removeAllElements();
        this.selectedUnit = null;
        this.selectedBuilding = null;
        this.cameraX = null;
        this.cameraY = null;
    }

    /**
     * Ignores events for unknown unit ids. values[3] updates the charge only when it is positive;
     * types 50 and above clear the controller's target first.
     */
    public final void applyUnitEvent(final int unitId, final byte action, final int[] values) {
        // Unknown unit ids are ignored. Otherwise the action is passed on to the unit's renderer.
        final Unit unit = this.units.find(unitId);
        if (unit == null) {
            return;
        }
        if (action >= 50) {
            unit.renderer.setTarget(unit, null, true);
        }
        if (values[3] > 0) {
            unit.charge = values[3];
        }
        unit.renderer.setAction(action);
    }

    /**
     * Needs both units known. values[0] is -1, 0 or 1 for lose, skip or win in type 5; a negative
     * value leaves power as it is. A dead source unit updates its stats but shows no event.
     */
    public final void applyBattleEvent(final int sourceId, final int targetId, final byte type, final int[] values, final String[] texts) {
        // Stores the new powers, updates the source's charge, then queues a GameEvent unless the
        // source is dead.
        final Unit source = this.units.find(sourceId);
        final Unit target = this.units.find(targetId);
        if (source == null || target == null) {
            return;
        }
        // Type 5 then adjusts the new source power by the outcome: -1 subtracts the absolute
        // target power, 1 adds it, 0 marks the event skipped. Example: powers 8 and 6 with outcome
        // 1 leave the source at 14.
        if (values[0] >= 0) {
            source.power = values[1];
            target.power = values[2];
        }
        if (values[3] > 0) {
            source.charge = values[3];
        }
        if (source.dead) {
            return;
        }
        final GameEvent event = new GameEvent(this, this, type, source, target);
        if (type == 5) {
            if (values[0] == -1) {
                source.power -= Math.abs(target.power);
            } else if (values[0] == 1) {
                source.power += Math.abs(target.power);
            } else {
                event.skipped = true;
            }
        } else if (type == 50 && texts[0].length() > 0) {
            final FloatingText floatingText = new FloatingText();
            floatingText.start("-1", source.offsetX - this.cameraX.current, source.offsetY - 5 - this.cameraY.current);
            super.floatingTexts.addElement(floatingText);
        }
        this.effects.addElement(event);
    }

    @Override
    public void handleCommand(final Object args) {
        // args must be an Object array whose first element is the Command; every id not listed
        // below goes to the base class.
        final Command command = (Command) ((Object[]) args)[0];
        switch (command.id) {
            case 0: {
                Protocol.sendExit();
                ResourceManager.instance().release();
                return;
            }
            // Shown only when both a unit and a building are selected: a popup whose items map to
            // id 101, the unit's command, and id 102, the building's command.
            case 1: {
                final MenuItem[] items = new MenuItem[2];
                items[0] = new MenuItem(TextTable.get(419) + " " + this.selectedUnit.label);
                items[0].command = new Command(101, TextTable.get(419), this);
                items[1] = new MenuItem(TextTable.get(419) + " " + this.selectedBuilding.label);
                items[1].command = new Command(102, TextTable.get(419), this);
                MenuController.showPopupMenu(MenuController.focusUnit, items);
                return;
            }
            // Opens the focused unit's own panel unless one is already open; units on side 0 get
            // the shop button, any other side gets the clear-status button.
            case 2: {
                if (this.menuActive) {
                    return;
                }
                this.closeMenus();
                MenuController.pendingId = Actions.unitStatus.playerId;
                this.menuActive = true;
                Button[] buttons = null;
                if (MenuController.focusUnit.side != 0) {
                    buttons = new Button[]{this.emoteButton, this.clearStatusButton, this.goHomeButton};
                } else {
                    buttons = new Button[]{this.emoteButton, this.shopButton, this.goHomeButton};
                }
                this.showButtons(buttons);
                this.menuActive = true;
                return;
            }
            case 15: {
                Actions.exit();
                return;
            }
            case 20: {
                MenuController.retryLevel();
                return;
            }
            case 21: {
                MenuController.startLevel();
                return;
            }
            case 22: {
                Actions.endTurn((byte) 0);
                return;
            }
            case 23: {
                return;
            }
            // Emote panel: units not on side 1 get wave, laugh, dance and sad; side 1 units only
            // get rest.
            case 50: {
                this.removeButtonPanel();
                this.closeMenus();
                this.menuActive = true;
                Button[] buttons = null;
                if (MenuController.focusUnit.side != 1) {
                    buttons = new Button[]{this.waveButton, this.laughButton, this.danceButton, this.sadButton};
                } else {
                    buttons = new Button[]{this.restButton};
                }
                this.showButtons(buttons);
                return;
            }
            case 51: {
                Actions.saveSettings();
                Protocol.sendNew();
                return;
            }
            case 52: {
                this.removeButtonPanel();
                Actions.saveSettings();
                Protocol.sendLoad(MenuController.pendingId, 0);
                return;
            }
            case 53: {
                this.removeButtonPanel();
                Actions.open(Dialogs.shopDialog);
                return;
            }
            // Ids 54 to 57 play action 1 to 4 on the focused unit at once and send the same action
            // with target -1.
            case 54: {
                this.removeButtonPanel();
                MenuController.focusUnit.renderer.setAction(1);
                Protocol.sendCommand(-1, 1);
                return;
            }
            case 55: {
                this.removeButtonPanel();
                MenuController.focusUnit.renderer.setAction(2);
                Protocol.sendCommand(-1, 2);
                return;
            }
            case 56: {
                this.removeButtonPanel();
                MenuController.focusUnit.renderer.setAction(3);
                Protocol.sendCommand(-1, 3);
                return;
            }
            case 57: {
                this.removeButtonPanel();
                MenuController.focusUnit.renderer.setAction(4);
                Protocol.sendCommand(-1, 4);
                return;
            }
            case 58: {
                MenuController.showMessageInput();
                this.removeButtonPanel();
                return;
            }
            case 59: {
                this.removeButtonPanel();
                if (this.selectedUnit == null) {
                    return;
                }
                this.closeMenus();
                this.menuActive = true;
                Button[] buttons = null;
                // The button set depends on which sides the focused and selected units are on.
                if (MenuController.focusUnit.side == 1 && this.selectedUnit.side != 1) {
                    buttons = new Button[]{this.profileButton, this.teaseButton, this.restButton};
                } else if (MenuController.focusUnit.side == 1 && this.selectedUnit.side == 1) {
                    buttons = new Button[]{this.profileButton, this.restButton};
                } else if (MenuController.focusUnit.side != 1 && this.selectedUnit.side == 1) {
                    buttons = new Button[]{this.profileButton};
                } else {
                    buttons = new Button[]{this.profileButton, this.greetButton, this.handshakeButton, this.giveFlowersButton, this.addFriendButton};
                }
                this.showButtons(buttons);
                return;
            }
            // Same as id 52 apart from the order: settings saved and the load request sent before
            // the panel closes.
            case 60: {
                Actions.saveSettings();
                Protocol.sendLoad(MenuController.pendingId, 0);
                this.removeButtonPanel();
                return;
            }
            case 62: {
                MenuController.deletePending();
                this.removeButtonPanel();
                return;
            }
            case 63: {
                this.spawnEvent(6);
                return;
            }
            case 64: {
                this.spawnEvent(7);
                return;
            }
            case 65: {
                this.spawnEvent(5);
                return;
            }
            case 66: {
                this.removeButtonPanel();
                return;
            }
            // Rest sends action 51, clears the focused unit's target and plays action 51 locally.
            case 75: {
                this.removeButtonPanel();
                Protocol.sendCommand(-1, 51);
                MenuController.focusUnit.renderer.setTarget(MenuController.focusUnit, null, true);
                MenuController.focusUnit.renderer.setAction(51);
                return;
            }
            // Asks the server to add the selected unit as a friend with action 52, only when both
            // units are alive.
            case 76: {
                this.removeButtonPanel();
                if (this.selectedUnit == null) {
                    return;
                }
                if (MenuController.focusUnit.dead) {
                    return;
                }
                if (this.selectedUnit.dead) {
                    return;
                }
                Protocol.sendCommand(this.selectedUnit.id, 52);
                return;
            }
            case 80: {
                this.removeButtonPanel();
                this.spawnEvent(50);
                return;
            }
            // Ids 81 to 83 need a selected unit; 81 sends a remove request for it and 82 starts
            // the level at its id.
            case 81: {
                this.removeButtonPanel();
                if (this.selectedUnit == null) {
                    return;
                }
                Protocol.sendRemove(this.selectedUnit.id);
                return;
            }
            case 82: {
                this.removeButtonPanel();
                if (this.selectedUnit == null) {
                    return;
                }
                MenuController.startLevelAt(this.selectedUnit.id);
                return;
            }
            case 83: {
                this.removeButtonPanel();
                if (this.selectedUnit == null) {
                    return;
                }
                this.closeMenus();
                this.menuActive = true;
                Button[] buttons = null;
                // Bit 0 of the selected unit's status picks the panel: when set it offers
                // go-to-house, otherwise the message button.
                if (RandomUtil.isBitSet(MenuController.currentScreen.selectedUnit.status, 0)) {
                    buttons = new Button[]{this.visitHouseButton, this.removeFriendButton, this.goToHouseButton, this.infoButton};
                } else {
                    buttons = new Button[]{this.messageButton, this.visitHouseButton, this.removeFriendButton, this.infoButton};
                }
                this.showButtons(buttons);
                return;
            }
            case 85: {
                return;
            }
            // Loads the selected unit's portrait, shows its player card and replaces the panel
            // with confirm (87) and decline (88).
            case 86: {
                this.closeMenus();
                this.removeButtonPanel();
                if (this.selectedUnit == null) {
                    return;
                }
                this.menuActive = true;
                final Unit unit = MenuController.currentScreen.selectedUnit;
                PortraitLoader.load(unit.label, unit.id);
                Dialogs.showPlayerCard(unit.label, unit.id);
                this.showButtons(new Button[]{this.confirmButton, this.declineButton});
                return;
            }
            case 87: {
                this.removeButtonPanel();
                Actions.showHelp(46, 12);
                return;
            }
            case 88: {
                this.removeButtonPanel();
                Actions.open(Dialogs.quitDialog);
                return;
            }
            // Id 100 is the left soft key, which opens the pause menu.
            case 100: {
                this.showMainMenu();
                return;
            }
            case 101: {
                if (this.selectedUnit != null && this.selectedUnit.command != null) {
                    this.selectedUnit.command.handle(new Object[]{this.selectedUnit.command, this.selectedUnit});
                    return;
                }
                return;
            }
            case 102: {
                this.selectedBuilding.command.handle(new Object[]{this.selectedBuilding.command, this.selectedBuilding});
                return;
            }
            // Id 200 is the right soft key when no button panel is open: status, friends and chat.
            case 200: {
                final Vector<Command> items = new Vector<Command>();
                items.addElement(Actions.statusCommand);
                items.addElement(Actions.friendsCommand);
                items.addElement(this.chatCommand);
                this.showItems(items, 1);
                return;
            }
            // The chat field opens only when it exists and no popup or dialog is showing.
            case 201: {
                if (this.chatField != null && this.popupMenu == null && this.dialog == null) {
                    this.chatField.visible = true;
                    this.showDialog(this.chatField);
                    this.chatField.update();
                    return;
                }
                return;
            }
            case 202: {
                new SettingsScreen().show(1, true);
                return;
            }
            // Clears the status by saving settings and sending an options list holding "0", then
            // drops the local status text.
            case 531: {
                this.removeButtonPanel();
                final Vector<String> options = new Vector<String>();
                options.addElement("0");
                Actions.saveSettings();
                Protocol.sendOptions(options);
                MenuController.focusUnit.statusText = null;
                return;
            }
            case 1111: {
                new ShopScreen().show(1, true);
                return;
            }
            case 10000: {
                Actions.exitGame();
                ResourceManager.instance().release();
                return;
            }
            default: {
                super.handleCommand(args);
                return;
            }
        }
    }

    /**
     * Only an open panel is detached and emptied, and the right soft key goes back from close (66)
     * to the id 200 menu; menuActive ends false either way.
     */
    public final void removeButtonPanel() {
        if (this.menuActive) {
            if (DeviceScreen.device.hasPointerEvents()) {
                this.rightCommand = new Command(200, shortenLabel(TextTable.get(220)), this);
            } else {
                this.rightCommand = new Command(200, shortenLabel(TextTable.get(220)), this);
                this.rightCommand.label = shortenLabel(TextTable.get(220));
            }
            this.panels.remove(this.buttonPanel);
            this.buttonPanel.clear();
        }
        this.menuActive = false;
    }

    /**
     * Picks the main panel by the focused unit's side: side 1 gets actions, more, clear status and
     * home; other nonzero sides add emote; side 0 gets shop in place of the status and home
     * buttons.
     */
    public final void showUnitMenu() {
        this.closeMenus();
        this.menuActive = true;
        Button[] buttons = null;
        if (MenuController.focusUnit.side == 1) {
            buttons = new Button[]{this.actionsButton, this.moreButton, this.clearStatusButton, this.goHomeButton};
        } else if (MenuController.focusUnit.side != 0) {
            buttons = new Button[]{this.emoteButton, this.actionsButton, this.moreButton, this.clearStatusButton, this.goHomeButton};
        } else if (MenuController.focusUnit.side != 1 && this.selectedUnit.side == 1) {
            buttons = new Button[]{this.actionsButton, this.emoteButton, this.moreButton, this.shopButton};
        } else {
            buttons = new Button[]{this.emoteButton, this.actionsButton, this.moreButton, this.shopButton};
        }
        this.showButtons(buttons);
    }

    /**
     * The right soft key becomes close (id 66) while the panel is open.
     */
    public final void showButtons(final Button[] buttons) {
        this.rightCommand = new Command(66, TextTable.get(64), this);
        // Buttons are 28 pixels wide with 3-pixel gaps on both sides, centred across the screen.
        // Example: 4 buttons on a 240-pixel screen span 127 pixels and start at x 56, then step by
        // 31.
        int buttonX = DeviceScreen.screenWidth - (buttons.length * 28 + (buttons.length + 1) * 3) >> 1;
        // The row sits above the bottom margin plus menuOffset and 5 more pixels.
        final int buttonY = DeviceScreen.screenHeight - Layout.marginBottom - this.menuOffset - 5;
        // The focused unit's position on screen, map position minus camera.
        final int unitScreenX = MenuController.focusUnit.offsetX - this.cameraX.current;
        final int unitScreenY = MenuController.focusUnit.offsetY - this.cameraY.current;
        for (int i = 0; i < buttons.length; ++i) {
            // Each button gets the focused unit's screen position through drawX and drawY;
            // only the first button starts highlighted.
            buttons[i].drawX = unitScreenX;
            buttons[i].drawY = unitScreenY;
            buttons[i].offsetX = buttonX;
            buttons[i].offsetY = buttonY;
            buttonX += 31;
            buttons[i].setHighlighted(i == 0);
            this.buttonPanel.addButton(buttons[i]);
        }
        // The panel re-centres the added buttons before it is added to the panels drawn by the
        // base class.
        this.buttonPanel.centerLayout(true);
        this.panels.add(this.buttonPanel);
        this.menuActive = true;
    }

    /**
     * Moves the focused unit one step of speed minus dragOffset in the given direction, but only
     * if the leading edge of its hitbox lands on walkable ground that isBlocked does not reject.
     */
    private void moveFocusedUnit(final int direction) {
        final Unit unit = MenuController.focusUnit;
        // Units on side 1 test walkability with block type 1, all others with 0.
        int blockType = 0;
        if (unit.side == 1) {
            blockType = 1;
        }
        int x = 0;
        int y = 0;
        int offset = 0;
        // Up and down test at the unit's x; left tests at the hitbox's left edge and right at its
        // right edge. Example: speed 4, dragOffset 3, moving right from x 100 gives target 101.
        switch (direction) {
            case 0: {
                x = unit.offsetX;
                y = unit.offsetY - unit.speed + this.dragOffset;
                offset = 0;
                break;
            }
            case 1: {
                x = unit.offsetX;
                y = unit.offsetY + unit.speed - this.dragOffset;
                offset = 0;
                break;
            }
            case 2: {
                x = unit.offsetX - unit.speed + this.dragOffset;
                y = unit.offsetY;
                offset = unit.hitbox.x;
                break;
            }
            case 3: {
                x = unit.offsetX + unit.speed - this.dragOffset;
                y = unit.offsetY;
                offset = unit.hitbox.x + unit.hitbox.size.x;
                break;
            }
        }
        // Test the leading edge of the hitbox before moving
        if (this.tileMap.isWalkable(x + offset, y + unit.hitbox.y, (byte) blockType) && !this.isBlocked(x + offset, y + unit.hitbox.y)) {
            unit.moveTo(x, y);
        }
    }

    /**
     * Extra obstacle test used by moveFocusedUnit; here nothing blocks, and subclasses can
     * override it.
     */
    protected boolean isBlocked(final int x, final int y) {
        return false;
    }

    /**
     * Clears held directions so a key or drag active when the scene changed does not keep the unit
     * walking.
     */
    @Override
    public final void showScene(final Scene scene) {
        super.showScene(scene);
        this.clearDirectionKeys();
    }

    /**
     * Type 1 and 2 load their tile image; the effect restarts from frame 0 and lasts the given
     * number of seconds.
     */
    public final void startEffect(final byte type, final int seconds) {
        this.effectDuration = seconds;
        if (type == 1) {
            this.effectImage = ImageLoader.load("/common.dat", 34);
        }
        if (type == 2) {
            this.effectImage = ImageLoader.load("/common.dat", 38);
        }
        this.effectFrame = 0;
        this.effectStartTime = System.currentTimeMillis();
        this.effectType = type;
    }

    /**
     * Clears held directions so a key held when the screen was paused does not keep the unit
     * walking.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.clearDirectionKeys();
    }
}
