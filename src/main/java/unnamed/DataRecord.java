/*
 * Plain holder whose public values, name, count and flags fields the constructor leaves unset.
 */
package unnamed;

public final class DataRecord
{
  public short[] values;
  public String name;
  public int count;
  public short flags;

  DataRecord(TileSet dims)
  {
  }
}
