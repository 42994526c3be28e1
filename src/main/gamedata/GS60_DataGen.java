import java.awt.*;
import java.awt.geom.Ellipse2D;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Builds the game's data files from the text sources in this folder.
 * Usage: java GS60_DataGen.java <source dir> <assets dir> <server content dir>
 * Bit fields are written most significant bit first, as GS60_BitStreamReader reads them.
 */
public class GS60_DataGen {
	/**
	 * src holds the text sources; assets and server are the two output folders.
	 */
	static Path src, assets, server;
	/**
	 * Keys from server.txt, such as "epi 3" or "scene 12". Matching files go to the server folder
	 * instead of the assets folder.
	 */
	static Set<String> served = new HashSet<>();
	static Font dejavu;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		src = Path.of(args[0]);
		assets = Files.createDirectories(Path.of(args[1]));
		server = Files.createDirectories(Path.of(args[2]));
		dejavu = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
		for (String[] r : rows("server.txt")) served.add(r[0]);
		for (String[] r : rows("fonts.txt")) write(assets, r[0] + ".fnt", font(Float.parseFloat(r[1])));
		List<String> global = new ArrayList<>();
		for (String[] r : rows("text_global.txt")) {
			// Rows are keyed by index, so gaps are filled with empty strings and a row without
			// text gives "".
			int i = Integer.parseInt(r[0]);
			while (global.size() <= i) global.add("");
			global.set(i, r.length > 1 ? r[1] : "");
		}
		text(assets, "huffman_data_eng.dat", "text_global_eng.dat", global);
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(src, "{epi,story}_*.txt")) {
			for (Path p : ds) {
				// "epi_3.txt" gives parts "epi" and "3". The output names and the served key "epi
				// 3" come from these.
				String[] parts = p.getFileName().toString().replace(".txt", "").split("_");
				String kind = parts[0].equals("epi") ? "epi_" : "story_";
				text(served.contains(parts[0] + " " + parts[1]) ? server : assets, kind + "huf_" + parts[1] + "_eng.dat",
						kind + "txt_" + parts[1] + "_eng.dat", Files.readAllLines(p));
			}
		}
		positional();
		for (String[] r : rows("images.txt")) {
			String[] grid = (r.length > 4 ? r[4] : "1x1").split("x");
			write(assets, r[0] + ".png", png(placeholder(Integer.parseInt(r[1]), Integer.parseInt(r[2]), rgb(r[3]),
					Integer.parseInt(grid[0]), Integer.parseInt(grid[1]), r.length > 5 ? r[5].split("\\|") : new String[0])));
		}
		scenes();
		for (String[] r : rows("sounds.txt")) write(assets, r[0] + ".wav", wav(Integer.parseInt(r[1]), r[2].split(",")));
	}

	// Tab-separated rows of a source file, without blank and '#' lines.
	static List<String[]> rows(String name) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : Files.readAllLines(src.resolve(name)))
			if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\t+"));
		return out;
	}

	static void write(Path dir, String name, byte[] data) throws IOException {
		Files.write(dir.resolve(name), data);
	}

	static int rgb(String hex) {
		return Integer.parseInt(hex, 16);
	}

	static int bitsFor(int max) {
		// Bits needed to hold max, at least 1: bitsFor(0) = 1, bitsFor(511) = 9, bitsFor(512) =
		// 10.
		return Math.max(1, 32 - Integer.numberOfLeadingZeros(max));
	}

	static class Bits {
		BitSet set = new BitSet();
		int total;

		Bits put(long v, int bits) {
			// Writes the low bits of v, most significant first. Wider values lose their high bits.
			for (int i = bits - 1; i >= 0; i--) set.set(total++, (v >> i & 1) != 0);
			return this;
		}

		Bits put(Bits o) {
			for (int i = 0; i < o.total; i++) set.set(total++, o.set.get(i));
			return this;
		}

		byte[] bytes() {
			byte[] b = new byte[(total + 7) / 8];
			// Bit i goes to byte i / 8, highest bit first. Unused bits in the last byte stay 0.
			for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) b[i >> 3] |= 0x80 >> (i & 7);
			return b;
		}
	}

	// ---- Huffman text: the decompressor file is the raw tree, the text file is a string count,
	// the absolute bit offset of each string and the strings, each ending with char 0.
	static class Node {
		char ch;
		int freq, size = 1;
		Node l, r;
	}

	static void text(Path dir, String treeName, String textName, List<String> strings) throws IOException {
		Map<Character, Integer> freq = new TreeMap<>();
		// Each string is counted with its char 0, so the terminator always gets a code.
		for (String s : strings) for (char c : (s + '\0').toCharArray()) freq.merge(c, 1, Integer::sum);
		// Equal frequencies merge the smaller subtree first.
		PriorityQueue<Node> q = new PriorityQueue<>((x, y) -> x.freq != y.freq ? x.freq - y.freq : x.size - y.size);
		for (Map.Entry<Character, Integer> e : freq.entrySet()) {
			Node n = new Node();
			n.ch = e.getKey();
			n.freq = e.getValue();
			q.add(n);
		}
		while (q.size() > 1) {
			Node n = new Node();
			n.l = q.poll();
			n.r = q.poll();
			n.freq = n.l.freq + n.r.freq;
			// size counts every node in the subtree, which serialize writes for each inner node.
			n.size = 1 + n.l.size + n.r.size;
			q.add(n);
		}
		Node root = q.poll();
		// One field width serves both chars and left-subtree counts. For example, 'z' (122) needs
		// 7 bits and 40 distinct chars give 79 nodes, also 7 bits.
		int b = Math.max(bitsFor(Collections.max(freq.keySet())), bitsFor(root.size));
		// The width is stored in 10 bits ahead of the tree.
		Bits tree = new Bits().put(b, 10);
		Map<Character, String> codes = new HashMap<>();
		serialize(root, tree, b, "", codes);
		write(dir, treeName, tree.bytes());
		Bits data = new Bits();
		int[] offsets = new int[strings.size()];
		// Offsets are absolute bit positions in the text file. With 3 strings the 32-bit count and
		// three 32-bit offsets take 128 bits, so the first string starts at bit 128.
		int base = 32 + 32 * strings.size();
		for (int i = 0; i < strings.size(); i++) {
			offsets[i] = base + data.total;
			// Each '0' or '1' of a code becomes one bit.
			for (char c : (strings.get(i) + '\0').toCharArray()) for (char bit : codes.get(c).toCharArray()) data.put(bit - '0', 1);
		}
		Bits file = new Bits().put(strings.size(), 32);
		for (int o : offsets) file.put(o, 32);
		file.put(data);
		write(dir, textName, file.bytes());
	}

	// Pre-order: an inner node is a 0 bit and the node count of its left subtree, a leaf a 1 bit and its char.
	static void serialize(Node n, Bits out, int b, String path, Map<Character, String> codes) {
		if (n.l == null) {
			out.put(1, 1).put(n.ch, b);
			codes.put(n.ch, path);
		} else {
			out.put(0, 1).put(n.l.size, b);
			serialize(n.l, out, b, path + "0", codes);
			serialize(n.r, out, b, path + "1", codes);
		}
	}

	// ---- Fonts (GS60_GraphicalFont): a type 3 header with kerning 0, one glyph sheet as a
	// palette PNG with tRNS whose alpha is the glyph shape. Ascent and descent are both stored as
	// half the line height, which keeps the loader's metric adjustments out of play.
	static byte[] font(float px) throws IOException {
		Font f = dejavu.deriveFont(px);
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
		FontMetrics fm = g.getFontMetrics(f);
		int h = fm.getAscent() + fm.getDescent(), sheetW = 512, x = 0, y = 0, maxW = 0;
		int[][] glyph = new int[256][];
		// Codes 127 to 159 and chars the font cannot draw get no glyph and are written as absent.
		for (char c = 32; c < 256; c++) {
			if (c >= 127 && c < 160 || !f.canDisplay(c)) continue;
			int w = fm.charWidth(c);
			// Glyphs sit 2 pixels apart and wrap to a new row when they would pass the 512-pixel
			// width.
			if (x + w > sheetW) { x = 0; y += h + 2; }
			glyph[c] = new int[] {x, y, w};
			maxW = Math.max(maxW, w);
			x += w + 2;
		}
		BufferedImage sheet = new BufferedImage(sheetW, y + h, BufferedImage.TYPE_BYTE_GRAY);
		g = sheet.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(f);
		g.setColor(Color.WHITE);
		// y is the top of the cell, so the baseline is placed at y plus the ascent.
		for (char c = 0; c < 256; c++) if (glyph[c] != null) g.drawString(String.valueOf(c), glyph[c][0], glyph[c][1] + fm.getAscent());
		byte[] alpha = new byte[16], white = new byte[16];
		Arrays.fill(white, (byte) 255);
		// Index i has alpha i * 17, so indices 0 to 15 cover 0 to 255.
		for (int i = 0; i < 16; i++) alpha[i] = (byte) (i * 17);
		BufferedImage indexed = new BufferedImage(sheet.getWidth(), sheet.getHeight(), BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 16, white, white, white, alpha));
		for (int j = 0; j < sheet.getHeight(); j++)
			for (int i = 0; i < sheetW; i++) indexed.getRaster().setSample(i, j, 0, sheet.getRaster().getSample(i, j, 0) >> 4);
		// The 4-bit fields below hold these widths, so each must stay at 15 or less. A 512-pixel
		// sheet needs 10.
		int nx = bitsFor(sheetW), ny = bitsFor(sheet.getHeight()), nw = bitsFor(maxW), nh = bitsFor(h);
		Bits out = new Bits().put(3, 8).put(2, 8).put(0, 8).put(0, 8).put(h, 8).put(h / 2, 8).put(h / 2, 8).put(1, 8);
		out.put(nx, 4).put(ny, 4).put(nw, 4).put(nh, 4).put(1, 4).put(0, 8).put(255, 8);
		for (int c = 0; c < 256; c++) {
			if (glyph[c] == null) out.put(0, 1);
			else out.put(1, 1).put(glyph[c][0], nx).put(glyph[c][1], ny).put(glyph[c][2], nw).put(h, nh).put(0, 1);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(out.bytes());
		file.write(png(indexed));
		return file.toByteArray();
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- Placeholder art: a solid rectangle with a darker border, split into frames, each with its label.
	static BufferedImage placeholder(int w, int h, int colour, int cols, int rows, String[] labels) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(colour));
		g.fillRect(0, 0, w, h);
		// Integer division, so leftover pixels at the right and bottom belong to no frame.
		int fw = w / cols, fh = h / rows;
		for (int i = 0; i < cols * rows; i++) {
			int fx = i % cols * fw, fy = i / cols * fh;
			g.setColor(new Color(colour).darker());
			g.drawRect(fx, fy, fw - 1, fh - 1);
			g.drawRect(fx + 1, fy + 1, fw - 3, fh - 3);
			if (i < labels.length) label(g, labels[i], fx, fy, fw, fh, colour);
		}
		return img;
	}

	static void label(Graphics2D g, String s, int x, int y, int w, int h, int colour) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		float size = h * 0.5f;
		FontMetrics fm;
		// Shrinks from half the frame height until the text fits with 3 pixels on each side. The
		// smallest size tried is 7, and the text may still overflow at that size.
		do g.setFont(dejavu.deriveFont(size--)); while ((fm = g.getFontMetrics()).stringWidth(s) > w - 6 && size > 6);
		// The weights 3, 6 and 1 sum to 10, so 1200 is just under mid-grey. 0x808080 scores 1280
		// and gets black text.
		boolean light = ((colour >> 16 & 255) * 3 + (colour >> 8 & 255) * 6 + (colour & 255)) > 1200;
		g.setColor(light ? Color.BLACK : Color.WHITE);
		g.drawString(s, x + (w - fm.stringWidth(s)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
	}

	// ---- Positional data: little-endian ints, header (id, width, height, rows), then a landscape
	// block, an unused copy of it, and a portrait block. Each entry is value << 8 | flags, the flags
	// adding half (0x04) or all (0x08) of the screen width, or of the height with 0x02.
	static void positional() throws IOException {
		List<String[]> r = rows("positional_data.txt");
		// Fixed slot count. Every index in positional_data.txt must be below 118.
		int n = 118;
		int[][] block = new int[2][n];
		for (String[] row : r)
			for (int k = 0; k < 2; k++) block[k][Integer.parseInt(row[0])] = entry(row[1 + k]);
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(4 * (4 + 3 * n)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		bb.putInt(1).putInt(800).putInt(480).putInt(n);
		// Block 0 is written twice, as the landscape block and its unused copy, then block 1. That
		// makes 4 * (4 + 354) = 1432 bytes.
		for (int k : new int[] {0, 0, 1}) for (int v : block[k]) bb.putInt(v);
		write(assets, "positional_data__general.bin", bb.array());
	}

	static int entry(String s) {
		int flags = 0;
		if (s.startsWith("w") || s.startsWith("h")) {
			// "w/2-10" gives flags 0x04 and "h" gives 0x02 | 0x08.
			flags = (s.startsWith("h") ? 0x02 : 0) | (s.startsWith("/2", 1) ? 0x04 : 0x08);
			s = s.substring(s.startsWith("/2", 1) ? 3 : 1);
		}
		// "w/2-10" gives (-10 << 8) | 4 = -2556. "+5" gives 5 << 8 = 1280. An empty value after
		// the prefix counts as 0.
		return (s.isEmpty() ? 0 : Integer.parseInt(s.replace("+", ""))) << 8 | flags;
	}

	// ---- Scenes (PROJ_Canvas_ObjFind.ParseOfiFile): of_<n>.ofi, the background, the intro
	// picture, the object pictures (an ellipse each) and, for "mask" objects, cg_<image>.rle.
	// A served scene has only its .ofi on the server; its pictures are packaged.
	static void scenes() throws IOException {
		List<List<String[]>> scenes = new ArrayList<>();
		for (String[] r : rows("scenes.txt")) {
			// A "scene" row opens a scene, so scenes.txt must begin with one.
			if (r[0].equals("scene")) scenes.add(new ArrayList<>());
			scenes.get(scenes.size() - 1).add(r);
		}
		for (List<String[]> sc : scenes) {
			String[] h = sc.get(0);
			// Header fields: 1 scene id, 2 background id, 3 and 4 size, 5 colour.
			int w = Integer.parseInt(h[3]), ht = Integer.parseInt(h[4]), verts = 0;
			write(assets, "bg_" + h[2] + "_0.png", png(placeholder(w, ht, rgb(h[5]), 4, 4, new String[0])));
			write(assets, "intro_" + h[1] + ".png", png(placeholder(320, 200, rgb(h[5]), 1, 1, new String[] {"Scene " + h[1]})));
			Bits items = new Bits();
			Bits vbits = new Bits();
			for (String[] r : sc.subList(1, sc.size())) {
				int[] v = new int[r.length];
				// Non-numeric fields such as names and colours become 0 here and are read from r
				// where needed.
				for (int i = 1; i < r.length; i++) v[i] = r[i].matches("-?\\d+") ? Integer.parseInt(r[i]) : 0;
				if (r[0].equals("box")) {
					// Item type 2 takes five numbers of 7, 12, 12, 10 and 10 bits, and has no
					// picture.
					items.put(2, 2).put(v[1], 7).put(v[2], 12).put(v[3], 12).put(v[4], 10).put(v[5], 10);
					continue;
				}
				boolean obj = r[0].equals("obj");
				// "obj" rows carry one extra leading number, so their picture fields sit one
				// column later.
				int o = obj ? 1 : 0, img = v[1 + o], x = v[2 + o], y = v[3 + o], iw = v[4 + o], ih = v[5 + o];
				BufferedImage pic = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = pic.createGraphics();
				g.setColor(new Color(rgb(r[6 + o])));
				g.fill(new Ellipse2D.Float(0, 0, iw, ih));
				if (obj) label(g, r[9], 0, 0, iw, ih, rgb(r[7]));
				write(assets, "ob_" + img + ".png", png(pic));
				if (!obj) {
					items.put(1, 2).put(img, 8).put(x, 12).put(y, 12);
					continue;
				}
				items.put(0, 2).put(v[1], 7).put(img, 8).put(x, 12).put(y, 12);
				// The name is stored with one byte per char, keeping only the low 8 bits, and ends
				// with char 0.
				for (char c : (r[9] + '\0').toCharArray()) items.put(c, 8);
				if (r[8].equals("mask")) {
					items.put(0, 4);
					write(assets, "cg_" + img + ".rle", rle(pic));
				} else {
					items.put(4, 4);
					// The four corners run clockwise from the top left and go to the vertex block,
					// which precedes the items.
					int[][] corner = {{x, y}, {x + iw, y}, {x + iw, y + ih}, {x, y + ih}};
					for (int[] c : corner) vbits.put(c[0], 12).put(c[1], 12);
					verts += 4;
				}
			}
			// The item count takes 8 bits, so a scene holds at most 255 items.
			Bits file = new Bits().put(14, 8).put(Integer.parseInt(h[2]), 8).put(w, 16).put(ht, 16).put(verts, 16)
					.put(sc.size() - 1, 8).put(12, 8).put(10, 8).put(8, 8).put(4, 8).put(8, 8);
			write(served.contains("scene " + h[1]) ? server : assets, "of_" + h[1] + ".ofi", file.put(vbits).put(items).bytes());
		}
	}

	// The GS60_Image_Big stream: two palette colours (red 0 = empty, red 0xFF = solid), runs of up
	// to 127 equal pixels or single literal pixels, never across a row end.
	static byte[] rle(BufferedImage pic) {
		int w = pic.getWidth(), h = pic.getHeight();
		// Width and height take 8 bits each, so pictures must stay below 256 pixels.
		Bits out = new Bits().put(1, 8).put(w, 8).put(h, 8).put(2, 8).put(8, 4).put(0, 24).put(0xFF0000, 24).put(7, 3).put(3, 3);
		for (int y = 0; y < h; y++) {
			int x = 0;
			while (x < w) {
				int run = 1;
				while (x + run < w && run < 127 && solid(pic, x + run, y) == solid(pic, x, y)) run++;
				if (run > 1) {
					out.put(1, 1).put(run, 7).put(solid(pic, x, y), 1);
				} else {
					// A literal: a 0 bit, a count of 1 in 3 bits, then the pixel.
					out.put(0, 1).put(1, 3).put(solid(pic, x, y), 1);
				}
				x += run;
			}
		}
		return out.bytes();
	}

	static int solid(BufferedImage pic, int x, int y) {
		// Alpha above 0x80 counts as solid.
		return (pic.getRGB(x, y) >>> 24) > 0x80 ? 1 : 0;
	}

	// ---- Sounds: 16-bit mono PCM WAV at 22050 Hz, one sine note per frequency with a short fade.
	static byte[] wav(int ms, String[] notes) {
		// per is the number of samples for each note. For example, 100 ms gives 2205.
		int rate = 22050, per = rate * ms / 1000, n = per * notes.length;
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		bb.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
		for (int i = 0; i < n; i++) {
			int k = i % per;
			// The volume ramps linearly over 10 ms, about 220 samples, at both ends of each note.
			double fade = Math.min(1, Math.min(k, per - k) / (rate * 0.01));
			// The phase follows the global sample index i. The amplitude is 8000 of the 32767
			// maximum.
			bb.putShort((short) (8000 * fade * Math.sin(2 * Math.PI * Double.parseDouble(notes[i / per]) * i / rate)));
		}
		return bb.array();
	}
}
