/*
 * Samples a 24 by 24 height map on a grid of points spaced 32 units apart around a centre, rotated
 * by an angle. Each point is projected to the screen, and the edges between neighbouring points
 * are drawn either as a single moving white dot or as colour-graded lines. prepare must run first,
 * because it allocates the per-point arrays and loads the height map. updateGrid then fills the
 * elevations, the screen points and the per-point bitset that drawAnimatedLines and drawContours
 * read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CourseRenderer implements SoundPaths
	{
	/**
	 * Byte heights indexed as column + row * 24; cell (11, 11), index 275, is the reference that
	 * every elevation is measured against.
	 */
	byte[] heightMap;
	/**
	 * Scale for elevationAt: height differences are multiplied by it and shifted right by 4, so
	 * the default 11 gives eleven sixteenths of a unit per height step.
	 */
	int slopeFactor;
	/**
	 * Scale that updateGrid applies in the same way; prepare sets it to 15, 17 or 19 for levels
	 * 11, 13 and 15 and leaves it unchanged for any other level.
	 */
	private int strength;
	private int mode;
	/**
	 * Scratch outputs of setCell, overwritten by every lookup in updateGrid and elevationAt, so
	 * read them straight after the call that set them.
	 */
	int cellX;
	int cellY;
	/**
	 * World y of each grid point from the latest updateGrid, indexed column + row * 24.
	 */
	private int[] elevations;
	private Point[] points;
	// one bit per grid cell
	private long[] flags;
	/**
	 * Animation phase, 0 to 512, of the edge from each point to its right neighbour; phaseV holds
	 * the same for the edge to the point one row down, both indexed by the first point.
	 */
	private int[] phaseH;
	private int[] phaseV;
	/**
	 * Reused probe for TriangleRasterizer.findFaceAt; its flags field after the call decides
	 * whether a point is marked.
	 */
	private Entity tracer = new Entity();

	void setCell(int column, int row) {
		this.cellX = column;
		this.cellY = row;
	}

	/**
	 * Picks a fixed colour from the absolute height difference, banded at 6, 4, 3, 1 and 0, with
	 * one palette at or above the reference and another below it. Example: height 10 against 6 is
	 * 4 above, giving 14651422; height 2 against 6 is 4 below, giving 502647.
	 */
	private static int shadeColor(int height, int referenceHeight) {
		int i;
		if ((i = referenceHeight - height) < 0) i = -i;

		if (height >= referenceHeight) {
			if (i >= 6) return 14622238;
			if (i >= 4) return 14651422;
			if (i >= 3) return 13555996;
			if (i >= 1) return 9288247;
			if (i >= 0) return 7446841;

		}

		if (i >= 6) return 3830480;
		if (i >= 4) return 502647;
		if (i >= 3) return 4766918;
		if (i >= 1) return 502647;
		if (i >= 0) return 7446841;

		return 0;
} 
	/**
	 * Walks the line in Bresenham steps but plots only the single white pixel where the walk
	 * reaches the position given by phase, then returns at once.
	 */
	private static void drawGridLine(Graphics g, int x1, int y1, int x2, int y2, int phase) {
		int i = g.getColor();
		g.setColor(16777215);
		int j = x2 - x1;
		int k = y2 - y1;
		int m = j;
		int n = -k;
		if (j < 0) j = -j;
		if (k < 0) k = -k;
		if (j >= k) {
			// In the shallow case, phase is measured from the first endpoint before any swap: x1
			// 0, x2 100 and phase 256 give target x 50, and phase 512 lands on x2.
			int i1 = x1 + phase * m / 512;
			if (x1 > x2) {
				int i2 = x1;
				x1 = x2;
				x2 = i2;
				i2 = y1;
				y1 = y2;
				y2 = i2;
			}
			int i2 = y1 > y2 ? -1 : 1;
			int i4 = j;
			j <<= 1;
			k <<= 1;
			while (x1 <= x2) {
				if (i1 == x1) {
					g.drawLine(x1, y1, x1, y1);
					return;
				}

				if ((i4 -= k) < 0) {
					y1 += i2;
					i4 += j;
				}

				x1++;
			}
		} else {
			// In the steep case, phase is measured back from the second endpoint: y1 0, y2 100 and
			// phase 128 give 100 + 128 * -100 / 512 = 75, so phase 0 lands on y2.
			int i1 = y2 + phase * n / 512;
			if (y1 > y2) {
				int i2 = x1;
				x1 = x2;
				x2 = i2;
				i2 = y1;
				y1 = y2;
				y2 = i2;
			}
			int i2 = x1 > x2 ? -1 : 1;
			int i4 = k;
			j <<= 1;
			k <<= 1;
			while (y1 <= y2) {
				if (y1 == i1) {
					g.drawLine(x1, y1, x1, y1);
					return;
				}

				if ((i4 -= j) < 0) {
					x1 += i2;
					i4 += k;
				}

				y1++;
			}
		}
		g.setColor(i);
	}

	/**
	 * Draws a Bresenham line pixel by pixel, blending from color1 at (x1, y1) to color2 at (x2,
	 * y2) by stepping red, green and blue linearly.
	 */
	private static void drawShadedLine(Graphics g, int x1, int y1, int x2, int y2, int color1, int color2) {	
		int originalColor = g.getColor();
		
			int deltaX = x2 - x1;
			int deltaY = y2 - y1;			
			int r1 = 0;
			int g1 = 0;
			int b1 = 0;
			int r2 = (color1 >> 16) & 0xFF;
			int g2 = (color1 >> 8) & 0xFF;
			int b2 = color1 & 0xFF;
			int r3 = (color2 >> 16) & 0xFF;
			int g3 = (color2 >> 8) & 0xFF;
			int b3 = color2 & 0xFF;
			// Channels carry 8 fractional bits so the per-pixel increments can be fractions; the
			// Error values are the running start colour and the Step values hold the end colour.
			int rError = r2 << 8;
			int gError = g2 << 8;
			int bError = b2 << 8;
			int rStep = r3 << 8;
			int gStep = g3 << 8;
			int bStep = b3 << 8;
			
			if (deltaX < 0) deltaX = -deltaX; 
    		if (deltaY < 0) deltaY = -deltaY;	
    		
    		if (deltaX >= deltaY) 
    		{   			
    			// Swapping the endpoints also swaps the start and end colours, so each colour
    			// stays at its own endpoint while the walk runs left to right.
    			if (x1 > x2)
    			{
    				int leftToIgnore1t = x1;
    				x1 = x2;
    				x2 = leftToIgnore1t;
    				leftToIgnore1t = y1;
    				y1 = y2;
    				y2 = leftToIgnore1t;

    				leftToIgnore1t = rError;
    				rError = rStep;
    				rStep = leftToIgnore1t;

    				leftToIgnore1t = gError;
    				gError = gStep;
    				gStep = leftToIgnore1t;

    				leftToIgnore1t = bError;
    				bError = bStep;
    				bStep = leftToIgnore1t;
    			}    		
    			
    			
    			// A zero-length line would divide by zero, so its increments stay 0. Otherwise red
    			// going from 0 to 255 over deltaX 255 gives (65280 - 0) / 255 = 256, one whole
    			// step per pixel.
    			if((deltaX)>0)
				{
	    			r1 = (rStep - rError) / deltaX;
	    			g1 = (gStep - gError) / deltaX;
	    			b1 = (bStep - bError) / deltaX;
				}
    			

				
    			int yInc = ((y1 > y2) ? -1 : 1);
		        int lineError = deltaX;
		        deltaX = deltaX << 1; 
		        deltaY = deltaY << 1; 
    			    		
		        int leftToIgnore3;
				
    			//loop through points, rasterizing in each loop iteration
		        while (x1 <= x2) { 
		        	
		            // Each channel is advanced before the pixel is drawn, so the first pixel is
		            // already one step past the start colour; the integer parts are packed as red
		            // << 16, green << 8 and blue.
		            leftToIgnore3 = (rError += r1);
		            leftToIgnore3 = rError >> 8;
		            leftToIgnore3 <<= 16;
		            leftToIgnore3 += 0;
		                        
		            leftToIgnore3 += (gError += g1) >> 8 << 8;
		            leftToIgnore3 += (bError += b1) >> 8;		          		          
   
		            g.setColor( leftToIgnore3);
		            g.drawLine(x1,y1,x1,y1); 
		            
		            //go to next point
		            lineError -= deltaY; 
		            x1++;
		            if (lineError < 0) { 
		                y1 += yInc; 
		                lineError += deltaX; 
		            } 
		        } 
		        
		        g.setColor(originalColor);
    		}	
    		else
    		{ 			
    			if (y1 > y2)
    			{
    				int leftToIgnore1t = x1;
    				x1 = x2;
    				x2 = leftToIgnore1t;
    				leftToIgnore1t = y1;
    				y1 = y2;
    				y2 = leftToIgnore1t;

    				leftToIgnore1t = rError;
    				rError = rStep;
    				rStep = leftToIgnore1t;

    				leftToIgnore1t = gError;
    				gError = gStep;
    				gStep = leftToIgnore1t;

    				leftToIgnore1t = bError;
    				bError = bStep;
    				bStep = leftToIgnore1t;
    			}    		
    			
    			
    			if (deltaY > 0)
				{
	    			r1 = (rStep - rError) / deltaY;
	    			g1 = (gStep - gError) / deltaY;
	    			b1 = (bStep - bError) / deltaY; 
    			}
    			
				
    			int xInc = ((x1 > x2) ? -1 : 1);
		        int lineError = deltaY;
		        deltaX = deltaX << 1; 
		        deltaY = deltaY << 1; 

		        int leftToIgnore3;
		        //loop through points, rasterizing in each loop iteration
		        while (y1 <= y2) { 
		      
		            leftToIgnore3 = (rError += r1);
		            leftToIgnore3 = rError >> 8;
		            leftToIgnore3 <<= 16;
		            leftToIgnore3 += 0;
		                        
		            leftToIgnore3 += (gError += g1) >> 8 << 8;
		            leftToIgnore3 += (bError += b1) >> 8;		            
		          
		            g.setColor( leftToIgnore3);
		            g.drawLine(x1,y1,x1,y1);
		            
		            lineError -= deltaX; 
		            y1++;
		            if (lineError < 0) { 
		                x1 += xInc; 
		                lineError += deltaY; 
		            } 
		        } 
		        
		        g.setColor(originalColor);
    		}
	}

	public CourseRenderer() {
		this.slopeFactor = 11;
		this.strength = 15;
		this.mode = 0;
	}

	/**
	 * Allocates the 576-entry arrays and the 9-word bitset (9 * 64 = 576 bits) only when they are
	 * absent, so repeated calls keep their contents, and loads the height map only once.
	 */
	public final void prepare(int level) {
		System.gc();
		int i;
		if (this.elevations == null) {
			this.elevations = new int[24 * 24];
		}

		if (this.points == null) {
			this.points = new Point[24 * 24];
			for (i = 0; i < 24 * 24; i++) {
				this.points[i] = new Point();
			}
		}

		if (this.flags == null) {
			this.flags = new long[9];
		}

		if (this.phaseH == null) {
			this.phaseH = new int[24 * 24];
		}

		if (this.phaseV == null) {
			this.phaseV = new int[24 * 24];
		}

		if (this.heightMap == null) this.heightMap = ResourceStore.loadPackageEntry("green.grn");
		switch (level) {
		case 11:
			this.strength = 15;
			break;
		case 13:
			this.strength = 17;
			break;
		case 15:
			this.strength = 19;
		}

		System.gc();
	}

	/**
	 * Point idx lives in word idx / 64 at bit idx % 64: index 130 is bit 2 of word 2.
	 */
	private boolean isFlagged(int idx) {
		int i = idx / 64;
		int j = idx % 64;
		if ((this.flags[i] & 1L << j) != 0L) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the bitset, then gives each grid point a rotated world position around center, an
	 * elevation from the height map and a screen position, marking each visible point whose probe
	 * reports flags 3. Edges whose two points are both marked get their phase reset to 256, the
	 * middle of 0..512; other edges keep their phase.
	 */
	public final void updateGrid(Vector3 center, HoleRenderer renderer, int angle) {
		int i = 0;
		Vector3 gridPoint = new Vector3();
		int n = FixedMath.sinLookup(angle);
		int i1 = FixedMath.cosLookup(angle);
		for (int i2 = 0; i2 < this.flags.length; i2++) this.flags[i2] = 0L;

		for (int j = 0; j < 24; j++) {
			for (int k = 0; k < 24; k++) {
				int cellIndex = k + j * 24;
				// Offsets run from -368 at index 0 to 368 at index 23 in steps of 32, so the grid
				// is centred between indices 11 and 12 (11 * 32 - 368 = -16).
				int worldOffsetX = (k << 5) - 368;
				int worldOffsetZ = (j << 5) - 368;
				// Rotates the offset by the looked-up sine and cosine; the >> 8 divides the
				// product by 256 before center is added.
				gridPoint.x = worldOffsetX * i1 - worldOffsetZ * n >> 8;
				gridPoint.z = worldOffsetX * n + worldOffsetZ * i1 >> 8;
				gridPoint.x += center.x;
				gridPoint.z += center.z;
				setCell(columnOf(gridPoint, center), rowOf(gridPoint, center));
				int x = this.cellX;
				int y = this.cellY;
				// height relative to the center cell
				gridPoint.y = (this.strength * (this.heightMap[x + y * 24] - this.heightMap[24 * 11 + 11]) >> 4);
				// With strength 15, a cell 4 height steps above the reference cell ends up 15 * 4
				// >> 4 = 3 units above center.y.
				gridPoint.y += center.y;
				this.elevations[cellIndex] = gridPoint.y;
				// Only points that project onto the screen are probed.
				if (renderer.worldToScreen(gridPoint, this.points[cellIndex])) {
					this.tracer.transform.set(gridPoint);
					TriangleRasterizer.findFaceAt(renderer.sceneRoot, this.tracer);
					if (this.tracer.flags == 3) {
						int i3 = cellIndex / 64;
						int i4 = cellIndex % 64;
						this.flags[i3] |= 1L << i4;
					}
				}
			}
		}
		// The loops stop at 22 so the +1 and +24 neighbours stay inside the grid; the vertical
		// check swaps j and k, so j is the column there.
		for (int j = 0; j < 23; j++) {
			for (int k = 0; k < 23; k++) {
				int cellIndex = k + j * 24;
				int i5 = cellIndex + 1;
				if (isFlagged(cellIndex) && isFlagged(i5)) this.phaseH[cellIndex] = 256;

				int vertIndex = j + k * 24;
				if (isFlagged(vertIndex) && isFlagged(j + (k + 1) * 24)) this.phaseV[vertIndex] = 256;
			}
		}
	}

	/**
	 * Returns base.y plus the height difference of the cell under position from the reference
	 * cell, scaled by slopeFactor; with 11, a difference of -3 gives -33 >> 4 = -3, because the
	 * arithmetic shift rounds down.
	 */
	public final int elevationAt(Vector3 position, Vector3 base) {
		setCell(columnOf(position, base), rowOf(position, base));

		int cellIndex = this.cellX + this.cellY * 24;
		return (this.slopeFactor * (this.heightMap[cellIndex] - this.heightMap[24 * 11 + 11]) >> 4) + base.y;
	}

	static int clampColumn(int column) {
		if (column < 0) {
			column = 0;
		} else if (column >= 24) {
			column = 23;
		}
		return column;
	}

	static int clampRow(int row) {
		if (row < 0) {
			row = 0;
		} else if (row >= 24) {
			row = 23;
		}
		return row;
	}

	/**
	 * Turns the x distance from basePos into a column around 11, then clamps it to 0..23. Offset 0
	 * or 20 gives 11, and 40 gives 11 - 1 - 1 = 9. Offset -20 gives 12: a negative offset is
	 * always below 32, so it always gets the extra + 1.
	 */
	int columnOf(Vector3 worldPos, Vector3 basePos) {
		int offset = basePos.x - worldPos.x;
		int i = 11 - offset / 32;
		if (offset > 0) {
			if (offset > 32)
				i--;
		} else if (offset < 0) {
			if (offset < 32)
				i++;
		}
		return clampColumn(i);
	}

	int rowOf(Vector3 worldPos, Vector3 basePos) {
		int offset = basePos.z - worldPos.z;
		int i = 11 - offset / 32;
		if (offset > 0) {
			if (offset > 32)
				i--;
		} else if (offset < 0) {
			if (offset < 32)
				i++;
		}
		return clampRow(i);
	}

	/**
	 * Draws one moving dot per marked edge in a window of the grid: horizontal edges in rows 0 to
	 * 13 starting at columns 10 to 12, and vertical edges in columns 10 to 13 starting at rows 0
	 * to 12. Each call advances the phases.
	 */
	public final void drawAnimatedLines(Graphics g) {
		int i = 0;
		int i2;
		for (int j = 0; j < 23; j++)
			for (int k = 0; k < 23; k++) {
				int i1 = k + j * 24;
				int i3 = i1 + 1;
				if (j < 14 && k >= 10 && k <= 12 && isFlagged(i1) && isFlagged(i3)) {
					i2 = this.elevations[i1] - this.elevations[i3];
					// The phase moves by four times the edge's elevation difference, so flat edges
					// stay still; leaving 0..512 wraps to the other end, so 500 + 20 becomes 0.
					this.phaseH[i1] += (i2 << 2);
					if (this.phaseH[i1] > 512)
						this.phaseH[i1] = 0;
					else if (this.phaseH[i1] < 0)
						this.phaseH[i1] = 512;
					drawGridLine(g, this.points[i1].x, this.points[i1].y, this.points[i3].x, this.points[i3].y,
							this.phaseH[i1]);
				}
				i1 = j + k * 24;
				i3 = j + (k + 1) * 24;
				if (k < 13 && j >= 10 && j <= 13 && isFlagged(i1) && isFlagged(i3)) {
					int i4 = Math.abs(this.points[i3].x - this.points[i1].x);
					int i5 = Math.abs(this.points[i3].y - this.points[i1].y);
					i2 = this.elevations[i1] - this.elevations[i3];
					// drawGridLine measures phase from the first point on shallow screen lines and
					// from the second on steep ones, so the sign flips for steep lines to keep the
					// dot moving the same way.
					if (i4 >= i5)
						this.phaseV[i1] += (i2 << 2);
					else
						this.phaseV[i1] -= (i2 << 2);
					if (this.phaseV[i1] < 0)
						this.phaseV[i1] = 512;
					else if (this.phaseV[i1] > 512)
						this.phaseV[i1] = 0;
					drawGridLine(g, this.points[i1].x, this.points[i1].y, this.points[i3].x, this.points[i3].y,
							this.phaseV[i1]);
				}
			}
	}

	/**
	 * Draws each marked edge in the same window as drawAnimatedLines as a colour-graded line,
	 * shading each end with shadeColor against the centre point's elevation and shifting
	 * everything up by renderHeight pixels.
	 */
	public final void drawContours(Graphics g, int renderHeight) {
		int i = this.elevations[24 * 11 + 11];
		for (int j = 0; j < 23; j++) {
			for (int k = 0; k < 23; k++) {
				int m = k + j * 24;
				int n = m + 1;
				// When both ends of a horizontal edge have equal elevation, the end point reuses
				// the first point's screen y, so the line is drawn level.
				if (j < 14 && k >= 10 && k <= 12 && isFlagged(m) && isFlagged(n))
					if (this.elevations[m] != this.elevations[n])
						drawShadedLine(g, this.points[m].x, this.points[m].y - renderHeight, this.points[n].x,
								this.points[n].y - renderHeight, shadeColor(this.elevations[m], i),
								shadeColor(this.elevations[n], i));
					else
						drawShadedLine(g, this.points[m].x, this.points[m].y - renderHeight, this.points[n].x,
								this.points[m].y - renderHeight, shadeColor(this.elevations[m], i),
								shadeColor(this.elevations[n], i));
				m = j + k * 24;
				n = j + (k + 1) * 24;
				if (k < 13 && j >= 10 && j <= 13 && isFlagged(m) && isFlagged(n))
					drawShadedLine(g, this.points[m].x, this.points[m].y - renderHeight, this.points[n].x,
							this.points[n].y - renderHeight, shadeColor(this.elevations[m], i),
							shadeColor(this.elevations[n], i));
			}
		}
	}
}
