/*
 * Holds a Bitmap listener, a Node and ShortArray pair, and a flag byte, each set by its own
 * setter.
 */
package unnamed;

public final class Binding
{
  protected Bitmap listener;
  protected Node left;
  protected ShortArray right;
  protected byte flags;
  
  public final void setListener(Bitmap listener)
  {
    this.listener = listener;
  }
  
  /**
   * Rejects the pair if either part is null, leaving the stored pair unchanged, and reports
   * whether it stored the new one.
   */
  public final boolean setPair(Node pairLeft, ShortArray pairRight)
  {
    if ((null == pairLeft) || (null == pairRight)) {
      return false;
    }
    this.left = pairLeft;
    this.right = pairRight;
    return true;
  }
  
  public final void setFlags(byte flags){
    this.flags = flags;
  }
  
  public final byte getFlags() {
    return this.flags;
  }
}
