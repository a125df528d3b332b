/*
 * Read-only travel-guide entry filled by deserialisation; amount is the view count that
 * RaidersAdapter shows with a 浏览 suffix, and publicDate is shown exactly as received.
 */
package travel.xian.com.travel.bean;

/**
 * 攻略列表的条目
 */
public class RaidersBase {
    private int id;
    private String title;
    private String imagePath;
    private String author;
    private int amount;
    private String publicDate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAuthor() {
        return author;
    }

    public int getAmount() {
        return amount;
    }

    public String getPublicDate() {
        return publicDate;
    }
}
