import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game's placeholder resources into the folder it stands in: blank single-colour images
 * of the sizes the code needs, plain maps (empty cells over a floor, with the cells of play in the
 * first scenes of stages 0 to 2), short placeholder dialog
 * lines, the running order of the game (script.bin) and a minimal title.mid. Run it from the
 * project root with
 *
 *     java src/main/resources/res/MakeRes.java
 *
 * Pack layout (GameMidlet.readIndex): int total length, char entry count, char length per entry,
 * then the entries. An image entry is a PNG without its first 16 bytes and its IEND chunk.
 */
public class MakeRes {

    /**
     * A relative path, so the files land in the right folder only when the program runs from the
     * project root.
     */
    static final File DIR = new File("src/main/resources/res");

    /** Scene counts per stage (GameCanvas.loadStage's layouts table). */
    static final int[] SCENES = { 7, 9, 8, 11, 13, 13, 11, 18 };

    /** Rows of tile map per scene (20 less the scene's tile offset); 0 = never read. */
    static final int[][] TILE_ROWS = { { 12, 13, 13, 11, 11, 11, 11 }, { 15, 13, 12, 20, 12, 13, 20, 20, 12 },
            { 12, 13, 13, 12, 12, 12, 12, 16 }, { 12, 12, 17, 12, 19, 18, 15, 15, 20, 18, 20 },
            { 13, 14, 20, 20, 20, 16, 20, 20, 20, 20, 20, 20, 9 },
            { 11, 14, 15, 17, 18, 15, 13, 18, 12, 13, 20, 20, 20 }, { 20, 20, 20, 20, 16, 12, 20, 20, 20, 20, 10 },
            { 13, 13, 13, 19, 19, 20, 20, 6, 20, 20, 20, 0, 0, 6, 4, 16, 18, 16 } };

    /** A script line { PAD, i } fills the script with opcode 25 (no effect) up to index i. */
    static final int PAD = -1;

