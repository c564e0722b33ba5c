/*
 * Holds the custom permission string declared for the Baidu location service.
 */
package cn.lordatix.jtgb;

public final class Manifest {
    public static final class permission {
        /**
         * for baidu
         */
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
