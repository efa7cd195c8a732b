/*
 * Holds one story as a value that never changes: each field is set once by the constructor and
 * afterwards read only through getters. Several stories can share one database file, and each is
 * told apart inside it by intStoryID.
 */
package midaza.truyen.ngontinh.hacbang;

/**
 * One story of the main list: strContent names the database file that holds its chapters, and
 * intStoryID is the story's id in that file.
 */
public class MyStory {
    private int intID;
    private String strTitle;
    private String strContent;
    private int intDBFileID;
    private int intStoryID;

    public MyStory(int intID, String strTitle, String strContent, int intDBFileID, int intStoryID) {
        this.intID = intID;
        this.strTitle = strTitle;
        this.strContent = strContent;
        this.intDBFileID = intDBFileID;
        this.intStoryID = intStoryID;
    }

    public int getIntID() {
        return intID;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public String getStrContent() {
        return strContent;
    }

    public int getIntDBFileID() {
        return intDBFileID;
    }

    public int getIntStoryID() {
        return intStoryID;
    }
}
