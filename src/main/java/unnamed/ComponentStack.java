/*
 * Holds a set of cell ids from a CellGrid and grows its BoundingBox at construction to enclose
 * every cell those ids point to. It also keeps a fixed-depth stack of Display2 entries. allocate
 * must run before push, because push reads the array's length. push silently drops entries once
 * the stack is full, and pop ignores an empty stack.
 */
package unnamed;

public final class ComponentStack extends BoundingBox {
      protected final CellGrid table;
      protected final ShortArray ids;
      protected final Binding listener;
      protected ShortArray current;
      protected Display2[] stack;
      protected int top;
      protected boolean wrap = true;
      
    public ComponentStack(CellGrid table, ShortArray ids, Binding listener) {
          super();
          for (int i = 0; i < ids.size(); i++) {
              Vec3 entry = table.getCell(ids.get(i));
              expand(entry.x, entry.y, entry.z);
          }
          
          this.table = table;
          this.ids = ids;
          this.listener = listener;
      }
      
      public final void setCurrent(ShortArray newCurrent) {
          this.current = newCurrent;
      }
      
      public final void allocate(int maxDepth, boolean wrap) {
          this.stack = new Display2[maxDepth];
          this.wrap = wrap;
      }

      public final ShortArray getIds() {
          return ids;
      }
      
      public final ShortArray getCurrent() {
          return current;
      }
      
      public final Binding getListener() {
          return listener;
      }
      
      /**
       * Returns the depth after the attempt, so a full stack returns the same value as before: at
       * depth 3 of 3 it stays 3.
       */
      public final int push(Display2 screen) {
          if (top < stack.length) {
              stack[top++] = screen;
          }
          return top;
      }
      
      public final void pop() {
          if (top != 0) {
              stack[--top] = null;
          }
      }
      
      public final Display2[] getStack() {
          return stack;
      }
      
      public final int size() {
          return top;
      }
}
