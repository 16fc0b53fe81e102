package unnamed;

/**
 * This class provides mathematical functions that are useful in a fixed-point
 * type of computing environment. The fixed-point values in question have a 4-bit
 * fraction in them and need to be rescaled to either 8 or 10-bit fractions
 * for use in several of these.
 */
public final class FixedMath
{
	
	
	/**
	 * The table holds 181 entries, one per half degree from 0 to 90, so a folded angle of 0 to 360
	 * quarter degrees is indexed as ss>>1.
	 */
	private static final short sineTable[] =
	{
		0x0000, 0x0002, 0x0004, 0x0007, 0x0009, 0x000B, 0x000D, 0x0010,
		0x0012, 0x0014, 0x0016, 0x0019, 0x001B, 0x001D, 0x001F, 0x0021,
		0x0024, 0x0026, 0x0028, 0x002A, 0x002C, 0x002F, 0x0031, 0x0033,
		0x0035, 0x0037, 0x003A, 0x003C, 0x003E, 0x0040, 0x0042, 0x0044,
		0x0047, 0x0049, 0x004B, 0x004D, 0x004F, 0x0051, 0x0053, 0x0055,
		0x0058, 0x005A, 0x005C, 0x005E, 0x0060, 0x0062, 0x0064, 0x0066,
		0x0068, 0x006A, 0x006C, 0x006E, 0x0070, 0x0072, 0x0074, 0x0076,
		0x0078, 0x007A, 0x007C, 0x007E, 0x0080, 0x0082, 0x0084, 0x0086,
		0x0088, 0x008A, 0x008B, 0x008D, 0x008F, 0x0091, 0x0093, 0x0095,
		0x0096, 0x0098, 0x009A, 0x009C, 0x009E, 0x009F, 0x00A1, 0x00A3,
		0x00A5, 0x00A6, 0x00A8, 0x00AA, 0x00AB, 0x00AD, 0x00AF, 0x00B0,
		0x00B2, 0x00B3, 0x00B5, 0x00B7, 0x00B8, 0x00BA, 0x00BB, 0x00BD,
		0x00BE, 0x00C0, 0x00C1, 0x00C3, 0x00C4, 0x00C6, 0x00C7, 0x00C8,
		0x00CA, 0x00CB, 0x00CC, 0x00CE, 0x00CF, 0x00D0, 0x00D2, 0x00D3,
		0x00D4, 0x00D5, 0x00D7, 0x00D8, 0x00D9, 0x00DA, 0x00DB, 0x00DD,
		0x00DE, 0x00DF, 0x00E0, 0x00E1, 0x00E2, 0x00E3, 0x00E4, 0x00E5,
		0x00E6, 0x00E7, 0x00E8, 0x00E9, 0x00EA, 0x00EB, 0x00EC, 0x00ED,
		0x00ED, 0x00EE, 0x00EF, 0x00F0, 0x00F1, 0x00F1, 0x00F2, 0x00F3,
		0x00F3, 0x00F4, 0x00F5, 0x00F5, 0x00F6, 0x00F7, 0x00F7, 0x00F8,
		0x00F8, 0x00F9, 0x00F9, 0x00FA, 0x00FA, 0x00FB, 0x00FB, 0x00FC,
		0x00FC, 0x00FC, 0x00FD, 0x00FD, 0x00FE, 0x00FE, 0x00FE, 0x00FE,
		0x00FF, 0x00FF, 0x00FF, 0x00FF, 0x00FF, 0x0100, 0x0100, 0x0100,
		0x0100, 0x0100, 0x0100, 0x0100, 0x0100
	};
	 
	/**
	 * Converts an integer to a 4-bit fraction fixed-point value,
	 * shifting over the contained integer by 4 bits.
	 * @param v Source integer value.
	 * @return an <code>int</code> containing the resulting fixed-point value.
	 */
	public static final int toFixed4(int v) { return v << 4; }

