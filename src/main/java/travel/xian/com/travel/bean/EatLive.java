package travel.xian.com.travel.bean;

/**
 * 吃住（酒店、餐厅、美食）列表和搜索结果的条目，字段与 AttractionsBase 相同
 */
public class EatLive extends AttractionsBase {
}
