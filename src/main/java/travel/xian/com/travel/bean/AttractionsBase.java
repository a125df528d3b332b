/*
 * Holds one listing entry, exposed only through getters and filled by Gson in the paged lists; the
 * subclasses shown add no fields.
 */
package travel.xian.com.travel.bean;

/**
 * 景点、门票、演出列表的条目
 */
public class AttractionsBase {
    private int id;
    private int typeId;
    private String title;
    private String imagePath;
    private String price;
    private String address;

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPrice() {
        return price;
    }

    public String getAddress() {
        return address;
    }
}
