/*
 * Loads sprites from a chunked binary resource plus companion PNG images, and draws each frame as
 * a sequence of image regions. parseSprite finds the chunks and computes where each frame's region
 * records start. decodeFrames then loads one image per column, optionally once per palette row
 * with a new palette spliced in and its CRC rewritten. drawFrame and the size queries walk the
 * same region records, reading two- or four-byte fields as chunkStrides says; sprites without
 * chunk data draw their single image whole. The static mirrored flag changes the draw transform
 * and coordinates of every sprite.
 */
package unnamed;

final class Sprite {
	/**
	 * Searched in this order; a tag's index here is its index in chunkOffsets and chunkStrides,
	 * and drawing reads chunk 3 as the frame offset, 4 as source position, 5 as region size and 6
	 * as draw offset.
	 */
	private static final char[][] chunkTags = {
			{'H','D'}, {'F','R'}, {'F','M'}, {'F','b'}, {'S','b'}, {'D','b'}, {'O','b'}, {'f','H'}, {'f','A'}, {'f','U'}
	};
	/**
	 * Shared scratch buffer for building resource names in parseSprite and decodeFrames.
	 */
	private static StringBuffer nameBuffer = new StringBuffer(32);
	public ImageBuffer[][] frames = null;
	private byte[] data = null;
	/**
	 * For each frame, the index of its first region record; an aliased frame shares another
	 * frame's index.
	 */
	private short[] frameOffsets = null;
	/**
	 * Body offset of each chunk in data, or -1 when the chunk is absent.
	 */
	private int[] chunkOffsets = null;
	/**
	 * Bytes per record for each chunk: 2 by default, 4 when the 's' variant of a 'b' tag was
	 * found.
	 */
	private byte[] chunkStrides = null;
	/**
	 * Filled at load when chunk 7 exists; while null, getFrameWidth computes widths from the
	 * records.
	 */
	private short[] frameWidths = null;
	/**
	 * Images per palette row; bits in each region's size select among them.
	 */
	private int columns = 0;
	private int frameCount = 0;
	/**
	 * Number of palette variants, the first index of frames.
	 */
	private int rows = 0;
	private Object rffImage = null;
	
	/**
	 * Size of the image last read by loadPixels, packed as height << 12 | width.
	 */
	public static int sizeInfo;
	/**
	 * Non-zero switches drawFrame and getFrameAsset to mirrored transforms for every sprite.
	 */
	public static int mirrored = 0;
	
	public Sprite() {}
	
	public static int identity(int value) { return value; }

	/**
	 * Drops every array and image reference so they can be collected; frameCount, columns and rows
	 * keep their values.
	 */
	public final void clear() {
		if(frames != null) {
			for(int i = 0; i < rows; i++) {
				for(int col = 0; col < columns; col++) {
					frames[i][col] = null;
				}
				frames[i] = null;
			}
		}
		frames = null;
		data = null;
		frameOffsets = null;
		chunkOffsets = null;
		chunkStrides = null;
		frameWidths = null;
		rffImage = null;
		System.gc();
	}
	
	/**
	 * Returns null, after a garbage collection, when parsing or image decoding reports failure.
	 */
	public static Sprite load(String name) {
		Sprite sprite = new Sprite();
		if(!parseSprite(name, sprite, null, 0, 0, 0, false)) {
			sprite = null;
			System.gc();
		}
		return sprite;
	}

	public static Sprite loadWithBytes(String name, byte[] pngRows, int palIndex, int palSize, int numRows, boolean dynamicPalette) {
		Sprite sprite = new Sprite();
		if(!parseSprite(name, sprite, pngRows, palIndex, palSize, numRows, dynamicPalette)) {
			sprite = null;
			System.gc();
		}
		return sprite;
	}
	
