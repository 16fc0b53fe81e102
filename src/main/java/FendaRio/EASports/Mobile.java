/*
 * Acts as the MIDlet entry point and holds the game's shared text, font and softkey state. The
 * constructor reads application properties, builds the full-screen canvas and four text renderers,
 * creates the screens, picks a language and loads its string table, then pushes the intro screen;
 * startApp only makes the canvas current. The lookup methods turn small item numbers into entries
 * of the loaded string table, and computeStat converts a value for the chosen unit system while
 * leaving its unit label in the shared scratchBuffer. drawSoftkeys paints the two softkey labels
 * either as a tiled image bar or as touch tabs, and consumes any action queued through
 * setPendingAction.
 */
package FendaRio.EASports;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Painter;
import unnamed.SoundPaths;
import unnamed.GameScreen;
import unnamed.CourseConditions;
import unnamed.GameState;
import unnamed.GameInputHandler;
import unnamed.GameScreen2;
import unnamed.IntroScreen;
import unnamed.SoundPlayer;
import unnamed.ResourceManager;
import unnamed.TextFormatter;
import unnamed.ShotController2;
import unnamed.TouchControls;
import unnamed.ImageResource;
import unnamed.SpriteData;
import unnamed.TextRenderer;
import unnamed.StringTable;
import unnamed.ResourceStore;
import unnamed.HoleRenderer;
import unnamed.MainCanvas;
import unnamed.MainController;
import unnamed.ModelData;
import unnamed.FixedMath;

/**
 * A reference is stored in the static instance field during construction, so other classes reach
 * it through getInstance; the soundFiles array it gets from SoundPaths is handed to the sound
 * player in the constructor.
 */
public class Mobile extends MIDlet implements SoundPaths {
    public boolean active;
    public boolean ready = true;
    /**
     * Set only when the EnableCheat property is exactly "true"; being static, once set it stays
     * set for the life of the VM.
     */
    public static boolean cheatEnabled = false;
    /**
     * True unless the EnableStatBoost property is exactly "true", so a missing property leaves the
     * boost disabled.
     */
    public boolean statBoostDisabled;

    // Variables that come from the JAD file
    public byte storeMode; // Method of accessing the WAP store
    /**
     * Accepted product ids parsed from MG_PRODUCTS by loadProducts, in the order they appear; null
     * when the list yields no accepted id.
     */
    public static String[] productIds;

    public static String[] productUris; // The URIs for accessing the url of the category or buy screen for each game
    /**
     * Default endpoint, replaced by the JE-Server-URL property when that property is present.
     */
    public String serverUrl = "http://content.example:81/jeadmin/jcmenc.jsp?Tiger11&";
    /**
     * Replaced by the JE-GAM-Server-URL property when present.
     */
    public String gamServerUrl = "http://content.example:81/jeadmin/jcm.jsp?";
    /**
     * True only when JE-GAM-Enabled is exactly "true".
     */
    public boolean gamEnabled;
    /**
     * Length of productIds once parsing finds any id; both flag arrays have this length and
     * productUris has twice this length.
     */
    public static int productCount;
    public static boolean[] buyUriFlags; // This marks where each buy uri property was defined for the above array
    /**
     * Parallel to buyUriFlags: true where an MG_CATURI_ property gave a non-blank category URI for
     * that product.
     */
    public static boolean[] catUriFlags;
    /**
     * Nonzero value queued through setPendingAction; drawSoftkeys uses it to choose highlighted
     * fonts, then passes it to the canvas and resets it to zero.
     */
    public int pendingAction;
    /**
     * Held only until the constructor pushes it onto the canvas, after which the field is cleared.
     */
    private IntroScreen initScreen;
    public MainCanvas gameCanvas;
    public GameScreen eventQueue;
    public Painter sceneManager;
    public MainController menuManager;
    public GameScreen2 inputHandler;
    public GameInputHandler profileStore;
    public ModelData soundManager;
    public GameState clock;
    public HoleRenderer resourceCache;
    public StringTable textTable;
    public CourseConditions settings;
    public boolean altPalette;
    /**
     * Static and starting at -1; it stays there when the settings already hold a locale or when no
     * supported code matches, and in that case settings.language is left untouched.
     */
    private static int localeIndex = -1;
    public ImageResource softkeyLine;
    private ImageResource softkeyImage;
    public TextRenderer fontMain;
    public TextRenderer paletteFont;
    public TextRenderer hudFont;
    public TextRenderer hudFontPalette;
    /**
     * Right edge used to centre the right softkey label; set to 180 in the constructor, the same x
     * the right tiles are drawn back from.
     */
    private int centerX;
    /**
     * Shared unit-label buffer: computeStat clears and refills it, so its contents hold only until
     * the next computeStat call.
     */
    public static final StringBuffer scratchBuffer = new StringBuffer(10);
    /**
     * Reused formatter whose buffer getButtonText returns, so a returned button text is
     * overwritten by the next substituted one.
     */
    public TextFormatter textBuffer = new TextFormatter(100);
    /**
     * Last constructed instance; null until a constructor has run.
     */
    private static Mobile instance;
    private boolean started;
    /**
     * Last softkey ids passed to drawSoftkeys; -1 means that side has no label.
     */
    public int leftSoftkey = -1;
    public int rightSoftkey = -1;

