/*
 * Declares an empty public class with no fields or methods.
 */
package cn.lordatix.jtgb.view;

public class RegionItem {
}