	/**
	 * Builds a one-frame sprite straight from PNG bytes: pngBytes reaches decodeFrames as its
	 * lutData and palData as its pngData, so with palData each of numRows rows gets its own
	 * palette, and without it the image is decoded once.
	 */
	public static Sprite loadFrames(String name, byte[] pngBytes, byte[] palData, int palIndex, int palSize, int numRows, boolean dynamicPalette) {
		Sprite sprite = new Sprite();
		
		boolean decodedFrames;
		boolean dynamic = dynamicPalette;
		int rowCount = numRows;
		int size = palSize;
		int index = palIndex;
		byte[] palette = palData;
		byte[] bytes = pngBytes;
		Sprite target = sprite;
		String fileName = name;
		target.columns = 1;
		target.frameCount = 1;
		target.rows = 1;
		if(palette != null) {
			target.rows = rowCount;
		}

		if(!(decodedFrames = decodeFrames(fileName, target, bytes, palette, index, size, rowCount, dynamic))) {
			sprite = null;
			System.gc();
		}
		
		return sprite;
	}
	
	/**
	 * Returns -1 for an out-of-range frame. For chunk sprites it returns max(offset + width) minus
	 * min(offset) over the frame's regions; for other sprites, the first image's width. Example:
	 * offsets -4 and 6 with widths 10 and 8 give 14 - (-4) = 18.
	 */
	public final int getFrameWidth(int frame) {
		int width = -1;
		if(frame >= 0 && frame < frameCount && columns > 0) {
			if(data != null && rffImage == null) {
				if(frameWidths != null) {
					width = frameWidths[frame];
				} else {
					// The low five bits of the frame's byte in chunk 1 hold its region count.
					int count = data[chunkOffsets[1] + frame] & 0x1F;
					int xPos = chunkOffsets[5] + frameOffsets[frame] * chunkStrides[5];
					// When chunk 6 is absent its offset is -1, and yPos is then never read.
					int yPos = chunkOffsets[6] + frameOffsets[frame] * chunkStrides[6];
					int maxX = 0;
					int minX = 0;
					int minY = 0;

					for(int i = 0; i < count; ++i) {
						int w;
						int h;
						if(chunkStrides[5] == 4) {
							// Stored widths carry a column-select bit in bit 0, hence the shift.
							w = (data[xPos] & 0xFF | ((data[xPos + 1] & 0xFF) << 8)) >> 1;
							if(chunkOffsets[6] > 0) {
								// The high byte is left unmasked, so offsets are signed; without
								// chunk 6 every offset stays 0.
								h = (data[yPos] & 0xFF | (data[yPos + 1] << 8));
								minY = h;
							} else {
								h = minY;
							}
						} else {
							w = (data[xPos] & 0xFF) >> 1;
							if(chunkOffsets[6] > 0) {
								h = data[yPos];
								minY = h;
							} else {
								h = minY;
							}
						}

						if(i == 0 || h < minX) {
							minX = h;
						}

						if(i == 0 || h + w > maxX) {
							maxX = h + w;
						}

						xPos += chunkStrides[5];
						yPos += chunkStrides[6];
					}
					width = maxX - minX;
				}
			} else {
				width = frames[0][0].image.getWidth();
			}
		}
		return width;
	}

	/**
	 * Runs the same scan as getFrameWidth over the second half of each size and offset record,
	 * giving max(y + height) minus min(y).
	 */
	public final int getFrameHeight(int frame) {
		int height = -1;
		if(frame >= 0 && frame < frameCount && columns > 0) {
			if(data != null && rffImage == null) {
				int count = data[chunkOffsets[1] + frame] & 0x1F;
				int xPos = chunkOffsets[5] + frameOffsets[frame] * chunkStrides[5];
				int yPos = chunkOffsets[6] + frameOffsets[frame] * chunkStrides[6];
				int maxY = 0;
				int minY = 0;
				int minYVal = 0;
				for(int i = 0; i < count; ++i) {
					int h;
					int yVal;
					if(chunkStrides[5] == 4) {
						h = (data[xPos + 2] & 0xFF | ((data[xPos + 3] & 0xFF) << 8)) >> 1;
						if(chunkOffsets[6] > 0) {
							yVal = (data[yPos + 2] & 0xFF | (data[yPos + 3] << 8));
							minYVal = yVal;
						} else {
							yVal = minYVal;
						}
					} else {
						h = (data[xPos + 1] & 0xFF) >> 1;
						if(chunkOffsets[6] > 0) {
							yVal = data[yPos + 1];
							minYVal = yVal;
						} else {
							yVal = minYVal;
						}
					}

					if(i == 0 || yVal < minY) {
						minY = yVal;
					}

					if(i == 0 || yVal + h > maxY) {
						maxY = yVal + h;
					}

					xPos += chunkStrides[5];
					yPos += chunkStrides[6];
				}
				height = maxY - minY;
			} else {
				height = frames[0][0].image.getHeight();
			}
		}
		return height;
	}

