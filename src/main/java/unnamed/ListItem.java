package unnamed;

/**A row of the contact list.*/
public interface ListItem {
   /**0=Group, 1=Contact.*/
   int getKind();
   int getState();
}