    /**
     * Exact match against the three accepted ids; loadProducts first runs a substring test against
     * the same ids and keeps only tokens that pass both.
     */
    private static boolean isKnownProduct(String productId) {
        return productId.equals("24171") || productId.equals("28902") || productId.equals("28182");
    }

    /**
     * True only when HandsetSupportsWAP equals "yes" in any letter case; an absent property gives
     * false.
     */
    private boolean supportsWap() {
        String property = null;
        return (property = this.getAppProperty("HandsetSupportsWAP")) != null && property.toLowerCase().equals("yes");
    }

    public void startApp() {
        // The canvas is set current on the first start only. This guard stops a resume from
        // replacing whatever is on display.
        if (!this.started) {
            Display.getDisplay(this).setCurrent(this.gameCanvas);
        }

        this.started = true;
    }

    public void pauseApp() {
    }

    /**
     * Any Throwable from releasing the image or turning sound off is swallowed, so the MIDlet can
     * still finish shutting down.
     */
    public void destroyApp(boolean unconditional) {
        try {
            if (this.softkeyLine != null) {
                this.softkeyLine = null;
            }

            ResourceManager.getSound().disableSound();
        } catch (Throwable ignored) {
        }
    }

    public static Mobile getInstance() {
        return instance;
    }

    public final StringTable getTextTable() {
        return this.textTable;
    }

    /**
     * The action takes effect on the next drawSoftkeys call, which consumes it.
     */
    public final void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Order matters: the properties are read first, instance is published before resources are
     * created, ResourceManager is initialised and the sound loader registered before any load
     * call, and the text table is loaded before the intro screen is pushed.
     */
    public Mobile() {
        this.active = true;
        this.loadProducts();
        this.getAppProperty("JE-GAM-Server-URL");
        String gamEnabledProperty = null;
        this.gamEnabled = (gamEnabledProperty = this.getAppProperty("JE-GAM-Enabled")) != null && gamEnabledProperty.equals("true");
        String serverUrlProperty = null;
        if ((serverUrlProperty = this.getAppProperty("JE-Server-URL")) != null) {
            this.serverUrl = serverUrlProperty;
        }

        String gamServerUrlProperty = null;
        if ((gamServerUrlProperty = this.getAppProperty("JE-GAM-Server-URL")) != null) {
            this.gamServerUrl = gamServerUrlProperty;
        }

        String cheatProperty = null;
        if ((cheatProperty = this.getAppProperty("EnableCheat")) != null && cheatProperty.equals("true")) {
            cheatEnabled = true;
        }

        String statBoostProperty = null;
        this.statBoostDisabled = (statBoostProperty = this.getAppProperty("EnableStatBoost")) == null || !statBoostProperty.equals("true");
        instance = this;
        this.settings = new CourseConditions();
        ResourceManager.init();
        ResourceManager.registerLoader(ResourceManager.TYPE_SOUND, new SpriteData());
        this.gameCanvas = new MainCanvas(this, 30);
        ((Canvas) this.gameCanvas).setFullScreenMode(true);
        this.centerX = 180;
        // The null checks mean each image and font is loaded at most once per instance; on a fresh
        // instance each of them loads.
        if (this.softkeyLine == null) {
            this.softkeyLine = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "sk_line.raw");
        }