	/**
	 * For chunk sprites, shifts (x, y) by the anchor bits, then draws each region of the frame
	 * from image frames[row][column]; an invalid frame or row draws nothing. Other sprites draw
	 * frames[0][0] whole with the given transform.
	 */
	public final void drawFrame(GraphicsContext gc, int x, int y, int frame, int row, int anchor, int transform) {
		if(data != null && rffImage == null) {
			if(frame < 0 || frame >= frameCount || row < 0 || row >= rows) {
				return;
			}
			if((anchor & 1) != 0) {     // horizontal centre
				x -= getFrameWidth(frame) >> 1;
			} else if((anchor & 8) != 0) {   // right
				x -= getFrameWidth(frame);
			}
			if((anchor & 0x02) != 0) {     // vertical centre
				y -= getFrameHeight(frame) >> 1;
			} else if((anchor & 0x20) != 0) {   // bottom
				y -= getFrameHeight(frame);
			}
			byte b;
			// Bit 7 of the frame byte flags a horizontal flip; that flag and mirrored together
			// override the caller's transform.
			int count = (b = data[chunkOffsets[1] + frame]) & 0x1F;
			boolean isHFlip = ((b >> 7) & 1) == 1;
			if(isHFlip) {
				if(mirrored != 0) {
					transform = 4;
				} else {
					transform = 2;
				}
			} else if(mirrored != 0) {
				transform = 6;
			}
			int offX = 0;
			int offY = 0;
			// Optional per-frame offset, read unsigned, that is subtracted from region positions,
			// or added when the frame is flipped.
			if(chunkOffsets[3] > 0) {
				int ptr = chunkOffsets[3] + frame * chunkStrides[3];
				if(chunkStrides[3] == 4) {
					offX = data[ptr] & 0xFF | ((data[ptr + 1] & 0xFF) << 8);
					offY = data[ptr + 2] & 0xFF | ((data[ptr + 3] & 0xFF) << 8);
				} else {
					offX = data[ptr] & 0xFF;
					offY = data[ptr + 1] & 0xFF;
				}
			}

			short startIdx = frameOffsets[frame];
			int pixPtr = chunkOffsets[4] + startIdx * chunkStrides[4];   // source position (x, y)
			int frameOffPtr = chunkOffsets[5] + startIdx * chunkStrides[5];   // size (w, h), low bits select the image
			int anchorPtr = chunkOffsets[6] + startIdx * chunkStrides[6];   // draw offset (x, y)

			if(chunkStrides[4] == 4) {
				int anchorX = 0;
				int anchorY = 0;

				for(int i = 0; i < count; ++i) {
					int srcX = data[pixPtr] & 0xFF | ((data[pixPtr + 1] & 0xFF) << 8);
					int srcY = data[pixPtr + 2] & 0xFF | ((data[pixPtr + 3] & 0xFF) << 8);
					int w2 = data[frameOffPtr] & 0xFF | ((data[frameOffPtr + 1] & 0xFF) << 8);
					int h = data[frameOffPtr + 2] & 0xFF | ((data[frameOffPtr + 3] & 0xFF) << 8);

					if(chunkOffsets[6] > 0) {
						anchorX = data[anchorPtr] & 0xFF | (data[anchorPtr + 1] << 8);
						anchorY = data[anchorPtr + 2] & 0xFF | (data[anchorPtr + 3] << 8);
					}

					// Bit 0 of the stored width and bit 0 of the height pick one of four images in
					// the row, as width bit * 2 + height bit. Example: w2 = 0x21 and h = 0x10 give
					// column 2 and a 16 by 8 region.
					int rotation = (w2 & 1) << 1 | h & 1;
					int scaleX = w2 >> 1;
					int scaleY = h >> 1;
					int drawX;
					int drawY;
					// Flipping mirrors each region about x by negating its offset and width;
					// mirrored mode swaps the axes and measures the new y from 320.
					if(isHFlip) {
						if(mirrored != 0) {
							drawX = y + anchorY;
							drawY = 320 - (x - scaleX - anchorX + offX) - scaleX;
						} else {
							drawX = x - scaleX - anchorX + offX;
							drawY = y + anchorY;
						}
					} else if(mirrored != 0) {
						drawX = y + anchorY - offY;
						drawY = 320 - (x + anchorX - offX) - scaleX;
					} else {
						drawX = x + anchorX - offX;
						drawY = y + anchorY - offY;
					}

					gc.drawRegion(frames[row][rotation], srcX, srcY, scaleX, scaleY, transform, drawX, drawY, 0x14);

					pixPtr += chunkStrides[4];
					frameOffPtr += chunkStrides[5];
					anchorPtr += chunkStrides[6];
				}
			} else {
				// Byte-wide records: source and size are read unsigned, draw offsets signed.
				int anchorX = 0;
				int anchorY = 0;

				for(int i = 0; i < count; ++i) {
					int srcX = data[pixPtr] & 0xFF;
					int srcY = data[pixPtr + 1] & 0xFF;
					int w2 = data[frameOffPtr] & 0xFF;
					int h = data[frameOffPtr + 1] & 0xFF;

					if(chunkOffsets[6] > 0) {
						anchorX = data[anchorPtr];
						anchorY = data[anchorPtr + 1];
					}

					int rotation = (w2 & 1) << 1 | h & 1;
					int scaleX = w2 >> 1;
					int scaleY = h >> 1;
					int drawX;
					int drawY;
					if(isHFlip) {
						if(mirrored != 0) {
							drawX = y + anchorY;
							drawY = 320 - (x - scaleX - anchorX + offX) - scaleX;
						} else {
							drawX = x - scaleX - anchorX + offX;
							drawY = y + anchorY;
						}
					} else if(mirrored != 0) {
						drawX = y + anchorY - offY;
						drawY = 320 - (x + anchorX - offX) - scaleX;
					} else {
						drawX = x + anchorX - offX;
						drawY = y + anchorY - offY;
					}

					gc.drawRegion(frames[row][rotation], srcX, srcY, scaleX, scaleY, transform, drawX, drawY, 0x14);

					pixPtr += chunkStrides[4];
					frameOffPtr += chunkStrides[5];
					anchorPtr += chunkStrides[6];
				}
			}
		} else if(frames != null && frames[0] != null) {
			if(transform == 0) {
				gc.drawImage(frames[0][0], x, y, 0x14);
			} else {
				gc.drawRegion(frames[0][0], 0, 0, frames[0][0].image.getWidth(), frames[0][0].image.getHeight(), transform, x, y, 0x14);
			}
		}
	}

