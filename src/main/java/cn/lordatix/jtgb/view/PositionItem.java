package cn.lordatix.jtgb.view;

/**
 * 单个位置对象
 *
 */
public class PositionItem {
}
