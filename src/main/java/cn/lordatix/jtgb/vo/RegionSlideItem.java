/*
 * Serializable field holder for one slide: comments, image path, title and url.
 */
package cn.lordatix.jtgb.vo;

import java.io.Serializable;

/**
 * 图集VO
 */
public class RegionSlideItem implements Serializable{
	public String comments;
	public String imagePath;
	public String title;
	public String url;
}