    /**
     * The script: one opcode and its arguments per line. The comments give the index of each
     * line's opcode, which some entries rely on (FIRE in the intro jumps to 158).
     */
    static final int[][] SCRIPT = {
            // the intro: FIRE while it plays jumps to 158
            { 0 },                          // intro screen
            { 1 },                          // the intro plays until MenuScreen ends it
            { 10 },                         // one loading frame
            { 22, 0 }, { 11 },              // cg scene 0, revealed from the centre
            { 22, 4 }, { 11 },              // cg scene 4
            { 22, 1 }, { 11 },              // cg scene 1
            { PAD, 158 },
            // the main menu; the ending comes back here
            { 3 },                          // 158: menu setup
            { 4 },                          // New Game or Load goes on
            { 2 },                          // drop the menu
            { 20 },                         // reset the game, reload its images

            // stage 0: a boss of type 0 in scene 1
            { 12, 0 },                      // stage title
            { 21, 16, 240 },                // stage setup, player at (16, 240)
            { 25 }, { 26 },                 // fade in
            { 43, 0, 1 }, { 44 },           // dialog: string blocks 0 and 1
            { 49, 1, 0, 1, 120, 160 },      // trigger: scene 1 of this stage
            { 70 },                         // play
            { 58 },                         // no scene change during the fight
            { 40, 0, 160, 240, 0 },         // boss type 0 at (160, 240), facing left
            { 49, 2, 0, 0, 120, 160 },      // trigger: the boss is dead
            { 70 },                         // the fight
            { 64 },                         // the dead boss flickers
            { 54 },                         // and drops out of the scene
            { 59 },                         // scene changes again
            { 25 }, { 27 },                 // fade out
            { 6 },                          // save prompt
            { 51 },                         // next stage

            // stage 1, then a cut scene with a second figure
            { 12, 1 },
            { 21, 16, 240 },
            { 43, 2, 2 }, { 44 },
            { 49, 1, 1, 1, 120, 160 },
            { 70 },
            { 22, 6 },                      // cut scene: the hall
            { 35, 120, 160 },               // camera
            { 23, 0, 32, 240, 1, 0 },       // player at (32, 240), facing right, standing
            { 42, 0, 0, 192, 240, 0 },      // a figure (skin 0, still) at (192, 240)
            { 24, 7, 160, 0 },              // the figure walks left to x 160
            { 24, 8, 64, 1 },               // the player crouch-walks right to x 64
            { 28 },                         // until both stand
            { 43, 3, 3 }, { 44 },
            { 63, 2 },                      // the figure sinks 16 pixels
            { 48 },                         // and is gone
            { 6 },
            { 51 },

            // stage 2: a boss of type 1
            { 12, 2 },
            { 21, 16, 240 },
            { 43, 4, 4 }, { 44 },
            { 49, 1, 2, 1, 120, 160 },
            { 70 },
            { 58 },
            { 40, 1, 208, 240, 0 },         // boss type 1
            { 23, 6, 192, 240, 0, 0 },      // placed at (192, 240)
            { 24, 6, 160, 0 },              // walks left to x 160
            { 28 },
            { 49, 2, 2, 1, 120, 160 },
            { 70 },
            { 55, 2 },                      // the dead boss sinks
            { 60 },                         // and flies off
            { 59 },
            { 6 },
            { 51 },

            // stage 3: monsters placed by the script
            { 12, 3 },
            { 21, 16, 240 },
            { 43, 5, 5 }, { 44 },
            { 31, 1, 1, 160, 240, 0 },      // a monster: kind 1, tier 1, at (160, 240)
            { 31, 0, 0, 200, 240, 0 },      // another: kind 0, tier 0
            { 23, 1, 176, 240, 0, 0 },      // the first one placed at (176, 240)
            { 24, 1, 144, 0 },              // and walking left to x 144
            { 28 },
            { 52 },                         // the camera pans, the second one falls
            { 49, 1, 3, 1, 120, 160 },
            { 70 },
            { 6 },
            { 51 },

            // stage 4: decor, then a boss of type 2, which shoots
            { 12, 4 },
            { 21, 16, 240 },
            { 43, 6, 6 }, { 44 },
            { 46 },                         // decor on
            { 49, 1, 4, 1, 120, 160 },
            { 70 },
            { 47 },                         // decor off
            { 58 },
            { 40, 2, 160, 240, 0 },
            { 49, 2, 4, 1, 120, 160 },
            { 70 },
            { 59 },
            { 6 },
            { 51 },

            // stage 5: play opens on the sound settings; then a cut scene in the wide room
            { 12, 5 },
            { 21, 16, 240 },
            { 43, 7, 7 }, { 44 },
            { 49, 1, 5, 1, 120, 160 },
            { 67 },                         // sound on or off, then play
            { 41, 5 },                      // cut scene: the wide room
            { 23, 0, 32, 240, 1, 0 },
            { 33, 136, 160 },               // scroll target
            { 34 },                         // the camera eases there
            { 37 },                         // the player jumps
            { 36, 20 },                     // 20 frames of the player's moves
            { 53, 1, 1 },                   // a long jump to the right
            { 36, 20 },
            { 6 },
            { 51 },

            // stage 6: play opens on the pause menu; then a cut scene of the player's moves
            { 12, 6 },
            { 21, 16, 240 },
            { 43, 8, 8 }, { 44 },
            { 49, 1, 6, 1, 120, 160 },
            { 66 },                         // the pause menu, then play
            { 22, 7 },                      // cut scene: the drawers
            { 23, 0, 64, 240, 1, 0 },
            { 29 }, { 30 },                 // the player's pose 27 for 25 frames
            { 38, 0 }, { 39 },              // a strike
            { 45 }, { 36, 10 },             // the player's pose 31
            { 62 },                         // a step up where there is one
            { 56 },                         // the screen edges
            { 6 },
            { 51 },

            // stage 7: the last one, ending with a boss that is met, not fought
            { 12, 7 },
            { 21, 16, 240 },
            { 43, 9, 9 }, { 44 },
            { 31, 0, 0, 160, 240, 0 },
            { 57, 0 },                      // that monster taken away again
            { 61, 7, 0 },                   // the scene reloaded
            { 49, 1, 7, 1, 120, 160 },
            { 70 },
            { 40, 1, 160, 240, 0 },
            { 49, 3, 7, 1, 120, 240 },      // trigger: player and boss stand, the player at y 240 or above
            { 70 },
            { 22, 2 },                      // cut scene: the bridge, with its overlay; the boss waits
            { 23, 0, 0, 240, 1, 28 },       // the player at x 0
            { 32 },                         // runs right, past the overlay; the boss turns
            { 50 },                         // the boss is gone
            { 22, 9 }, { 36, 10 },          // the sewer
            { 22, 10 }, { 36, 10 },         // the building
            { 22, 8 }, { 36, 10 },          // the room
            { 22, 5 }, { 36, 10 },          // the wide room
            { 22, 3 }, { 36, 10 },          // the city
            { 25 }, { 27 },
            { 65 },                         // everything released
            { 20 },                         // and loaded again
            { 12, 16 },                     // the ending title: back to the main menu
    };

