package unnamed;

import java.util.Vector;

/**The contacts, held in their groups.*/
public final class ItemModel {
   public Vector items = new Vector(); // GroupItems, each holding its FileItems in children
   public boolean changed = false; // The list must be rebuilt
   public boolean reloadRequested = false; // The list must be repainted

   /**Number of contacts in all groups.*/
   public final int itemCount() {
      int count=0;
      for (int index=0;index<items.size();++index) count+=((GroupItem)items.elementAt(index)).children.size();
      return count;
   }

   /**Contact at the given position, counting through the groups in order.*/
   public final FileItem itemAt(int position) {
      for (int index=0;index<items.size();++index) {
         GroupItem g=(GroupItem)items.elementAt(index);
         if (position<g.children.size()) return (FileItem)g.children.elementAt(position);
         position-=g.children.size();
      }
      return null;
   }
}
