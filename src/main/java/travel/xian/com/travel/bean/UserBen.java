/*
 * Holds the member record returned by sign-in; LoginActivity fills it with Gson from the
 * response's data object and passes it to UserUtils. Gender, nickname, avatar, openId and category
 * have setters so they can change after loading, while id, region and phone fields are read-only.
 */
package travel.xian.com.travel.bean;

/**
 * 会员信息
 */
public class UserBen {
    private int id;
    private int gender;
    private String nickName;
    private String province;
    private String city;
    private String headPortrait;
    private String mobileCountry;
    private String phone;
    private String openId;
    private int category;

    public int getId() {
        return id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getMobileCountry() {
        return mobileCountry;
    }

    public String getPhone() {
        return phone;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