    /**
     * Order matters: every single-shade image takes the next value of the shared colour counter,
     * so adding or moving an image call shifts the shade of every image written after it.
     */
    public static void main(String[] args) throws IOException {
        imagePacks();
        mapPacks();
        strings();
        script();
        // type-0 MIDI file: one note on and off
        write("title.mid", hex("4D546864000000060000000100604D54726B0000000C00903C4060803C0000FF2F00"));
    }

    // ---------------------------------------------------------------- images

    static void imagePacks() throws IOException {
        // Entries are read back by index, so this order is the index each picture has in
        // title.bin.
        List<byte[]> e = new ArrayList<>();
        e.add(img(120, 80)); e.add(img(120, 80));        // intro pictures
        e.add(img(240, 320)); e.add(img(74, 14));         // menu background, arrow strip
        e.add(img(112, 83));                              // label strip
        e.add(img(60, 20)); e.add(img(60, 20));           // sound on / off
        e.add(img(214, 120));                             // settings panel
        e.add(img(240, 320)); e.add(img(236, 640));       // help/about background, help page
        e.add(img(200, 100));                             // about page
        pack("title.bin", e);

        int[][] normal = { { 170, 40 }, { 70, 6 }, { 20, 10 }, { 54, 8 }, { 26, 10 }, { 22, 8 }, { 32, 48 },
                { 48, 48 }, { 18, 12 }, { 64, 19 }, { 48, 48 }, { 10, 12 }, { 24, 11 }, { 64, 16 }, { 240, 54 } };
        pack("normal.bin", imgs(normal));
        pack("soldier.bin", same(24, 29, 26));
        // One pack for the player: entries 0 to 40 are 41 frames of 32x44, 41 and 42 are two
        // 125x13 strips, and 43 to 46 are four 16x16 images.
        List<byte[]> player = same(41, 32, 44);
        player.addAll(same(2, 125, 13));
        player.addAll(same(4, 16, 16));
        pack("lxchu.bin", player);
        pack("boss0.bin", same(18, 29, 32));
        pack("boss1.bin", same(17, 35, 32));
        pack("women.bin", same(4, 15, 22));
        pack("cg.bin", imgs(new int[][] { { 240, 320 }, { 240, 253 }, { 200, 200 }, { 40, 40 } }));

        // tile strips; strip 0 has a colour for each cell kind 1 to 6 (the tiles of stage 0's first scene)
        List<byte[]> special0 = same(3, 64, 16);
        // This replaces entry 0 after same() has already used three shades. It is 96 pixels wide
        // with 6 shades, one 16-pixel column for each cell kind from 1 to 6, in the order tiles()
        // reads them.
        special0.set(0, img(96, 16, 6));
        pack("map/special0.bin", special0);
        // The set() calls below keep the 22 indices and give the replaced entries new shades from
        // the counter.
        List<byte[]> special1 = same(22, 16, 16);
        special1.set(0, img(240, 320));
        special1.set(12, img(64, 16));
        special1.set(16, img(32, 32));
        special1.set(17, img(42, 28));
        special1.set(20, img(16, 27));
        pack("map/special1.bin", special1);
        pack("map/special2.bin", same(5, 16, 16));
        List<byte[]> special3 = same(4, 16, 16);
        special3.set(0, img(64, 16));
        pack("map/special3.bin", special3);
    }

