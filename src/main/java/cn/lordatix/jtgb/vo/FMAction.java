/*
 * Serializable value holder for one channel action, with a programme label and a timestamp; it
 * also defines four string names for starting and stopping live and history.
 */
package cn.lordatix.jtgb.vo;

import java.io.Serializable;
import java.util.Date;

public class FMAction implements Serializable{
	public static String ACTION_START_LIVE = "ACTION_START_LIVE";
	public static String ACTION_STOP_LIVE = "ACTION_STOP_LIVE";
	public static String ACTION_START_HISTORY = "ACTION_START_HISTORY";
	public static String ACTION_STOP_HISTORY = "ACTION_STOP_HISTORY";
	public String channel;
	public String action;
	public String programmLabel;
	public Date date;
}
