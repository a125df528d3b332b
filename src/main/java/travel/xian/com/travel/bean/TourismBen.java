package travel.xian.com.travel.bean;

/**
 * 搜索页的热门景点（id、typeId、标题、图片）
 */
public class TourismBen extends AttractionsBase {
}