    /**
     * Running shade counter, shared by all single-shade images and advanced once per image.
     */
    static int colour = 0;

    /** A blank image entry of one flat colour; each entry gets its own shade. */
    static byte[] img(int w, int h) throws IOException {
        // n = 1 takes the next shade from the counter, which is what keeps neighbouring entries
        // visibly apart.
        return img(w, h, 1);
    }

    /**
     * An image entry of flat 16-pixel-wide columns: one shade of the running sequence, or n > 1
     * shades of a sequence of their own, cycled.
     */
    static byte[] img(int w, int h, int n) throws IOException {
        byte[][] rgb = new byte[n][];
        for (int i = 0; i < n; i++) {
            // Multi-shade images use their own fixed sequence from 100 and never advance the
            // counter. Each channel is 64 + (k * m) % 160, so it stays in 64..223. For example, k
            // = 1 gives (101, 135, 77).
            int k = n == 1 ? ++colour : 100 + 3 * i;
            rgb[i] = new byte[] { (byte) (64 + k * 37 % 160), (byte) (64 + k * 71 % 160), (byte) (64 + k * 13 % 160) };
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // PNG scanline filter byte 0 (None) at the start of every row, so each row holds raw
            // RGB triples.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // A pixel's shade depends only on its 16-pixel column: column x / 16, cycled
                // through the n shades.
                raw.write(rgb[x / 16 % n]);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream before z is read. IDAT needs the zlib
        // wrapper, which the default Deflater writes.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(hex("89504E470D0A1A0A"));
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h2 = new DataOutputStream(ihdr);
        h2.writeInt(w);
        h2.writeInt(h);
        // Bit depth 8, colour type 2 (RGB), deflate compression, standard filtering, no interlace.
        h2.write(new byte[] { 8, 2, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] all = png.toByteArray();
        // The cut is 28 bytes: the 8-byte signature plus IHDR's length and type fields (16 bytes
        // at the front) and the whole 12-byte IEND chunk at the end. The entry therefore begins
        // with IHDR's width and keeps IHDR's CRC.
        byte[] entry = new byte[all.length - 28];
        System.arraycopy(all, 16, entry, 0, entry.length);
        return entry;
    }

    /**
     * PNG chunk: length, type, data, then a CRC over the type and data but not the length.
     */
    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        // getValue() returns the unsigned 32-bit CRC in a long; the cast keeps its low 32 bits,
        // which are all writeInt needs.
        out.writeInt((int) crc.getValue());
    }

    /**
     * n images of the same size, each in its own shade.
     */
    static List<byte[]> same(int n, int w, int h) throws IOException {
        List<byte[]> e = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            e.add(img(w, h));
        }
        return e;
    }

    static List<byte[]> imgs(int[][] sizes) throws IOException {
        List<byte[]> e = new ArrayList<>();
        for (int[] s : sizes) {
            e.add(img(s[0], s[1]));
        }
        return e;
    }

    // ---------------------------------------------------------------- maps

    /** Cell grid of rows x cols 8-pixel cells: empty, with a floor (1) along row 29. */
    static byte[] cells(int rows, int cols) {
        byte[] g = new byte[rows * cols];
        for (int c = 0; c < cols; c++) {
            g[29 * cols + c] = 1;
        }
        return g;
    }

