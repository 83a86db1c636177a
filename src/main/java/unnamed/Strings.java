/*
 * Holds each shown label as a two-element array, picked with App.languageIndex: TextInput, for
 * one, builds its Send command from Strings.send[App.languageIndex]. Each array must keep both
 * elements, or the Hebrew index 1 fails on that label. The tests press commands by the English
 * text and check the Hebrew exit label, so editing either text means editing the tests.
 */
package unnamed;

/**The string table: every label shown, English at index 0 and Hebrew at index 1.*/
public final class Strings {
   public static final String[] openLabel = {"Open chat","פתח שיחה"};
   public static final String[] acceptLabel = {"Accept","אשר"};
   public static final String[] infoLabel = {"Info","מידע"};
   public static final String[] expandLabel = {"Expand","הרחב"};
   public static final String[] collapseLabel = {"Collapse","כווץ"};
   public static final String[] exitLabel = {"Exit","יציאה"};
   public static final String[] detailsLabel = {"Back to chat","חזרה לשיחה"};
   public static final String[] deleteLabel = {"Delete","מחק"};
   public static final String[] inputLabel = {"Input","הזנה"};
   /**
    * The grouped-list command reads "Grouped list" and the flat-list one "Flat list"; ListTest
    * presses both by these texts.
    */
   public static final String[] showPendingLabel = {"Grouped list","רשימה בקבוצות"};
   public static final String[] showUnreadLabel = {"Flat list","רשימה שטוחה"};
   /**
    * The trailing space keeps the contact name that follows apart from the verb.
    */
   public static final String[] deletePrompt = {"Delete ","למחוק את "};
   public static final String[] clearedText = {"(info viewed from the list)","(מידע נצפה מהרשימה)"};
   public static final String[] inputTitle = {"Message or status","הודעה או מצב"};
   /**
    * The leading space keeps this suffix off the name it follows.
    */
   public static final String[] pendingSuffix = {" awaits your acceptance"," ממתין לאישורך"};
   public static final String[] needAccountText = {"Set a nickname first","יש לבחור כינוי תחילה"};
   public static final String[] logout = {"Logout","התנתק"};
   public static final String[] back = {"Back","חזרה"};
   public static final String[] send = {"Send","שלח"};
   public static final String[] add = {"Send contact","שלח איש קשר"};
   public static final String[] aboutLabel = {"About contact","על איש הקשר"};
   public static final String[] loadingText = {"Chat opened","השיחה נפתחה"};
   /**
    * Sent to the contact as a chat message before About shows the details, as ChatTest checks.
    */
   public static final String[] busyText = {"One moment, looking at your profile","רגע, אני מעיין בפרופיל שלך"};
   public static final String[] waitTitle = {"Please wait","נא להמתין"};
   /**
    * Makes the About reply read, for example, "About: bob - at lunch".
    */
   public static final String[] replyPrefix = {"About: ","אודות: "};
   public static final String[] senderLabel = {"me","אני"};
   public static final String[] cancel = {"Cancel","ביטול"};
   public static final String[] avatarLabel = {"News","חדשות"};
   public static final String[] save = {"Save","שמור"};
   public static final String[] pick = {"Pick group","בחר קבוצה"};
   public static final String[] contactLabel = {"Contact","איש קשר"};
   public static final String[] nameLabel = {"Name","שם"};
   public static final String[] messageLabel = {"Message","הודעה"};
   public static final String[] hintLabel = {"Group","קבוצה"};
   public static final String[] hintText = {"Pick puts it in the group of the open chat's contact","בחירה מכניסה אותו לקבוצה של איש הקשר בשיחה הפתוחה"};
   public static final String[] ok = {"OK","אישור"};
}
