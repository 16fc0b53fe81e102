/*
 * Allocates a fixed number of Vec3 cells and Vector3 tiles up front, so cells are edited in place
 * rather than replaced.
 */
package unnamed;

public final class CellGrid
{
  protected final Vec3[] cells;
  protected final Vector3[] tiles;
  
  public CellGrid(int size)
  {
    this.cells = new Vec3[size];
    for (int i = 0; i < size; ++i){
      cells[i] = new Vec3();
    }

    this.tiles = new Vector3[size];
    for (int i = 0; i < size; ++i){
      this.tiles[i] = new Vector3();
    }
  }
  /**
   * Writes into the existing cell, so references already taken from getCell see the change; an
   * index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
   */
  public final void setCell(int i, short mx, short my, short mz)
  {
    cells[i].x = mx;
    cells[i].y = my;
    cells[i].z = mz;
  }
  public final int getSize() {
    return cells.length;
  }
  public final Vec3 getCell(int i) {
    return cells[i];
  }
}