	/**
	 * Converts a 4-bit fraction to a full-value <code>int</code> without
	 * rounding.  Specifically, this just shifts the source down by 4 bits.
	 * @param v Source fixed-point value.
	 * @return an <code>int</code> containing the fixed-point value without the
	 *  	   fraction.
	 */
	public static final int fromFixed4(int v) { return v >> 4; }

	
	/**
	 * Returns the value 1 regardless of the argument.
	 * @param s This object is ignored.
	 * @return 1.
	 */
	public static final int one(int s) { return 1; }

	
	/**
	 * Converts a 12.4 fixed format to a 16.0 fixed, basically shifting this value down.
	 * @param s 12.4 fixed format value to convert.
	 * @return a 16.0 fixed value from conversion.
	 */
	public static final int shiftDown4(int s) { return s >> 4; }
	
	/**
	 * Passes through the given value.
	 * @param s source value to copy.
	 * @return a direct integer copy of the source number.
	 */
	public static final int identity(int s) { return s; }
	
	/**
	 * Shifts the given value 4 bits up.
	 * @param s source value to shift.
	 * @return <code>s << 4</code>.
	 */
	public static final int shiftUp4(int s) { return s << 4; }
	
	/**
	 * Shifts the given value 8 bits up.
	 * @param s source value to shift.
	 * @return <code>s << 8</code>.
	 */
	public static final int shiftUp8(int s) { return s << 8; }
	
	/**
	 * Shifts the given value 2 bits up.
	 * @param s source value to shift.
	 * @return <code>s << 2</code>.
	 */
	public static final int shiftUp2(int s) { return s << 2; }
	
	/**
	 * Passes through the given value. This is identical to <code>identity</code>.
	 * @param x source value to copy.
	 * @return a direct integer copy of the source number.
	 */
	public static final int identityCopy(int x) { return x; }
	
	/**
	 * Shifts the given value 4 bits up.
	 * @param x source value to shift.
	 * @return <code>x << 4</code>.
	 */
	public static final int scaleUp4(int x) { return x << 4; }
	
	/**
	 * Passes through the given value. This is identical to <code>identity</code>.
	 * @param x source value to copy.
	 * @return a direct integer copy of the source number.
	 */
	public static final int identityAlt(int x) { return x; }



	/**
	 * Uses Newton's iteration to approximate the square root of an integer.
	 * Since this uses a fixed-point number in input and output, it can be thought of as
	 * essentially computing sqrt(v << 8).
	 * @param v Given fixed point number to get square root for.
	 * @return sqrt(v << 8), or 0 for negative input.
	 */
	public static final int sqrtFixed8(int v)
	{
		long x0 = v;
		// Starting guess is the average of v and 256 (1.0 with an 8-bit fraction); for v = 256 it
		// is 256, which is already sqrt(256<<8).
		long xx = (x0+256)>>1;

		int i;

		if(v < 0) return 0;

		// Iterate over the value until it rests.
		for(i=16;i>0;i--)
		{
			// Guards the division below against a zero guess.
			if(xx==0) return 0;
			// Newton step on sqrt(v<<8), done in long so x0<<8 cannot overflow; the loop always
			// runs a fixed 16 steps rather than testing for convergence.
			xx=((xx+((x0<<8)/xx))>>1);
		}
		
		return (int)xx;
	}


	/**
	 * Uses Newton's iteration to approximate the square root of an integer.
	 * Since this uses a fixed-point number in input and output, it can be thought of as
	 * essentially computing sqrt(v << 10).
	 * @param v Given fixed point number to get square root for.
	 * @return sqrt(v << 10), or 0 for negative input.
	 */
	public static final int sqrtFixed10(int v)
	{
		long x0 = v;
		// Same as sqrtFixed8 but with a 10-bit fraction; 1024 stands for 1.0.
		long xx = (x0+1024)>>1;

		int i;

		if(v < 0) return 0;

		// Iterate over the value until it rests.
		for(i=16;i>0;i--)
		{
			if(xx==0) return 0;
			// x0<<10 is done in long, so any int input fits.
			xx=((xx+((x0<<10)/xx))>>1);
		}
		
		return (int)xx;
	}
	
	

	/**
	 * Iterative integer square root using Newton's method.
	 * @param v Value to square root.
	 * @return sqrt(v)
	 */
	public static final int isqrt(int v)
	{
		// Initial guess
		long x0 = v;
		long xx = (x0+1)>>1;

		int i;

		// Iterate over the value until it rests.
		for(i=16;i>0;i--)
		{
			if(xx==0) return 0;
			// Plain integer Newton step; the zero check above guards the division, which also
			// covers v = 0 and v = 1 starting from small guesses.
			xx=((xx+(x0/xx))>>1);
		}
		
		return (int)xx;
	}
	
	
	
