package cn.lordatix.jtgb.fm927.domain.net;

/**
 * The draw's answer has the lottery info's shape: r, m and the content map as parsed (keys n, p1 and a).
 */
public class LuckyDrawResult extends LotteryInfoResult {
}