	/**
	 * Only rff-backed sprites yield an asset: frameIndex selects the palette row, and mirrored
	 * picks transform 6 instead of 0; any other case returns null.
	 */
	public final Object getFrameAsset(int frameIndex) {
		if(frameIndex >= 0 && frameIndex < rows && rffImage != null) {
			Assets.setSource(rffImage);
			Assets.setImage(frames[frameIndex][0]);
			if(mirrored != 0) {
				Assets.setTransform(6);
			} else {
				Assets.setTransform(0);
			}

			return Assets.build();
		} else {
			return null;
		}
	}

	/**
	 * Scans chunks from offset 4, each made of a two-byte tag, a little-endian two-byte body
	 * length and the body, and returns the body offset or -1. Example: a tag at 4 with length 10
	 * puts the next tag at 18.
	 */
	private static int findChunk(byte[] data, char tag0, char tag1) {
		int offset = 4;
		while(offset < data.length) {
			if(data[offset] == (byte)tag0 && data[offset + 1] == (byte)tag1) {
				return offset + 4;
			}
			offset += (data[offset + 2] & 0xFF | ((data[offset + 3] & 0xFF) << 8)) + 4;
		}
		return -1;
	}
	
	/**
	 * Reads an unsigned little-endian 16-bit value from the sprite's data.
	 */
	private static int readShortAt(Sprite sprite, int location) {
		return sprite.data[location] & 0xFF | ((sprite.data[location + 1] & 0xFF) << 8);
	}

