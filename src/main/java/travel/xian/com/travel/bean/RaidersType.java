/*
 * Mutable guide category made of a numeric id and the display name that RaidersSelectAdapter
 * shows.
 */
package travel.xian.com.travel.bean;

/**
 * 攻略分类
 */
public class RaidersType {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