    /** Sets cells[row][from..to] (inclusive) of a 30-column grid to v. */
    static void put(byte[] g, int row, int from, int to, int v) {
        // Assumes 30 columns, unlike cells(). from > to writes nothing.
        for (int c = from; c <= to; c++) {
            g[row * 30 + c] = (byte) v;
        }
    }

    /**
     * The first scene of stages 0 to 2 holds every kind of cell that play needs, all off the
     * floor's row 26-29 band, so walking right along the floor from x 16 still reaches the next
     * scene. Stage 0: a wall (2) at the left edge; a step (1) at row 25; a ladder (6) up to a
     * ledge (1) at row 17, whose right end overhangs a deadly floor (3) at row 25; a bounce floor
     * (4 under the floor); a rope (5) hanging from a ledge at row 13. Stages 1 and 2: steps up to
     * the pickup at (144, 176) and to the monster at (144, 176) of their spawn tables.
     */
    static byte[] scene(int stage, int scene) {
        // Only the first scene of a stage gets features; every other scene is just the floor.
        byte[] g = cells(40, 30);
        if (scene != 0) {
            return g;
        }
        if (stage == 0) {
            for (int r = 22; r <= 28; r++) {
                put(g, r, 0, 0, 2);
            }
            put(g, 25, 6, 9, 1);
            for (int r = 18; r <= 28; r++) {
                put(g, r, 12, 13, 6);
            }
            put(g, 17, 10, 15, 1);
            put(g, 25, 16, 17, 3);
            // Row 30 sits just under the floor row 29, which is where the bounce cells go.
            put(g, 30, 20, 25, 4);
            for (int r = 14; r <= 25; r++) {
                put(g, r, 27, 27, 5);
            }
            put(g, 13, 26, 29, 1);
        } else if (stage == 1) {
            put(g, 25, 12, 15, 1);
            put(g, 21, 16, 21, 1);
        } else if (stage == 2) {
            put(g, 25, 10, 13, 1);
            put(g, 21, 14, 24, 1);
        }
        return g;
    }

    /**
     * The tile layer of a scene (15 tiles of 16 pixels a row, its first row at map row offset):
     * with shown rows, each tile shows the highest cell kind of the four cells under it, in the
     * colour strip 0 has for it; the other rows are empty.
     */
    static byte[] tiles(byte[] cells, int shown, int offset) {
        // (20 - offset) rows of 15 tiles; each tile covers 2 x 2 cells. Rows from shown onward
        // stay 0. An offset of 20 gives an empty layer.
        byte[] t = new byte[(20 - offset) * 15];
        for (int r = 0; r < shown; r++) {
            for (int c = 0; c < 15; c++) {
                for (int i = 0; i < 4; i++) {
                    // Tile (r, c) reads cell rows 2(r + offset) and +1 and cell columns 2c and 2c
                    // + 1. For example, r = 0, offset 8, c = 1 reads rows 16-17 and columns 2-3.
                    // Needs shown + offset <= 20 so the reads stay inside the 40 rows.
                    t[r * 15 + c] = (byte) Math.max(t[r * 15 + c], cells[(2 * (r + offset) + i / 2) * 30 + 2 * c + i % 2]);
                }
            }
        }
        return t;
    }

