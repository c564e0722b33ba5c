package cn.lordatix.jtgb.vo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 电台节目VO: fm_927.json / fm_1078.json 中的一项。begin 和 end 为当天的分钟数,
 * date 为节目所在的日期。
 */
public class FMProgramm {
	private String name;
	private String label;
	private int begin;
	private int end;
	private Date date;

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The date as "yyyy-MM-dd", or null when no date is set.
	 */
	public String getDateString() {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
