package unnamed;

import java.util.Vector;

/**List of commands.*/
public final class CommandList extends Vector {
   /**True when both lists hold the same commands in the same order.*/
   public final boolean sameAs(CommandList other) {
      if (other.size() != size()) return false;
      for (int index=0;index<size();++index) {
         if (other.elementAt(index) != elementAt(index)) return false;
      }
      return true;
   }

   public final void copyFrom(CommandList other) {
      removeAllElements();
      for (int index=0;index<other.size();++index) addElement(other.elementAt(index));
   }
}
