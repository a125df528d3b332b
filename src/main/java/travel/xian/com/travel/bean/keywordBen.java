/*
 * One hot search keyword, exposing only its name.
 */
package travel.xian.com.travel.bean;

/**
 * 热门搜索词
 */
public class keywordBen {
    private String name;

    public String getName() {
        return name;
    }
}
