/*
 * Carries one carousel entry as a plain mutable bean: a category code, a detail id, an image path
 * and a web link, each with a getter and a setter.
 */
package travel.xian.com.travel.bean;

/**
 * 轮播广告：category 决定跳转目标，detailId 为详情 id，link 为网页地址
 */
public class BannerBen {
    private int category;
    private int detailId;
    private String imagePath;
    private String link;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