	/**
	 * This function performs a look-up into the sine table.  A full rotation
	 * is 1440 units (quarter degrees) and the value repeats after that.
	 * @param s Angle value to get sine for.
	 * @return  A value from -256 to 256 as an integer.  To convert down to a fixed 4-bit fractional
	 *			value, simply shift the result to the right by 4 bits.
	 */
	public static final int sinLookup(int s)
	{
		boolean isNegative = false;
		int ss;

		// The sine table only has data between 0 and 90 degrees.
		// Other angles are folded into that range by symmetry,
		// flipping the sign where needed.

		if(s < 0)
		{
			isNegative = true;
			s = -s;
		}

		// Folds any non-negative angle into one turn; for example 1000 falls past 270 degrees and
		// becomes 1440-1000 = 440 with the sign flipped, which is index 220... after the next
		// branches, a 90-degree span read at index ss>>1.
		ss = s%(360<<2);
		if(ss > (270<<2))
		{
			isNegative = !isNegative;
			// Past 270 degrees, sin(360-a) = -sin(a), so the angle is mirrored and the sign
			// flipped.
			ss = (360<<2)-ss;
		}
		else if(ss > (180<<2))
		{
			isNegative = !isNegative;
			// Between 180 and 270 degrees, sin(a) = -sin(a-180).
			ss = ss - (180<<2);
		}
		else if(ss > (90<<2))
		{
			// Between 90 and 180 degrees, sin(a) = sin(180-a), so there is no sign change.
			ss = (180<<2)-ss;
		}

		if(isNegative)	return -sineTable[ss>>1];
		else			return sineTable[ss>>1];
	}


	/**
	 * This function performs a look-up into a sine table.  A full rotation
	 * is 1440 units (quarter degrees) and the value repeats after that.
	 * @param s Angle value to get cosine for.
	 * @return  A value from -256 to 256 as an integer.  To convert down to a fixed 4-bit fractional
	 *			value, simply shift the result to the right by 4 bits.
	 */
	public static final int cosLookup(int s)
	{
		// Cosine is sine shifted by 90 degrees (360 quarter degrees); the fold inside sinLookup
		// handles the wrap past one turn.
		return sinLookup(s+(90<<2));
	}
	
	/**
	 * Multiplies the value <code>a</code> by the value <code>b</code> then
	 * divides the product by <code>c</code>.
	 * The product is computed in 64 bits before the division.
	 * @param a first value to multiply
	 * @param b second value to multiply
	 * @param c denominator to divide through.
	 * @return ( a*b ) / c
	 */
	public static final int mulDiv(int a, int b, int c)
	{
		// 64-bit product avoids overflow
		long aa = (long)a * b;
		
		// Return the divided down result.
		return (int)(aa/c);
	}
	
	
	/**
	 * This function gets an approximation of the angle of the 2D
	 * vector represented by the given x and y values.
	 * @param y Vertical component.
	 * @param x Horizontal component.
	 * @return an angle value in quarter degrees, where a full
	 * 		   rotation is 1440.
	 */
	public static final int atan2Angle(int y, int x)
	{
		boolean isNegative;
		int toReturn;
		int ratio;
		
		// Handle the axes separately to avoid dividing by zero.

		if(y == 0)
		{
			// 0 degrees for non-negative x, 180 degrees otherwise.
			if(x < 0)
				return 180<<2;
			else
				return 0;
		}
		else if(x == 0)
		{
			if(y > 0)
				return (90<<2);
			else
				return -(90<<2);
		}
		
		// |y/x| with an 8-bit fraction.
		ratio = Math.abs((y<<8)/x);

		// Length of the vector (1, ratio) with an 8-bit fraction.
		int hyp = sqrtFixed8(256 + ((ratio>>4)*(ratio>>4)));
		// A zero length would make the division below throw, so the angle falls back to 90
		// degrees.
		if(hyp == 0)
		{
			toReturn = 90<<2;
		}
		else
		{
			isNegative = false;

			// Sine of the angle with an 8-bit fraction.
			ratio = (ratio<<8)/hyp;
			// Both ratio and hyp are non-negative here, so this branch only matters if the shift
			// or square overflows.
			if(ratio < 0)
			{
				isNegative = true;
				ratio = -ratio;
			}

			// Approximate arcsin(ratio) as 90 degrees minus
			// sqrt(1-ratio) times a polynomial in ratio.
			int root = sqrtFixed8((1<<8)-ratio);
			int poly = (0 + (  (-4*ratio/(1<<8))+19  )  *ratio/(1<<8))-54;
			poly = (poly*ratio/(1<<8))+402;
			// The product is scaled down so that ratio 0 gives an angle of 0 and the result stays
			// in quarter degrees.
			int angle = ( (90<<2) - root*poly*(180<<2)/(402*512) );

			if(isNegative)
				toReturn = -angle;
			else
				toReturn = angle;
		}

		// Map the angle into the quadrant given by the signs of x and y.

		if(x > 0)
		{
			// The first-quadrant angle is mirrored by the signs of x and y, giving a result from
			// -720 to 720.
			if(y > 0)
				return toReturn;
			else
				return -toReturn;
		}
		else
		{
			if(y > 0)
				return (180<<2)-toReturn;
			else
				return toReturn-(180<<2);
		}
	}
	
	
	