    static void mapPacks() throws IOException {
        for (int n = 0; n < SCENES.length; n++) {
            List<byte[]> data = new ArrayList<>();
            List<byte[]> tiles = new ArrayList<>();
            for (int s = 0; s < SCENES[n]; s++) {
                data.add(scene(n, s));
                // Only stage 0, scene 0 draws its tiles, with 12 rows at offset 8, covering cell
                // rows 16 to 39. Every other scene gets a layer of the right size with all tiles
                // empty.
                tiles.add(tiles(data.get(s), n == 0 && s == 0 ? TILE_ROWS[0][0] : 0, 20 - TILE_ROWS[n][s]));
            }
            pack("map/mapData" + n + ".bin", data);
            pack("map/map" + n + ".bin", tiles);
        }
        List<byte[]> cg = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three plain 40 x 30 grids, floor only.
            cg.add(cells(40, 30));
        }
        pack("cgData.bin", cg);
        List<byte[]> cgMap = new ArrayList<>();
        // 300 bytes is 20 rows of 15 tiles, a full-height empty tile layer.
        cgMap.add(new byte[300]);
        cgMap.add(new byte[300]);
        pack("cgMap.bin", cgMap);
        // Byte size of each play map's tile layer; 0 gives an empty entry. Most are multiples of
        // 15, the tile row width of a 30-column grid. 221 is 13 x 17, matching the 34 columns of
        // entry 0's cells.
        int[] playMap = { 221, 300, 180, 180, 210, 0, 0, 195 };
        List<byte[]> pm = new ArrayList<>();
        List<byte[]> pd = new ArrayList<>();
        for (int i = 0; i < playMap.length; i++) {
            pm.add(new byte[playMap[i]]);
            // Entry 0 is 34 columns wide; entries 5 and 6 are empty, like their tile layers.
            pd.add(i == 0 ? cells(40, 34) : i == 5 || i == 6 ? new byte[0] : cells(40, 30));
        }
        pack("playMap.bin", pm);
        pack("playData.bin", pd);
    }

    // ---------------------------------------------------------------- text and script

    /** Dialog blocks: speaker and text, one block per line of the script's dialogs. */
    static final String[][] STRINGS = { { "A", "Stage 0, first line." }, { "B", "Stage 0, second line." },
            { "A", "Stage 1." }, { "B", "Cut scene." }, { "A", "Stage 2." }, { "A", "Stage 3." },
            { "A", "Stage 4." }, { "A", "Stage 5." }, { "A", "Stage 6." }, { "A", "Stage 7." } };

    static void strings() throws IOException {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(blocks);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // Layout: int count, one int byte length per block, then the blocks in order.
        out.writeInt(STRINGS.length);
        for (String[] s : STRINGS) {
            // writeUTF writes a 2-byte length and then modified UTF-8, so { "A", "Stage 1." }
            // makes a block of (2 + 1) + (2 + 8) = 13 bytes. A string longer than 65535 encoded
            // bytes throws.
            int before = b.size();
            b.writeUTF(s[0]);
            b.writeUTF(s[1]);
            out.writeInt(b.size() - before);
        }
        out.write(blocks.toByteArray());
        write("string.bin", file.toByteArray());
    }

    static void script() throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        List<Integer> shorts = new ArrayList<>();
        for (int[] line : SCRIPT) {
            // Fills with 25 until the script holds line[1] shorts. If it already holds that many,
            // nothing is added and the next lines do not land at index line[1]; the 12 shorts
            // before the 158 pad need 146 fillers.
            if (line[0] == PAD) {
                while (shorts.size() < line[1]) {
                    shorts.add(25);
                }
                continue;
            }
            for (int v : line) {
                shorts.add(v);
            }
        }
        // Both the count and the values go out as 16-bit shorts, so every value must fit in a
        // short.
        out.writeShort(shorts.size());
        for (int v : shorts) {
            out.writeShort(v);
        }
        write("script.bin", file.toByteArray());
    }

    // ---------------------------------------------------------------- files

    static void pack(String name, List<byte[]> entries) throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        int total = 0;
        for (byte[] e : entries) {
            total += e.length;
        }
        out.writeInt(total);
        out.writeChar(entries.size());
        for (byte[] e : entries) {
            out.writeChar(e.length);
        }
        for (byte[] e : entries) {
            out.write(e);
        }
        write(name, file.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        File f = new File(DIR, name);
        // Creates map/ for names with a folder.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /**
     * Two hex digits per byte; with an odd length the last digit is dropped.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
