package gira.domain.pojo;

/**
 * 推荐结果（行程或旅游地）
 */
@SuppressWarnings("serial")
public class RecommendResult extends SearchResult {
}
