package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Cell;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Dir;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Form;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Role;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;

/**
 * Die Wracks der toten Welt. Jede Methode baut ihr Wrack in das übergebene Modell.
 */
final class Wrecks extends Carver {

	private Wrecks(VoxelModel m, SplittableRandom r, long seed) {
		super(m, r, seed);
	}

	/** Einstiegspunkt über {@link RuinBuilder.Piece}: nur Wrack-Kinder sind gültig. */
	static void build(RuinBuilder.Piece piece, VoxelModel m, SplittableRandom r, long seed) {
		Wrecks w = new Wrecks(m, r, seed);
		switch (piece) {
			case SAUCER_WRECK -> w.saucerWreck();
			case ANTENNA_MAST -> w.antennaMast();
			case BUNKER_HATCH -> w.bunkerHatch();
			case BLACK_SATELLITE -> w.blackSatellite();
			case PLANE_WRECK -> w.planeWreck();
			// Any piece other than the five wrecks is rejected instead of building nothing.
			default -> throw new IllegalArgumentException(piece + " is no wreck");
		}
	}

	/** MARK-Zelle mit Teilname. */
	static VoxelModel.Cell mark(String part) {
		return new VoxelModel.Cell(VoxelModel.Role.MARK, 0, part, VoxelModel.Form.BLOCK);
	}

	// ────────────────────────── MOOS (Verwitterung) ──────────────────────────

	/** Moos auf nackte Deckflächen der genannten Teile, nur zwischen y = 0 und maxY. */
	void mossOver(double amount, int maxY, String... parts) {
		record Top(int x, int y, int z) {}
		// Tops are collected before any moss is placed, so new moss never changes which cells
		// count as bare during the scan.
		List<Top> tops = new ArrayList<>();
		m.forEach((k, c) -> {
			int x = VoxelModel.x(k), y = VoxelModel.y(k), z = VoxelModel.z(k);
			if (y < 0 || y > maxY) return;
			if (!c.full() || c.part() == null || has(x, y + 1, z)) return;
			for (String p : parts) if (p.equals(c.part())) {
				tops.add(new Top(x, y, z));
				return;
			}
		});
		for (Top t : tops) {
			// Rauschen entscheidet; je höher die Fläche, desto seltener Moos.
			double n = Noise.value3(seed ^ 0x6D6F7373L, t.x / 3.0, t.y / 2.0, t.z / 3.0) - t.y * 0.04;
			// A larger amount lowers the threshold, and each level of height costs 0.04. With
			// amount 0.25, a top at y = 2 needs noise above 0.58.
			if (n > 0.75 - amount) put(t.x, t.y + 1, t.z, block("moss_carpet"));
		}
	}

	// ────────────────────────────── SAUCER WRECK ──────────────────────────────
	// Abgestürzte Scheibe, schräg in den Boden gekippt, mit Glaskuppel,
	// Schleifspur, versengtem Boden und Trümmern.

