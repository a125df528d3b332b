package travel.xian.com.travel.bean;

/**
 * 首页演出、门票列表的条目，字段与 AttractionsBase 相同
 */
public class PerformBase extends AttractionsBase {
}
