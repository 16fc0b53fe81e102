/*
 * Plain holder for the four edge coordinates of a rectangle plus a layer value.
 */
package unnamed;

final class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;
    public int layer;
}
