package cn.lordatix.jtgb;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