	/**
	 * Linear congruential pseudo-random number generator. Advances the state
	 * kept in <code>seed.y</code> and stores a number from 0 to 32767 in
	 * <code>seed.x</code>.
	 * @param seed Generator state and output.
	 */
	public static final void nextSeed(Point seed)
	{
		// Standard linear congruential generator constants.
		seed.y = (seed.y*1103515245 + 12345);
		
		// The int product wraps modulo 2^32 by design; shifting down 16 and masking 15 bits keeps
		// the result in 0 to 32767 even when the state is negative.
		seed.x = ((seed.y)>>16)&0x7fff;
	}
	


	/**
	 * Linear congruential pseudo-random number generator. Advances the state
	 * kept in <code>ibseed.value</code>.
	 * @param ibseed Generator state.
	 * @return A number from 0 to 32767.
	 */
	public static final int nextState(IntBox ibseed)
	{
		int ly = ibseed.value;
		
		// Standard linear congruential generator constants.
		ly = (ly*1103515245 + 12345);
		
		// The state is written back before returning so the next call continues the sequence.
		ibseed.value = ly;
		return ((ly)>>16)&0x7fff;
	}

	
	
	/**
	 * Performs in-place quick sorting of objects implementing the <code>Ranked</code>
	 * interface.
	 * @param start Index of the first element to sort.
	 * @param end Index of the last element to sort, inclusive.
	 * @param array Array to be sorted.  Elements in the range must be non-null.
	 */
	public static void quickSort(int start, int end, Ranked[] array)
	{
		// Ranges of zero or one element, including end < start, need no work.
		if (end <= start) return;
		
		int lo = start;
		int hi = end;
		// The unsigned shift keeps the midpoint right even if lo+hi overflows int.
		Ranked pivot = array[(lo+hi) >>> 1];
		
		// Partition the array
		while (lo <= hi)
		{
			// Skip elements less than
			// the pivot.
			while (lo < end)
			{
				// Elements equal to the pivot stop both scans, which keeps the partition balanced
				// on repeated keys.
				if (!array[lo].isLessThan(pivot)) break;
				lo++;
			}
			
			// Skip elements greater than
			// the pivot.
			while (hi > start)
			{
				// The bound stops the scan at the first element of the range.
				if (!array[hi].isGreaterThan(pivot)) break;
				hi--;
			}

			// swap the two elements
			if (lo <= hi)
			{
				Ranked tmp = array[lo];
				array[lo] = array[hi];
				array[hi] = tmp;
				// Both indices move past the swapped pair so the outer loop always makes progress
				// and ends with hi < lo.
				lo++; hi--;
			}
		}

		// Now do the subpartitions
		if (start < hi)	quickSort(start, hi, array);
		// Everything between hi and lo equals the pivot and is already in place, so only the two
		// outer ranges recurse.
		if (lo < end)	quickSort(lo, end, array);
	}
}
