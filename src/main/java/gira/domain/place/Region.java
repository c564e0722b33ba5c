package gira.domain.place;

import gira.domain.GiraObject;

/**
 * 地区
 */
@SuppressWarnings("serial")
public class Region extends GiraObject {
}
