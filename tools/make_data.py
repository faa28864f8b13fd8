#!/usr/bin/env python3
"""Writes the game's data, src/main/resources/game.dat, and its placeholder art, sprites.png.
game.dat is big-endian, in the order GraphicsUtil.load reads it:
1. Tileset: u16 blockCount; blockCount x 128 bytes (16 rows of 8 bytes, two 4-bit palette indices
   a byte, high nibble first); u16 tile id count; per tile id: s16 block, 16 x s16 ARGB 4444 colours.
2. Tile types: u8 count; a byte per tile id: bit 0 = wall, 2 = target.
3. Unit types: u8 first, u8 recordSize, u8 typeCount, u8 extraCount; first x recordSize bytes that are skipped;
   (typeCount + extraCount) records of size, flags, armor, hits, range, speed, cost, score,
   sprite, sound (u8 each), xOffset, yOffset (s16 each).
4. Map: u8 height, u8 width (a multiple of 8); a tile id per cell, row by row; an attribute byte
   per cell (low nibble: quarter turns counter-clockwise; 0x20 / 0x40: horizontal / vertical flip).
5. Units: u8 count, then count x (u8 type, u8 x, u8 y) for the objects; the same for the monsters.
sprites.png: row 0 holds the three 16 x 15 frames of the hit animation, row 1 (y = 16) a 16 x 16
sprite per sprite number."""
import os, struct, zlib

out = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")

def block(pixel):  # pixel(x, y) -> palette index
    return bytes((pixel(x, y) << 4) | pixel(x + 1, y) for y in range(16) for x in range(0, 16, 2))

blocks = [
    block(lambda x, y: 1 if (x * 7 + y * 5) % 11 == 0 else 0),                          # ground
    block(lambda x, y: 0 if y % 8 == 7 or (x + (y // 8) * 8) % 16 == 15 else 1),        # bricks
    block(lambda x, y: min(2, int(((x - 7.5) ** 2 + (y - 7.5) ** 2) ** 0.5) // 3 % 3)),  # target rings
    block(lambda x, y: 1 if 4 <= x <= 6 and 2 <= y <= 13 or 2 <= y <= 4 and 4 <= x <= 12
          or 7 <= y <= 8 and 4 <= x <= 10 else 0),                                      # an "F" sign
]
# tile id: (block, colours); tile types below
tiles = [(0, [0xf4a4, 0xf383]), (1, [0xf555, 0xf999]), (2, [0xfe22, 0xffff, 0xfe22]),
         (3, [0xf4a4, 0xffe0]), (0, [0xf36c, 0xf7af])]
types = [0, 1, 2, 0, 1]

data = struct.pack(">H", len(blocks)) + b"".join(blocks) + struct.pack(">H", len(tiles))
for b, colours in tiles:
    data += struct.pack(">h16H", b, *(colours + [0] * (16 - len(colours))))
data += bytes([len(types)] + types)

# unit types (size, armor, hits, range, speed, sprite): 0-2 monsters, 4 and 9-11 objects, the rest unused
unit_types = {0: (8, 8, 0, 0, 0, 0), 1: (10, 12, 0, 0, 0, 1), 2: (6, 10, 0, 0, 0, 2),
              4: (5, 5, 6, 3, 6, 3), 9: (5, 5, 2, 4, 8, 4), 10: (5, 5, 4, 3, 4, 5), 11: (5, 5, 1, 5, 8, 6)}
data += bytes([1, 14, 8, 4]) + b"\xee" * 14
for t in range(12):
    size, armor, hits, range_, speed, sprite = unit_types.get(t, (4, 0, 0, 0, 0, 0))
    data += struct.pack(">10B2h", size, 0, armor, hits, range_, speed, 0, 0, sprite, 0, 0, 0)

# a 16 x 16 map: ground, a wall, a pond, targets, and "F" signs turned and flipped
tile_ids, attrs = [0] * 256, [0] * 256
for x in range(2, 9):
    tile_ids[9 * 16 + x] = 1
for x in range(12, 15):
    for y in range(2, 5):
        tile_ids[y * 16 + x] = 4
for x, y in ((8, 12), (12, 12), (13, 12)):
    tile_ids[y * 16 + x] = 2
for x, attr in enumerate((0, 0x21, 1, 2, 3, 0x20, 0x40, 0x60)):
    tile_ids[x] = 3
    attrs[x] = attr
data += bytes([16, 16] + tile_ids + attrs)

objects = [(4, 1, 1), (9, 5, 4), (10, 2, 6), (11, 10, 10)]
monsters = [(1, 0, 1), (0, 3, 1), (1, 6, 2), (2, 4, 7), (2, 0, 5), (1, 12, 9), (0, 14, 14)]
for units in (objects, monsters):
    data += bytes([len(units)] + [b for unit in units for b in unit])
open(os.path.join(out, "game.dat"), "wb").write(data)

# placeholder art, flat colours: hit animation rings, then round monsters and square objects
W, H = 128, 32
png = [[(0, 0, 0, 0)] * W for _ in range(H)]
for i in range(3):
    for y in range(15):
        for x in range(16):
            if abs(((x - 7) ** 2 + (y - 7) ** 2) ** 0.5 - (2 + 2 * i)) < 1.2:
                png[y][16 * i + x] = (255, 200 - 60 * i, 0, 255)
colours = [(220, 40, 40), (150, 60, 200), (150, 100, 40), (60, 60, 60), (120, 200, 255), (255, 80, 80), (255, 255, 255)]
for s, colour in enumerate(colours):
    for y in range(16):
        for x in range(16):
            d = ((x - 7.5) ** 2 + (y - 7.5) ** 2) ** 0.5 if s < 3 else max(abs(x - 7.5), abs(y - 7.5))
            if d < 6.5:
                png[16 + y][16 * s + x] = colour + (255,) if d < 5.5 else (0, 0, 0, 255)

def chunk(kind, body):
    return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

raw = b"".join(b"\0" + bytes(c for p in row for c in p) for row in png)
open(os.path.join(out, "sprites.png"), "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", W, H, 8, 6, 0, 0, 0))
    + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