	/**
	 * Names ending in font.png or fft.png load the matching .rff resource; .spr names load chunk
	 * data; any other name becomes a plain one-image sprite. Returns false if the .spr bytes are
	 * missing or decodeFrames fails.
	 */
	private static boolean parseSprite(String fname, Sprite sprite, byte[] pngData, int palIndex, int palSize, int palCount, boolean isGif) {
		boolean fontFlag = false;
		if(!fname.endsWith("font.png") && !fname.endsWith("fft.png")) {
			if(fname.endsWith(".spr")) {
				sprite.data = ResourceIndex.loadResourceBytes(fname);
				if(sprite.data != null) {
					fontFlag = true;
					sprite.chunkOffsets = new int[10];
					sprite.chunkStrides = new byte[10];
					for(int i = 0; i < 10; i++) {
						sprite.chunkOffsets[i] = findChunk(sprite.data, chunkTags[i][0], chunkTags[i][1]);
						sprite.chunkStrides[i] = 2;
						// A missing 'b' tag is retried with 's' in its place, and those records
						// are four bytes wide.
						if(chunkTags[i][1] == 'b' && sprite.chunkOffsets[i] == -1) {
							sprite.chunkOffsets[i] = findChunk(sprite.data, chunkTags[i][0], 's');
							sprite.chunkStrides[i] = 4;
						}
					}
					if(sprite.chunkOffsets[0] > 0) {
						// The column count is the byte four bytes into chunk 0's body.
						sprite.columns = sprite.data[sprite.chunkOffsets[0] + 4] & 0xFF;
					}
				}
			
				if(fontFlag) {
					// Chunk 0 holds the frame count, then the number of four-byte alias pairs in
					// chunk 2.
					int hearts = readShortAt(sprite, sprite.chunkOffsets[0]);
					int frameCount = readShortAt(sprite, sprite.chunkOffsets[0] + 2);
					sprite.frameCount = hearts;
					sprite.frameOffsets = new short[hearts];
					int z = 0;
					int data = 0;
					int dataOffset = sprite.chunkOffsets[1], cache = sprite.chunkOffsets[2];
					// Non-aliased frames get consecutive region ranges, while an aliased frame is
					// skipped and consumes one pair. Pairs must be sorted by frame, since only the
					// next pair is compared. Example: counts 2, 3, x, 1 with frame 2 aliased give
					// offsets 0, 2, unset, 5.
					for(int i = 0; i < hearts; i++) {
						// Short-circuiting leaves chunk 2 unread when there are no pairs, since
						// its offset may then be -1.
						if(frameCount <= 0 || readShortAt(sprite, cache) != i) {
							sprite.frameOffsets[i] = (short)data;
							data += sprite.data[dataOffset] & 0x1F;
						} else {
							cache += 4;
						}
						dataOffset++;
					}
					cache = sprite.chunkOffsets[2];
					// Each pair copies its target frame's start index into the aliased frame.
					for(int i = 0; i < frameCount; i++) {
						sprite.frameOffsets[readShortAt(sprite, cache)] = sprite.frameOffsets[readShortAt(sprite, cache + 2)];
						cache += 4;
					}
					if(sprite.chunkOffsets[7] > 0) {
						short[] widths = new short[hearts];
						for(z = 0; z < hearts; z++) {
							widths[z] = (short)sprite.getFrameWidth(z);
						}
						sprite.frameWidths = widths;
					}
				}
			} else {
				sprite.columns = 1;
				sprite.frameCount = 1;
				fontFlag = true;
			}
		} else {
			nameBuffer.setLength(0);
			nameBuffer.append(fname);
			// Replaces the four-character extension with .rff.
			nameBuffer.setLength(fname.length() - 4);
			nameBuffer.append(".rff");
			sprite.data = ResourceIndex.loadResourceBytes(nameBuffer.toString());
			sprite.rffImage = Assets.loadRff(null, sprite.data);
			sprite.columns = 1;
			sprite.frameCount = 1;
			fontFlag = true;
		}
	
		sprite.rows = 1;
		// With palette data, each palette yields one row of images.
		if(pngData != null) {
			sprite.rows = palCount;
		}

		if(fontFlag) {
			fontFlag = decodeFrames(fname, sprite, null, pngData, palIndex, palSize, palCount, isGif);
		}
		
		return fontFlag;
	}
	
