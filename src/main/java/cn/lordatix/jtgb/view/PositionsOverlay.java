/*
 * Declares an empty class with no fields or methods.
 */
package cn.lordatix.jtgb.view;

public class PositionsOverlay {
}