	void saucerWreck() {
		reach = 12;
		Map<Long, String[]> halves = new HashMap<>();
		int lo = Integer.MAX_VALUE;
		for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
			double d = Math.hypot(x, z);
			if (d > 5.6) continue;
			int bottom, top;
			if (d > 4.6) { bottom = 0; top = 1; }
			else if (d > 3.4) { bottom = -1; top = 2; }
			else if (d > 2.2) { bottom = -2; top = 3; }
			else if (d > 1.4) { bottom = -3; top = 4; }
			else { bottom = -3; top = 7; }
			// Schräglage: die Spalten verschieben sich entlang x in halben Blöcken.
			int shear = (int) Math.round(x * 0.62);
			String[] col = new String[32];
			for (int h = bottom; h < top; h++) {
				String part;
				// Java gives remainder 0 for even negative sums too, so the grate pattern holds on
				// both sides of the axes.
				if (d > 4.6) part = "frame";
				else if (h < 0) part = (d > 1.6 && d < 2.6 && (x + z) % 2 == 0) ? "grate" : "plate";
				else part = (d <= 1.4 && h >= 4) ? "glass" : "hull";
				// Half-heights are offset by 16 so that negative values index from zero. h + shear
				// spans -4..9 here, well inside the 32 slots.
				col[h + shear + 16] = part;
				lo = Math.min(lo, h + shear);
			}
			halves.put(RuinBuilder.key(x, z), col);
		}
		// Halbe Höhen zu Blöcken und Stufenplatten zusammenfassen; die Scheibe sinkt dabei ein.
		int sink = Math.floorDiv(lo, 2) + 2;
		for (var e : halves.entrySet()) {
			int x = RuinBuilder.kx(e.getKey()), z = RuinBuilder.kz(e.getKey());
			String[] col = e.getValue();
			// Even index i is the lower half of a block and i + 1 the upper half, so a lone lower
			// half becomes a slab with flag false and a lone upper half one with flag true.
			for (int i = 0; i + 1 < col.length; i += 2) {
				String a = col[i], b = col[i + 1];
				if (a == null && b == null) continue;
				int y = Math.floorDiv(i - 16, 2) - sink;
				// Glass in either half fills the whole block.
				if ("glass".equals(a) || "glass".equals(b)) {
					put(x, y, z, block("glass"));
					continue;
				}
				// When both halves are set, the upper part wins unless it is plate or grate. A
				// lone grate half always becomes a plate slab.
				if (a != null && b != null) put(x, y, z, block(b.equals("plate") || b.equals("grate") ? a : b));
				else if (a != null) put(x, y, z, slab(a.equals("grate") ? "plate" : a, false));
				else put(x, y, z, slab(b.equals("grate") ? "plate" : b, true));
			}
		}
		// Zwölf Lampen rund um den Rand, jeweils auf der obersten Zelle der Spalte.
		for (int i = 0; i < 12; i++) {
			double a = Math.PI * i / 6.0 + 0.1;
			int x = (int) Math.round(Math.cos(a) * 5.0), z = (int) Math.round(Math.sin(a) * 5.0);
			// A column with no cell between y 6 and -4 gets no lamp.
			for (int y = 6; y >= -4; y--) if (has(x, y, z)) { put(x, y, z, block("bulb")); break; }
		}
		// Aufgeworfene Erde an der Aufschlagseite.
		for (int x = -7; x <= -3; x++) for (int z = -5; z <= 5; z++) {
			double d = Math.hypot(x, z);
			if (d > 6.4 || d < 3.6) continue;
			int h = (x <= -6) ? 1 : (x == -5 ? 1 : 0);
			if (Math.abs(z) > 3) h -= 1;
			// At y <= 0 earth replaces whatever is there; above that it only fills empty cells.
			// With |z| > 3 and x >= -4, h becomes -1 and the column gets nothing.
			for (int y = 0; y <= h; y++) if (!has(x, y, z) || y <= 0) put(x, y, z, block("earth"));
		}
		for (int x = -14; x <= -7; x++) {
			int w = x >= -9 ? 2 : 1;
			for (int z = -w; z <= w; z++) {
				// Cells already holding something at y 0 or -1, such as the earth rim, stay out of
				// the trail.
				if (has(x, 0, z) || has(x, -1, z)) continue;
				// Schleifspur: Rinne in der Mitte, versengter Rand.
				put(x, -1, z, mark(Math.abs(z) == w ? "scorch" : "trench"));
			}
			// Erdwälle neben der Spur, mit Lücken.
			for (int s : new int[] { -1, 1 }) if (!has(x, 0, s * (w + 1)) && (x + s) % 3 != 0) {
				put(x, 0, s * (w + 1), block("earth"));
			}
		}
		// Versengte Stellen rund um das Wrack.
		for (int i = 0; i < 26; i++) {
			double a = r.nextDouble() * 2 * Math.PI, d = 6.2 + r.nextDouble() * 2.5;
			int x = (int) Math.round(Math.cos(a) * d), z = (int) Math.round(Math.sin(a) * d);
			if (!has(x, -1, z) && !has(x, 0, z)) put(x, -1, z, mark("scorch"));
		}
		// Kette östlich der Scheibe mit abgerissener Platte am Ende.
		int lz = pick(5) - 2;
		for (int x = 7; x <= 9; x++) put(x, 0, lz, axis("chain", Dir.EAST));
		put(10, 0, lz, slab("plate", false));
		// Trümmer östlich der Scheibe.
		for (int i = 0; i < 9; i++) {
			int x = 7 + pick(4), z = pick(13) - 6;
			if (has(x, 0, z)) continue;
			double k = r.nextDouble();
			put(x, 0, z, k < 0.5 ? slab("hull", false)
				: k < 0.75 ? slab("frame", false)
				: k < 0.9 ? slab("plate", false) : block("bulb"));
		}
		settle();
		RuinShapes.connect(m);
	}

	// ────────────────────────────── ANTENNA MAST ──────────────────────────────
	// Sendemast auf Betonsockel, intakt oder abgeknickt, mit drei Abspannankern,
	// Funkhütte und Zaun.

	void antennaMast() {
		reach = 8;
		int h = 11 + pick(3);
		// Betonsockel.
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
			put(x, -1, z, block("concrete"));
			if (Math.abs(x) <= 1 && Math.abs(z) <= 1) put(x, 0, z, block("concrete"));
			else put(x, 0, z, slab("concrete", false));
		}
		boolean snapped = chance(0.35);
		int top = snapped ? 7 + pick(2) : h;
		for (int y = 1; y < top; y++) {
			for (int x = -1; x <= 1; x += 2) for (int z = -1; z <= 1; z += 2) {
				put(x, y, z, pane("bars"));
			}
			if (y % 3 == 0) {
				put(0, y, -1, pane("bars"));
				put(0, y, 1, pane("bars"));
				put(-1, y, 0, pane("bars"));
				put(1, y, 0, pane("bars"));
			}
		}
		// Schüsselantenne seitlich am Mast.
		int dy = 6;
		// The dish is only built while y = 6 lies below the mast's top.
		if (dy < top) {
			put(0, dy, 1, pane("bars"));
			put(0, dy, 2, block("hull"));
			put(0, dy + 1, 2, facing("dish", Dir.SOUTH));
		}
		if (!snapped) {
			// Plattform mit Spitze und Leuchtfeuer.
			for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
				// The platform sits at y = h, directly on the last mast level h - 1.
				put(x, h, z, (x == 0 && z == 0) ? block("hull") : slab("hull", false));
			}
			put(0, h + 1, 0, block("rod"));
			put(0, h + 2, 0, block("rod"));
			put(0, h + 3, 0, block("beacon"));
		} else {
			// Der abgeknickte Schaft liegt östlich am Boden.
			int len = 5 + pick(2);
			for (int k = 0; k < len; k++) {
				int x = 3 + k;
				put(x, 0, -1, pane("bars"));
				put(x, 0, 1, pane("bars"));
				if (k % 3 == 1) put(x, 0, 0, pane("bars"));
			}
			put(3 + len, 0, 0, slab("hull", false));
			put(3 + len, 0, -1, axis("rod", Dir.EAST));
			put(4, 0, 2, block("beacon"));
		}
		// Drei Abspannanker aus Beton.
		int[][] anchors = { { 0, -6 }, { 5, 3 }, { -5, 3 } };
		for (int[] a : anchors) {
			put(a[0], -1, a[1], block("concrete"));
			put(a[0], 0, a[1], block("concrete"));
			put(a[0], 1, a[1], axis("chain", Dir.UP));
			// Kette am Boden dem Mast zu.
			Dir in = inward(a[0], a[1]);
			add(a[0] + in.dx, 0, a[1] + in.dz, axis("chain", in.dx != 0 ? Dir.EAST : Dir.NORTH));
		}
		// Funkhütte mit Öffnung nach Osten, Funkgerät innen und Warnlampe auf dem Dach.
		int hx = -5, hz = -4;
		for (int x = hx - 1; x <= hx + 1; x++) for (int z = hz - 1; z <= hz + 1; z++) {
			put(x, -1, z, block("concrete"));
			boolean wallCell = x != hx || z != hz;
			for (int y = 0; y <= 1; y++) if (wallCell) put(x, y, z, block(y == 0 ? "plate" : "hull"));
			put(x, 2, z, (x == hx && z == hz) ? block("hull") : slab("hull", false));
		}
		// Clearing must follow the wall loop to open the hut's east side, which the radio faces.
		clear(hx + 1, 0, hz);
		clear(hx + 1, 1, hz);
		put(hx, 0, hz, facing("radio", Dir.EAST));
		put(hx, 3, hz, block("warning_lamp"));
		// Zaunstumpf ums Gelände.
		for (int x = -7; x <= 7; x++) {
			if (x < -1 || x > 1) put(x, 0, 7, pane("bars")); // Tor südlich
		}
		for (int z = 3; z <= 7; z++) put(7, 0, z, pane("bars"));
		put(-7, 0, 6, pane("bars"));
		put(2, 0, 6, block("crate"));
		mossOver(0.25, 1, "concrete", "hull", "plate");
		settle();
		RuinShapes.connect(m);
	}

	// ────────────────────────────── BUNKER HATCH ──────────────────────────────
	// Bunkerluke in einem Erdhügel, Schacht mit Leiter hinab in einen Betonraum.

	void bunkerHatch() {
		// Betonraum unter der Erde, innen hohl.
		for (int x = -2; x <= 2; x++) for (int z = -4; z <= 1; z++) {
			for (int y = -7; y <= -3; y++) {
				// Walls, floor and ceiling are one block thick. The hollow is 3 wide, 4 deep and 3
				// high (y -6..-4).
				boolean in = Math.abs(x) <= 1 && z >= -3 && z <= 0 && y >= -6 && y <= -4;
				put(x, y, z, in ? air() : block("concrete"));
			}
		}
		// Schachtwände und Leiter nach unten.
		for (int y = -3; y <= 1; y++) {
			put(-1, y, 0, block("concrete"));
			put(1, y, 0, block("concrete"));
			put(0, y, -1, block("concrete"));
			put(0, y, 1, block("concrete"));
		}
		// The ladder starts on the room floor and ends just below the hatch.
		for (int y = -6; y <= 0; y++) put(0, y, 0, facing("ladder", Dir.NORTH));
		// Schachthals aus Beton, Luke obenauf.
		for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = -2; y <= 1; y++) {
			// This overwrites the shaft walls from y -2 to 1 and fills the corners, leaving only
			// the centre column open.
			if (x != 0 || z != 0) put(x, y, z, block("concrete"));
		}
		put(0, 1, 0, facing("hatch", Dir.NORTH));
		for (int x = -1; x <= 1; x++) put(x, 1, 2, stairs("concrete", Dir.NORTH)); // Rampe hoch
		// Erdhügel um den Schacht.
		for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
			double d = Math.hypot(x, z) + (Noise.value3(seed, x / 2.0, 0, z / 2.0) - 0.5);
			// Noise shifts the distance so the hill edge is ragged. Occupied cells such as the
			// neck and the ramp are skipped.
			if (has(x, 0, z) || d > 4.2) continue;
			put(x, 0, z, block("earth"));
			// The second earth layer stays off the 3 by 3 neck.
			if (d < 2.6 && !has(x, 1, z) && (Math.abs(x) > 1 || Math.abs(z) > 1)) put(x, 1, z, block("earth"));
		}
		put(1, 2, 1, block("warning_lamp"));
		// Stufe und Warnschild vor der Luke.
		clear(0, 0, 2);
		clear(0, 1, 2);
		put(0, 1, 2, stairs("concrete", Dir.NORTH));
		put(0, 0, 2, facing("hazard_sign", Dir.SOUTH));
		// Luftschacht, vergittert.
		int vx = 3, vz = -2;
		put(vx, 0, vz, block("concrete"));
		put(vx, 1, vz, block("concrete"));
		put(vx, 2, vz, pane("bars"));
		put(vx, 3, vz, slab("concrete", false));
		// Antennenstange.
		put(-3, 0, 1, block("concrete"));
		put(-3, 1, 1, block("rod"));
		put(-3, 2, 1, block("rod"));
		// Einrichtung im Raum.
		put(-1, -6, -3, facing("desk", Dir.SOUTH));
		put(-1, -5, -3, facing("radio", Dir.SOUTH));
		put(-1, -6, -2, facing("chair", Dir.NORTH));
		put(1, -6, -3, facing("crate", Dir.WEST));
		put(1, -4, -2, hanging("lantern"));
		mossOver(0.3, 2, "concrete");
		m.keepGrounded(0);
		RuinShapes.connect(m);
	}

	// ────────────────────────────── BLACK SATELLITE ──────────────────────────────
	// Schwarzer Satellit über dem Boden: verrauschter Rumpf, zwei Solarflügel an
	// Ketten, Antennenketten und ein Leuchtfeuer auf dem Scheitel.

	void blackSatellite() {
		reach = 14;
		int cy = 6; // Bauch über der Erde

		// Rumpf: verrauschtes Ellipsoid, Außenhaut je nach Rauschen.
		for (int x = -4; x <= 4; x++) for (int y = -3; y <= 3; y++) for (int z = -4; z <= 4; z++) {
			// Semi-axes are sqrt(10), sqrt(6.5) and 3 blocks in x, y and z before noise moves the
			// surface.
			double d = Math.sqrt(x * x / 10.0 + y * y / 6.5 + z * z / 9.0);
			double n = (Noise.value3(seed, x / 2.0, y / 2.0, z / 2.0) - 0.5) * 0.45;
			if (d + n > 1.0) continue;
			// Kante (y=0 am Außenrand) = Naht.
			boolean seam = y == 0 && d + n > 0.7;
			double k = Noise.value3(seed + 7, x / 1.5, y / 1.5, z / 1.5);
			String part = seam ? "seam" : k > 0.78 ? "foil" : k > 0.55 ? "plate" : "hull";
			put(x, cy + y, z, block(part));
		}
		// Außenkanten oben (erster Durchgang) und unten (zweiter) als Stufen abschrägen.
		for (int pass = 0; pass < 2; pass++) for (int x = -4; x <= 4; x++) for (int y = -3; y <= 3; y++) for (int z = -4; z <= 4; z++) {
			Cell c = get(x, cy + y, z);
			// Seam and foil cells are never bevelled.
			if (c == null || (!"hull".equals(c.part()) && !"plate".equals(c.part()))) continue;
			boolean up = pass == 0;
			if (has(x, cy + y + (up ? 1 : -1), z)) continue;
			Dir in = inward(x, z), out = in.opposite();
			// Only rim cells with empty space outward and hull inward become stairs. The centre
			// column is skipped.
			if ((x != 0 || z != 0) && !has(x + out.dx, cy + y, z + out.dz) && has(x + in.dx, cy + y, z + in.dz)) {
				put(x, cy + y, z, block("hull").with(Form.stairs(in, !up)));
			}
		}
		// Zwei Solarflügel an Ketten entlang x.
		for (int s : new int[] { -1, 1 }) {
			int edge = 0;
			// edge is the farthest occupied x in 1..5, not the first gap. With edge 3 the chains
			// sit at 4 and 5 and the panels span 6..10.
			for (int x = 1; x <= 5; x++) if (has(s * x, cy, 0)) edge = x;
			for (int x = edge + 1; x <= edge + 2; x++) put(s * x, cy, 0, axis("chain", Dir.EAST));
			for (int x = edge + 3; x <= edge + 7; x++) {
				for (int z = -1; z <= 1; z++) put(s * x, cy, z, block("solar_panel"));
			}
		}
		// Antennenketten entlang z, mit Stange am Ende.
		for (int s : new int[] { -1, 1 }) {
			int edge = 0;
			for (int z = 1; z <= 5; z++) if (has(0, cy + 1, s * z)) edge = z;
			int len = 5 + pick(3);
			for (int z = edge + 1; z <= edge + len; z++) put(0, cy + 1, s * z, axis("chain", Dir.NORTH));
			put(0, cy + 1, s * (edge + len + 1), facing("rod", s > 0 ? Dir.SOUTH : Dir.NORTH));
		}
		// Plattform mit Leuchtfeuer auf dem Scheitel des Rumpfs.
		int ty = cy;
		while (has(0, ty + 1, 0)) ty++;
		put(0, ty + 1, 0, block("plate"));
		for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
			if (x != 0 || z != 0) add(x, ty + 2, z, slab("plate", false));
		}
		put(0, ty + 2, 0, block("beacon"));

		RuinShapes.connect(m);
	}

	// ────────────────────────────── PLANE WRECK ──────────────────────────────
	// Crashed plane: fuselage with nose on +X, tail, one wing attached, one torn
	// off, impact rings and scattered debris.

	void planeWreck() {
		reach = 16;
		// Impact rings as markers below the wreck.
		for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
			double d = Math.sqrt(x * x + z * z);
			// Marks cover a disc of radius 2.5 and two bands about 1.2 wide around radii 5.5 and
			// 8.5.
			if (d <= 2.5 || Math.abs(d - 5.5) < 0.6 || Math.abs(d - 8.5) < 0.6) {
				m.put(x, -1, z, new Cell(Role.MARK, 0));
			}
		}
		// Patchy skid trail behind the tail.
		for (int x = -16; x <= -9; x++) for (int z = -1; z <= 1; z++) {
			// About three in four trail cells get a mark. Each draw advances r and so shifts every
			// later random choice for the same seed.
			if (r.nextInt(4) > 0) m.put(x, -1, z, new Cell(Role.MARK, 0));
		}

		// Fuselage, three blocks wide, nose on +X.
		for (int x = -5; x <= 3; x++) {
			put(x, 0, 0, block("hull"));
			put(x, 1, 0, block("frame"));
			put(x, 2, 0, block("hull"));
			for (int s : new int[] { -1, 1 }) {
				Dir in = s > 0 ? Dir.NORTH : Dir.SOUTH;
				put(x, 0, s, corbel("hull", in));
				put(x, 1, s, (x >= 0 && x <= 2) ? block("glass") : block("frame"));
				put(x, 2, s, stairs("hull", in));
			}
		}
		// Front glazing and nose.
		put(3, 2, 0, block("glass"));
		put(3, 1, 0, block("glass"));
		for (int s : new int[] { -1, 1 }) put(4, 0, s, stairs("plate", s > 0 ? Dir.NORTH : Dir.SOUTH));
		put(4, 0, 0, block("plate"));
		put(4, 1, 0, stairs("plate", Dir.WEST));
		put(4, -1, 0, block("plate"));
		put(5, -1, 0, block("plate"));
		put(5, 0, 0, stairs("plate", Dir.WEST));
		// Drei Stangen an der Nase.
		put(6, 0, 0, block("rod").with(Form.facing(Dir.EAST)));
		put(5, 1, 0, block("rod"));
		put(5, 0, 1, facing("rod", Dir.SOUTH));

		// Tail section with fin and stabilizers.
		for (int x = -8; x <= -6; x++) {
			int lift = x <= -7 ? 2 : 1;
			for (int y = lift; y <= 2; y++) put(x, y, 0, block(y == 1 ? "frame" : "hull"));
			if (x == -6) {
				put(x, 2, -1, stairs("hull", Dir.SOUTH));
				put(x, 2, 1, stairs("hull", Dir.NORTH));
				put(x, 1, -1, corbel("hull", Dir.SOUTH));
				put(x, 1, 1, corbel("hull", Dir.NORTH));
			}
		}
		for (int y = 3; y <= 6; y++) put(-8, y, 0, block(y == 6 ? "frame" : "hull"));
		for (int y = 3; y <= 5; y++) put(-7, y, 0, y == 5 ? stairs("hull", Dir.WEST) : block("hull"));
		put(-6, 3, 0, stairs("hull", Dir.WEST));
		for (int z = 1; z <= 3; z++) for (int s : new int[] { -1, 1 }) {
			put(-8, 2, s * z, slab("hull", true));
			put(-7, 2, s * z, z == 3 ? slab("frame", true) : slab("hull", true));
		}
		// Tragfläche auf der +Z-Seite, zur Spitze hin angehoben.
		for (int x = -1; x <= 1; x++) for (int z = 2; z <= 8; z++) {
			boolean outer = z >= 5;
			String part = z == 8 ? "frame" : (x == -1 && z >= 6 ? "plate" : "hull");
			// Inner wing cells (z 2..4) are upper slabs at y 0 and outer ones are lower slabs at y
			// 1, so the wing rises half a block at z = 5.
			put(x, outer ? 1 : 0, z, slab(part, !outer));
		}
		put(0, 0, 5, slab("hull", true));

		// Broken-open fuselage side with bars.
		put(-3, 2, 0, pane("bars"));
		put(-3, 2, 1, pane("bars"));
		put(-3, 1, 1, pane("bars"));
		// Removing this frame block after the fuselage loop opens the side behind the bars.
		clear(-3, 1, 0);
		put(-2, 2, 1, slab("hull", false));
		// Torn-off wing lying on the -Z side.
		for (int x = -5; x <= 1; x++) for (int z = -8; z <= -6; z++) {
			// The corner (1, -8) is always missing and (0, -8) is missing half the time.
			if (x == 1 && z == -8) continue;
			if (x == 0 && z == -8 && r.nextBoolean()) continue;
			put(x, 0, z, slab(x == -5 ? "frame" : (z == -6 ? "plate" : "hull"), false));
		}
		put(0, 0, -2, slab("hull", true));
		put(1, 0, -2, stairs("hull", Dir.SOUTH));

		// Sooted plating near the nose.
		for (int x = 1; x <= 3; x++) for (int y = 0; y <= 2; y++) {
			Cell c = get(x, y, 0);
			// Only full hull blocks with odd x + y turn sooted, here (1,0), (3,0) and (1,2). The
			// even (2,2) is set explicitly below.
			if (c != null && "hull".equals(c.part()) && c.form().shape() == Shape.BLOCK && (x + y) % 2 == 1) {
				put(x, y, 0, block("sooted"));
			}
		}
		put(2, 2, 0, block("sooted"));
		// Two glow spots and one plinth stone.
		m.put(3, 0, -4, new Cell(Role.GLOW, 0));
		m.put(-3, 0, 3, new Cell(Role.GLOW, 0));
		m.put(-2, 0, 6, new Cell(Role.PLINTH, 0));
		// A loose wheel with a chain.
		put(9, 0, 2, block("wheel"));
		put(8, 0, 2, axis("chain", Dir.EAST));

		// Scattered debris: slabs, rubble, glass, sooted pieces and rods.
		for (int i = 0; i < 16; i++) {
			// x covers -6..10 and z -8..8. A skipped spot uses fewer draws, and some of the 16
			// tries place nothing.
			int x = r.nextInt(17) - 6, z = r.nextInt(17) - 8;
			if (Math.abs(z) <= 2 && x <= 7 && x >= -9) continue; // keep the fuselage strip clear
			// This also keeps the 5 by 5 area around (1, 10) free.
			if (Math.abs(x - 1) <= 2 && Math.abs(z - 10) <= 2) continue;
			if (has(x, 0, z)) continue;
			double k = r.nextDouble();
			put(x, 0, z, k < 0.35 ? slab("hull", false)
				: k < 0.5 ? new Cell(Role.RUBBLE, 0)
				: k < 0.65 ? pane("glass")
				: k < 0.8 ? slab("sooted", false)
				: facing("rod", Dir.EAST));
		}

		settle();
		RuinShapes.connect(m);
	}

}