	/**
	 * Walks PNG chunks after the 8-byte signature, each a 4-byte big-endian length, a 4-byte type,
	 * the data and a 4-byte CRC. Returns the data offset of the chunk whose type bytes match, or
	 * -1 once offset reaches length.
	 */
	public static int findPlteChunk(byte[] data, int length) {
		int offset = 8;
		while(offset < length) {
			if(data[offset + 4] == (byte)80 && data[offset + 5] == (byte)76 && data[offset + 6] == (byte)84 && data[offset + 7] == (byte)69) {
				return offset + 8;
			}
			offset += ((data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF) + 8 + 4;
		}
		return -1;
	}
	
	/**
	 * Given a chunk's data offset, reads its big-endian length eight bytes back and computes
	 * CRC-32 bitwise over the type and data. Stores the result big-endian right after the data and
	 * returns it. Example: a 48-byte palette covers 52 bytes and writes the CRC at offset + 48.
	 */
	public static int writeCrc(byte[] data, int length) {
		length -= 4;
		int chunkLength = ((data[length - 4] & 0xFF) << 24 | (data[length - 3] & 0xFF) << 16 | (data[length - 2] & 0xFF) << 8 | data[length - 1] & 0xFF) + 4;
		int crc = 0xffffffff;
		
		for(int i = 0; i < chunkLength; i++) {
			int n;
			int c = (crc ^ data[length + i]) & 0xff;
			for(n = 0; n < 8; n++) {
				if((c & 1) != 0) {
					c = 0xedb88320 ^ c >>> 1;
				} else {
					c = c >>> 1;
				}
			}
			crc = c ^ crc >>> 8;
		}
	
		int crcVal = crc ^ 0xffffffff;
		data[length + chunkLength] = (byte)(crcVal >>> 24); data[length + chunkLength + 1] = (byte)(crcVal >> 16); data[length + chunkLength + 2] = (byte)(crcVal >> 8); data[length + chunkLength + 3] = (byte)(crcVal);
		return crcVal;
	}

	/**
	 * Fills frames[rows][columns]. Without lutData, image names are fname with its extension
	 * replaced by .png, or by _d.png with d the column digit when there are several columns; with
	 * lutData, fname is used as is. Any exception makes it return false.
	 */
	private static boolean decodeFrames(String fname, Sprite sprite, byte[] lutData, byte[] pngData, int palIndex, int palSize, int palCount, boolean isGif) {
		boolean ok = true;
		int z;
		int numCols;
		int lutLen;
		ImageBuffer png;
		int skip = 0;
		
		if(lutData == null) {
			
			nameBuffer.setLength(0);
			nameBuffer.append(fname);
			nameBuffer.setLength(fname.length() - 4);  // strip the extension
			
			if(sprite.columns > 1) {
				nameBuffer.append("_0");
				// Position of the digit, rewritten per column as '0' + z. Example: hero.spr with 3
				// columns gives hero_0.png to hero_2.png.
				skip = nameBuffer.length() - 1;
			}
			nameBuffer.append(".png");
			
		} else {
			nameBuffer.setLength(0);
			nameBuffer.append(fname);
		}
		
		sprite.frames = new ImageBuffer[sprite.rows][sprite.columns];
		try {
			for(z = 0; z < sprite.columns; z++) {
				if(sprite.columns > 1 && lutData == null) {
					nameBuffer.setCharAt(skip, (char)(z + 48));
				}

				if(pngData == null && lutData == null) {
					sprite.frames[0][z] = ResourceIndex.loadResource(nameBuffer.toString());
				} else if(lutData != null && pngData == null) {
					sprite.frames[0][z] = Assets.createImage(lutData, 0, ResourceIndex.getResourceLength(fname));
				} else {
					int length = ResourceIndex.getResourceLength(nameBuffer.toString());
					byte[] bytes;
					if(lutData == null) {
						bytes = ResourceIndex.loadResourceBytes(nameBuffer.toString());
					} else {
						bytes = lutData;
					}
					if(bytes != null) {
						int plteOffset = findPlteChunk(bytes, length);
						byte[] alert = new byte[bytes.length];
						System.arraycopy(bytes, 0, alert, 0, bytes.length);
						// Stride between palettes in pngData: three bytes per colour, or for isGif
						// the little-endian value at pngData[4]. Example: palSize 16 gives 48, so
						// row 2 reads from palIndex + 96.
						int cacheIndex = !isGif ? palSize * 3 : pngData[4] & 0xff | (pngData[5] & 0xff) << 8;
						int dataIdx = palIndex;
						for(numCols = 0; numCols < palCount; numCols++) {
							System.gc();
							// Each row starts from an unmodified copy, so palettes never build on
							// one another.
							byte[] cached = new byte[alert.length];
							System.arraycopy(alert, 0, cached, 0, alert.length);
							if(plteOffset > 0) {
								// replace the palette and fix up its CRC
								for(lutLen = 0; lutLen < palSize * 3; lutLen++) {
									cached[plteOffset + lutLen] = pngData[dataIdx + lutLen];
								}
								// The new palette changes the chunk bytes, so its CRC is
								// recomputed in place.
								writeCrc(cached, plteOffset);
							}
							sprite.frames[numCols][z] = Assets.createImage(cached, 0, length);
							png = sprite.frames[numCols][z];
							png.image.getWidth();
							dataIdx += cacheIndex;
						}
						System.gc();
					}
				}
			}
		} catch(Exception ex) {
			ok = false;
		}
		return ok;
	}
	
	public static void drawRect(GraphicsContext gc, int x, int y, int w, int h, int arcW, int arcH) {
		gc.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void drawArc(GraphicsContext gc, int x, int y, int w, int h, int startAngle, int arcAngle) {
		gc.graphics.fillArc(x, y, w, h, startAngle, arcAngle);
	}

	public static int[] loadPixels(String fileName, boolean flag) {
		ImageBuffer image = Assets.createImage(ResourceIndex.loadResourceBytes(fileName), 0, ResourceIndex.getResourceLength(fileName));
		int width = image.image.getWidth();
		int height = image.image.getHeight();
		// Example: an image 240 wide and 320 high packs to 320 << 12 | 240 = 1310960; widths of
		// 4096 or more would overlap the height.
		sizeInfo = height << 12 | width;
		int[] pixels = new int[width * height];
		image.getRgb(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
	
	public static int[] passPixels(int[] values, boolean flag) {
		return values;
	}
	
	public static void fillRect(GraphicsContext g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}
	
	public static void setClip(GraphicsContext g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
	
	public static void drawPixels(GraphicsContext g, int[] data, int x, int y, int width, int height, boolean param) {
		g.drawRGB(data, 0, width, x, y, width, height, param);
	}
	
	public static void drawImage(GraphicsContext g, ImageBuffer image, int x, int y) {
		g.drawImage(image, x, y, 0x14);
	}
	
	/**
	 * x2 and y2 are the region size and u, v its source corner; a region reaching past the image
	 * draws nothing.
	 */
	public static void drawImageClipped(GraphicsContext g, ImageBuffer image, int x, int y, int x2, int y2, int u, int v, int anchor) {
		if(u + x2 <= image.image.getWidth() && v + y2 <= image.image.getHeight()) {
			g.drawRegion(image, u, v, x2, y2, 0, x, y, 0x14);
		}
	}
	
	public static int getClipY(GraphicsContext g) {
		return g.graphics.getClipY();
	}

	public static void clipRect(GraphicsContext g, int x, int y, int w, int h) {
		g.graphics.clipRect(x, y, w, h);
	}
}
