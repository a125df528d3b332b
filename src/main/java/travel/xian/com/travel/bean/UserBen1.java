/*
 * Read-only subset of the member record: gender, nickname and avatar path.
 */
package travel.xian.com.travel.bean;

/**
 * 会员基本资料
 */
public class UserBen1 {
    private int gender;
    private String nickName;
    private String headPortrait;

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