        if (this.softkeyImage == null) {
            this.softkeyImage = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "softkeys.raw");
        }

        if (this.fontMain == null) {
            this.fontMain = new TextRenderer("font", "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2\u00eb\u00ef'\u00da", 1);
        }

        if (this.paletteFont == null) {
            byte[] palette = null;
            // Each palette font reuses the glyph images and character set of its plain twin and
            // differs only in the palette taken from /pal.bin.
            palette = ImageResource.extractPalette(ResourceStore.loadPackageEntry("/pal.bin"), 52);
            this.paletteFont = new TextRenderer("font", "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2\u00eb\u00ef'\u00da", 1, palette);
        }

        if (this.hudFont == null) {
            this.hudFont = new TextRenderer("hud_font", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./-\u00c0\u00c1\u00c4\u00c7\u00c8\u00c9\u00cc\u00d1\u00d3\u00da\u00dc\u00cd", 1);
        }

        if (this.hudFontPalette == null) {
            byte[] palette = null;
            palette = ImageResource.extractPalette(ResourceStore.loadPackageEntry("/pal.bin"), 54);
            this.hudFontPalette = new TextRenderer("hud_font", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./-\u00c0\u00c1\u00c4\u00c7\u00c8\u00c9\u00cc\u00d1\u00d3\u00da\u00dc\u00cd", 1, palette);
        }

        this.inputHandler = new GameScreen2();
        this.menuManager = new MainController();
        this.profileStore = new GameInputHandler();
        this.sceneManager = new Painter();
        this.initScreen = new IntroScreen();
        this.eventQueue = new GameScreen();
        SoundPlayer player = ResourceManager.getSound();
        player.setPaths(soundFiles);
        String locale = null;
        // Language detection runs only when the saved settings have no locale yet.
        if (!this.settings.isLocaleSet()) {
            String forcedLocale;
            // A forced locale is only honoured when it names a supported language
            if ((forcedLocale = this.getAppProperty("Force-Locale")) == null || (forcedLocale = forcedLocale.toLowerCase()).indexOf("menu") >= 0 || forcedLocale.indexOf("en") >= 0 || forcedLocale.indexOf("fr") >= 0 || forcedLocale.indexOf("it") >= 0 || forcedLocale.indexOf("de") >= 0 || forcedLocale.indexOf("es") >= 0) {
                locale = forcedLocale;
            }

            // Example: a Force-Locale of "pt" fails the test above, so locale stays null and the
            // device's microedition.locale is used instead; a missing property also ends up here.
            if (locale == null) {
                locale = System.getProperty("microedition.locale");
            }

            // The first matching substring wins in this order, so "fr_FR" gives 2 and "es" gives
            // 5; a locale matching none leaves localeIndex unchanged.
            if (locale != null) {
                if (locale.indexOf("menu") >= 0) {
                    localeIndex = 0;
                } else if (locale.indexOf("en") >= 0) {
                    localeIndex = 1;
                } else if (locale.indexOf("fr") >= 0) {
                    localeIndex = 2;
                } else if (locale.indexOf("it") >= 0) {
                    localeIndex = 3;
                } else if (locale.indexOf("de") >= 0) {
                    localeIndex = 4;
                } else if (locale.indexOf("es") >= 0) {
                    localeIndex = 5;
                }
            }
        }

        // Only indexes 1 to 5 are written; 0 from "menu" and -1 keep whatever language the
        // settings already hold.
        if (localeIndex > 0) {
            this.settings.language = (byte)localeIndex;
        }

        this.loadLocaleText();
        // The intro screen becomes the first screen on the canvas; the field is cleared so only
        // the canvas keeps a reference.
        this.gameCanvas.pushScreen(this.initScreen);
        this.initScreen = null;
    }

    /**
     * On each early return storeMode stays 0 and the product arrays are left as they were.
     */
    public final void loadProducts() {
        this.storeMode = 0;
        String impl = this.getAppProperty("MG_Impl");
        String products = this.getAppProperty("MG_PRODUCTS");
        if (impl != null) {
            impl = impl.toLowerCase().trim();
        }

        if (products != null) {
            products = products.toLowerCase().trim();
        }

        // Bail out when MG_Impl is missing, "off" or not one of wap, wapstatic or static, when it
        // is wap but the handset lacks WAP support, or when MG_PRODUCTS is missing.
        if (impl == null || impl.equals("off") || !impl.equals("wap") && !impl.equals("wapstatic") && !impl.equals("static") || impl.equals("wap") && !this.supportsWap() || products == null) {
            return;
        }

        this.storeMode = 0;
        productCount = 0;
        String remaining = products;

        String[] ids;
        // Example: "24171,999,28902" keeps 24171, drops 999 because the substring test fails, and
        // keeps 28902 as the last token; an empty property gives ids null.
        if (remaining != null && remaining.length() != 0) {
            Vector found = new Vector();

            // The loop ends only through the break on the last token, since substring never
            // returns null.
            do {
                // 44 is the comma character.
                if (remaining.indexOf(44) == -1) {
                    if ("24171,28182,28902".indexOf(remaining) != -1 && isKnownProduct(remaining)) {
                        found.addElement(remaining);
                    }
                    break;
                }

                String token = remaining.substring(0, remaining.indexOf(44));
                if ("24171,28182,28902".indexOf(token) != -1 && isKnownProduct(token)) {
                    found.addElement(token);
                }

                remaining = remaining.substring(remaining.indexOf(44) + 1);
            }
            while (remaining != null);

            ids = new String[found.size()];
            found.copyInto(ids);
        } else {
            ids = null;
        }

        productIds = ids;
        if (ids == null || productIds.length == 0) {
            return;
        }

        buyUriFlags = new boolean[productCount = productIds.length];
        catUriFlags = new boolean[productCount];
        // Two slots per product: the even slot holds the buy URI and the odd slot the category
        // URI, so product 1 uses slots 2 and 3.
        productUris = new String[productCount << 1];

        for (int index = 0; index < productCount; ++index) {
            buyUriFlags[index] = false;
            catUriFlags[index] = false;
            // Property names are built from the upper-cased id; the accepted ids are all digits,
            // so the text is unchanged.
            String productId = productIds[index].toUpperCase();
            String buyUri = null;
            buyUri = this.getAppProperty("MG_BUYURI_" + productId);
            String catUri = null;
            catUri = this.getAppProperty("MG_CATURI_" + productId);
            // A blank or missing URI leaves the flag false and the slot null.
            if (buyUri != null && (buyUri = buyUri.trim()).length() != 0) {
                buyUriFlags[index] = true;
                productUris[index << 1] = buyUri;
            }

            if (catUri != null && (catUri = catUri.trim()).length() != 0) {
                catUriFlags[index] = true;
                productUris[(index << 1) + 1] = catUri;
            }
        }

        // wap without WAP support was already rejected, so wap here always means mode 2; wapstatic
        // drops to mode 1 without WAP support and uses mode 3 with it.
        if (impl.equals("static") || impl.equals("wapstatic") && !this.supportsWap()) {
            this.storeMode = 1;
        } else if (impl.equals("wapstatic")) {
            this.storeMode = 3;
        } else if (impl.equals("wap")) {
            this.storeMode = 2;
        }
    }

    /**
     * textTable is null between the release and the load, and stays null if the English fallback
     * also fails to load.
     */
    public final void loadLocaleText() {
        if (this.textTable != null) {
            ResourceManager.release(this.textTable);
            this.textTable = null;
        }

        Integer type = ResourceManager.TYPE_PALETTE;
        StringBuffer name = new StringBuffer();
        String language;
        // Language 1 to 5 maps to en, fr, it, de and es; any other value, including 0, loads
        // English.
        switch (this.settings.language) {
            case 1:
                language = "en";
                break;
            case 2:
                language = "fr";
                break;
            case 3:
                language = "it";
                break;
            case 4:
                language = "de";
                break;
            case 5:
                language = "es";
                break;
            default:
                language = "en";
        }

        this.textTable = (StringTable)ResourceManager.load(type, name.append(language).append(".loc").toString());
        // A missing localized file falls back to en.loc.
        if (this.textTable == null) {
            this.textTable = (StringTable)ResourceManager.load(ResourceManager.TYPE_PALETTE, "en.loc");
        }
    }

    /**
     * Example: hole 7 appends "07", hole 12 appends "12", and hole 0 is treated as hole 1, so the
     * name ends in "01.hgo".
     */
    public static boolean buildHgoName(Mobile mobile, byte course, byte hole, StringBuffer out) {
        StringBuffer coursePart = new StringBuffer(4);
        StringBuffer holePart = new StringBuffer(3);
        CourseConditions.appendName(course, coursePart, false);
        if (hole == 0) {
            hole = 1;
        }

        if (hole < 10) {
            holePart.append("0" + hole);
        } else {
            holePart.append(hole);
        }

        out.append(coursePart);
        // The length test covers all of out, so text already in the buffer counts; it returns
        // false only when out is still empty after the course part.
        if (out.length() > 0) {
            out.append(holePart);
            out.append(".hgo");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Items 0 to 6 map to fixed string-table entries and any other item gives null, so callers
     * must check before use; the returned buffer is the table's own entry, not a copy.
     */
    public final StringBuffer getMenuText(int item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 98;
                break;
            case 1:
                table = this.textTable;
                index = 99;
                break;
            case 2:
                table = this.textTable;
                index = 438;
                break;
            case 3:
                table = this.textTable;
                index = 101;
                break;
            case 4:
                table = this.textTable;
                index = 440;
                break;
            case 5:
                table = this.textTable;
                index = 102;
                break;
            case 6:
                table = this.textTable;
                index = 276;
                break;
            default:
                result = null;
                return result;
        }

        result = table.strings[index];
        return result;
    }

    /**
     * Items 0 to 5 map to table entries; anything else returns null.
     */
    public final StringBuffer getOptionText(int item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 104;
                break;
            case 1:
                table = this.textTable;
                index = 431;
                break;
            case 2:
                table = this.textTable;
                index = 429;
                break;
            case 3:
                table = this.textTable;
                index = 105;
                break;
            case 4:
                table = this.textTable;
                index = 106;
                break;
            case 5:
                table = this.textTable;
                index = 433;
                break;
            default:
                result = null;
                return result;
        }

        result = table.strings[index];
        return result;
    }

    /**
     * Returns a fixed constant for items 0 to 5 and -1 for any other item.
     */
    public static short getSoundId(int item) {
        switch (item) {
            case 0:
                return 226;
            case 1:
                return 238;
            case 2:
                return 398;
            case 3:
                return 235;
            case 4:
                return 232;
            case 5:
                return 229;
            default:
                return -1;
        }
    }

    /**
     * Same shape as getOptionText but pointing at a different set of entries; unknown items give
     * null.
     */
    public final StringBuffer getHelpText(int item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 107;
                break;
            case 1:
                table = this.textTable;
                index = 432;
                break;
            case 2:
                table = this.textTable;
                index = 430;
                break;
            case 3:
                table = this.textTable;
                index = 108;
                break;
            case 4:
                table = this.textTable;
                index = 109;
                break;
            case 5:
                table = this.textTable;
                index = 434;
                break;
            default:
                result = null;
                return result;
        }

        result = table.strings[index];
        return result;
    }

    /**
     * Items 0 to 6; item 6 shares entry 276 with getMenuText item 6.
     */
    public final StringBuffer getStatusText(int item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 270;
                break;
            case 1:
                table = this.textTable;
                index = 271;
                break;
            case 2:
                table = this.textTable;
                index = 439;
                break;
            case 3:
                table = this.textTable;
                index = 273;
                break;
            case 4:
                table = this.textTable;
                index = 441;
                break;
            case 5:
                table = this.textTable;
                index = 274;
                break;
            case 6:
                table = this.textTable;
                index = 276;
                break;
            default:
                result = null;
                return result;
        }

        result = table.strings[index];
        return result;
    }

    /**
     * Unlike the other lookups, an unknown item does not give null but falls back to entry 35.
     */
    public final StringBuffer getTitleText(int item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 110;
                break;
            case 1:
                table = this.textTable;
                index = 187;
                break;
            case 2:
                table = this.textTable;
                index = 188;
                break;
            case 3:
                table = this.textTable;
                index = 161;
                break;
            case 4:
                table = this.textTable;
                index = 190;
                break;
            case 5:
                table = this.textTable;
                index = 191;
                break;
            case 6:
                table = this.textTable;
                index = 192;
                break;
            case 7:
                table = this.textTable;
                index = 125;
                break;
            case 8:
                table = this.textTable;
                index = 81;
                break;
            case 9:
                table = this.textTable;
                index = 189;
                break;
            default:
                table = this.textTable;
                index = 35;
        }

        result = table.strings[index];
        return result;
    }

    /**
     * Only items 0 to 2 are mapped; anything else returns null.
     */
    public final StringBuffer getHintText(int item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 46;
                break;
            case 1:
                table = this.textTable;
                index = 47;
                break;
            case 2:
                table = this.textTable;
                index = 48;
                break;
            default:
                result = null;
                return result;
        }

        result = table.strings[index];
        return result;
    }

    /**
     * Items 0 to 4 use the consecutive entries 130 to 134, while item 5 uses 149.
     */
    public final StringBuffer getNoticeText(byte item) {
        StringBuffer result;
        StringTable table;
        int index;
        switch (item) {
            case 0:
                table = this.textTable;
                index = 130;
                break;
            case 1:
                table = this.textTable;
                index = 131;
                break;
            case 2:
                table = this.textTable;
                index = 132;
                break;
            case 3:
                table = this.textTable;
                index = 133;
                break;
            case 4:
                table = this.textTable;
                index = 134;
                break;
            case 5:
                table = this.textTable;
                index = 149;
                break;
            default:
                result = null;
                return result;
        }

        result = table.strings[index];
        return result;
    }

    // Appends the unit label to scratchBuffer and returns the value converted for the given unit system
    public final int computeStat(int value, int kind, int units) {
        int result = 0;
        scratchBuffer.setLength(0);
        // units 0 and 1 select the two unit systems; any other units value, or a kind outside 0 to
        // 5, leaves scratchBuffer empty and returns 0.
        switch (units) {
            case 0:
                // Under units 0 the value goes through a ShotController2 conversion and then
                // FixedMath.shiftDown4, except kind 2, which drops eight bits directly.
                switch (kind) {
                    case 0:
                        scratchBuffer.append(this.textTable.strings[119]);
                        result = FixedMath.shiftDown4(ShotController2.roundUnitsRatio(value));
                        break;
                    case 1:
                        scratchBuffer.append(this.textTable.strings[118]);
                        result = FixedMath.shiftDown4(ShotController2.metersToFeet(value));
                        break;
                    case 2:
                        scratchBuffer.append(this.textTable.strings[116]);
                        result = ShotController2.metersToInches(value) >> 8;
                        break;
                    case 3:
                        scratchBuffer.append(this.textTable.strings[113]);
                        result = FixedMath.shiftDown4(ShotController2.kilometersToMiles(value));
                        break;
                    case 4:
                        scratchBuffer.append(this.textTable.strings[43]);
                        result = FixedMath.shiftDown4(ShotController2.roundUnitsRatio(value));
                        break;
                    case 5:
                        scratchBuffer.append(this.textTable.strings[45]);
                        result = FixedMath.shiftDown4(ShotController2.metersToFeet(value));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // Under units 1 the value is scaled before roundToNibbleShift: kind 1 multiplies
                // by 100, kind 2 drops four bits and then multiplies by 100, kind 3 divides by
                // 1000, and kinds 0, 4 and 5 pass it unchanged.
                switch (kind) {
                    case 0:
                        scratchBuffer.append(this.textTable.strings[120]);
                        result = ShotController2.roundToNibbleShift(value);
                        break;
                    case 1:
                        scratchBuffer.append(this.textTable.strings[117]);
                        result = ShotController2.roundToNibbleShift(value * 100);
                        break;
                    case 2:
                        scratchBuffer.append(this.textTable.strings[117]);
                        result = ShotController2.roundToNibbleShift((value >> 4) * 100);
                        break;
                    case 3:
                        scratchBuffer.append(this.textTable.strings[114]);
                        // Integer division happens before rounding, so a value of 2500 reaches
                        // roundToNibbleShift as 2.
                        result = ShotController2.roundToNibbleShift(value / 1000);
                        break;
                    case 4:
                    case 5:
                        scratchBuffer.append(this.textTable.strings[44]);
                        result = ShotController2.roundToNibbleShift(value);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Entries start at 150; item is a byte, so a negative item reaches entries below 150.
     */
    public final StringBuffer getDescText(byte item) {
        return this.textTable.strings[item + 150];
    }

    /**
     * Entries start at 168. Items 2, 3 and 5 (entries 170, 171 and 173) get a computed stat and
     * its unit label filled into the text; every other item returns the table entry as it is.
     */
    public final StringBuffer getButtonText(byte item) {
        int index = item + 168;
        StringBuffer text = this.textTable.strings[index];
        int value;
        switch (index) {
            case 170:
                value = this.computeStat(FixedMath.sqrtFixed8(48161) >> 4, 5, this.settings.unitSystem);
                break;
            case 171:
                value = this.computeStat(FixedMath.sqrtFixed8(22608884) >> 4, 4, this.settings.unitSystem);
                break;
            case 173:
                value = this.computeStat(FixedMath.sqrtFixed8(85619) >> 4, 5, this.settings.unitSystem);
                break;
            default:
                return text;
        }

        // The number is filled in first and the unit label second, and scratchBuffer is read
        // straight after computeStat wrote it, before any other call can clear it.
        this.textBuffer.setText(text).replaceInt(value).replaceString(scratchBuffer);
        return this.textBuffer.buffer;
    }

    /**
     * An id of -1 means that side gets no label. hudStyle selects the tiled image bar; otherwise
     * the labels go through the TouchControls tabs. A pending action is consumed at the end, after
     * this frame's fonts were chosen.
     */
    public final void drawSoftkeys(Graphics g, int leftId, int rightId, boolean hudStyle) {
        StringBuffer leftText;
        if (leftId == -1) {
            leftText = null;
        } else {
            leftText = this.textTable.strings[leftId];
        }

        StringBuffer rightText;
        if (rightId == -1) {
            rightText = null;
        } else {
            rightText = this.textTable.strings[rightId];
        }

        if (this.leftSoftkey != leftId || this.rightSoftkey != rightId) {
            this.leftSoftkey = leftId;
            this.rightSoftkey = rightId;
        }

        if (hudStyle) {
            TextRenderer leftFont = this.hudFont;
            TextRenderer rightFont = this.hudFont;
            // -8 and -7 highlight only the right label, -6 and 8 only the left, and any other
            // nonzero action, or altPalette with no action, highlights both.
            if (this.pendingAction != 0 || this.altPalette) {
                switch (this.pendingAction) {
                    case -8:
                    case -7:
                        rightFont = this.hudFontPalette;
                        break;
                    case -6:
                    case 8:
                        leftFont = this.hudFontPalette;
                        break;
                    default:
                        leftFont = this.hudFontPalette;
                        rightFont = this.hudFontPalette;
                }
            }

            StringBuffer leftUpper = new StringBuffer(25);
            int leftWidth = 0;
            if (leftText != null) {
                leftUpper.append(leftText.toString().toUpperCase());
                // Widths are measured on the original text with hudFont, while the upper-cased
                // copy is what gets drawn.
                leftWidth = this.hudFont.measureWidth(leftText);
            }

            StringBuffer rightUpper = new StringBuffer(25);
            int rightWidth = 0;
            if (rightText != null) {
                rightUpper.append(rightText.toString().toUpperCase());
                rightWidth = this.hudFont.measureWidth(rightText);
            }

            // The softkey image holds three tiles side by side
            int tileWidth = this.softkeyImage.width / 3;
            // Tile count is the label width plus 4, rounded up to whole tiles: a width of 30 with
            // 12-pixel tiles gives 34 / 12 = 2 with remainder 10, so 3 tiles.
            int leftTiles = (leftWidth + 4) / tileWidth;
            if ((leftWidth + 4) % tileWidth != 0) {
                ++leftTiles;
            }

            int rightTiles = (rightWidth + 4) / tileWidth;
            if ((rightWidth + 4) % tileWidth != 0) {
                ++rightTiles;
            }

            if (leftText != null) {
                int tile;
                for (tile = 0; tile < leftTiles; ++tile) {
                    // The left bar fills from x 0 with the middle tile and closes with the third
                    // tile at x = tiles * tileWidth; the label is centred over the filled tiles,
                    // half a tile height above y 320.
                    this.softkeyImage.drawRegion(g, tile * tileWidth, 320 - this.softkeyImage.height, tileWidth, this.softkeyImage.height, tileWidth, 0);
                }

                this.softkeyImage.drawRegion(g, tile * tileWidth, 320 - this.softkeyImage.height, tileWidth, this.softkeyImage.height, tileWidth << 1, 0);
                leftFont.draw(g, leftUpper, leftTiles * tileWidth >> 1, 320 - (this.softkeyImage.height >> 1), 4608);
            }

            if (rightText != null) {
                int tile;
                for (tile = 0; tile < rightTiles; ++tile) {
                    // The right bar mirrors it, drawing leftwards from x 180 with the middle tile
                    // and closing with the first tile; its label is centred at centerX minus half
                    // the filled width.
                    this.softkeyImage.drawRegion(g, 180 - (tile + 1) * tileWidth, 320 - this.softkeyImage.height, tileWidth, this.softkeyImage.height, tileWidth, 0);
                }

                this.softkeyImage.drawRegion(g, 180 - (tile + 1) * tileWidth, 320 - this.softkeyImage.height, tileWidth, this.softkeyImage.height, 0, 0);
                rightFont.draw(g, rightUpper, this.centerX - (rightTiles * tileWidth >> 1), 320 - (this.softkeyImage.height >> 1), 4608);
            }
        } else {
            // noDraw is true only while drawing a bar whose left id is 24, and it is reset to
            // false once both tabs are drawn.
            TouchControls.noDraw = leftId == 24;
            TextRenderer leftFont = this.paletteFont;
            TextRenderer rightFont = this.paletteFont;
            if (this.pendingAction != 0 || this.altPalette) {
                switch (this.pendingAction) {
                    case -8:
                    case -7:
                        rightFont = this.paletteFont;
                        break;
                    case -6:
                    case 8:
                        leftFont = this.paletteFont;
                        break;
                    default:
                        leftFont = this.paletteFont;
                        rightFont = this.paletteFont;
                }
            }

            if (leftText != null) {
                // Tab 0 is the left label and tab 1 the right.
                TouchControls.getInstance().drawTabLabel(g, leftFont, leftText, 0);
            }

            if (rightText != null) {
                TouchControls.getInstance().drawTabLabel(g, rightFont, rightText, 1);
            }

            TouchControls.noDraw = false;
        }

        // The action is cleared before startDrag and busy is set, so each setPendingAction call
        // leads to one startDrag and one highlighted frame.
        if (this.pendingAction != 0) {
            int action = this.pendingAction;
            this.pendingAction = 0;
            MainCanvas.busy = true;
            this.gameCanvas.startDrag(28673, action);
        }
    }

}
