package cn.lordatix.jtgb.baidumap;

public final class R {
	public static final class color {
		public static final int translucence_white=0x7f07000f;
	}
}
