package gira.domain;

/**
 * 商品
 */
@SuppressWarnings("serial")
public class Commodity extends GiraObject {
}
