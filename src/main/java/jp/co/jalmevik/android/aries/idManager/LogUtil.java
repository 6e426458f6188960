/*
 * Wraps android.util.Log so callers pass an object or class instead of a tag. The tag is a simple
 * class name, and a null tag source or message prints as "(null)". d and v log only while
 * AppValues.IS_DEBUG is true.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.util.Log;

public final class LogUtil {
    /**
     * The tag comes from executor's runtime class, so passing a String such as "Encryption" tags
     * the line "String", not the text itself.
     */
    public static void d(Object executor, String msg){
        if (AppValues.IS_DEBUG){
            Log.d(executor == null? "(null)" : executor.getClass().getSimpleName(), msg == null? "(null)" : msg );
        }
    }
    /**
     * Only a Class<Object> argument binds here; d(CommonIDUtils.class, ...) passes a
     * Class<CommonIDUtils>, which does not match, so it resolves to the Object overload and is
     * tagged "Class".
     */
    public static void d(Class<Object> clazz, String msg){
        if (AppValues.IS_DEBUG){
            Log.d(clazz == null? "(null)" : clazz.getSimpleName(), msg == null? "(null)" : msg );
        }
    }
    public static void v(Object executor, String msg){//verbose log
        if (AppValues.IS_DEBUG){
            Log.v(executor == null? "(null)" : executor.getClass().getSimpleName(), msg == null? "(null)" : msg );
        }
    }
    public static void v(Class<Object> clazz, String msg){//verbose log
        if (AppValues.IS_DEBUG){
            Log.v(clazz == null? "(null)" : clazz.getSimpleName(), msg == null? "(null)" : msg );
        }
    }
    /**
     * Unlike d and v, the i, w and e methods are not gated by IS_DEBUG and log in every build.
     */
    public static void i(Object executor, String msg){
        Log.i(executor == null? "(null)" : executor.getClass().getSimpleName(), msg == null? "(null)" : msg );
    }
    public static void i(Class<Object> clazz, String msg){
        Log.i(clazz == null? "(null)" : clazz.getSimpleName(), msg == null? "(null)" : msg );
    }
    public static void w(Object executor, String msg){//warning log
        Log.w(executor == null? "(null)" : executor.getClass().getSimpleName(), msg == null? "(null)" : msg );
    }
    public static void w(Class<Object> clazz, String msg){//warning log
        Log.w(clazz == null? "(null)" : clazz.getSimpleName(), msg == null? "(null)" : msg );
    }
    public static void e(Object executor, String msg){//error log (exception等
        Log.e(executor == null? "(null)" : executor.getClass().getSimpleName(), msg == null? "(null)" : msg );
    }
    public static void e(Class<Object> clazz, String msg){//error log (exception等
        Log.e(clazz == null? "(null)" : clazz.getSimpleName(), msg == null? "(null)" : msg );
    }
    /**
     * The Throwable overloads pass tr on so Log appends its stack trace.
     */
    public static void e(Object executor, String msg, Throwable tr){//error log (exception等
        Log.e(executor == null? "(null)" : executor.getClass().getSimpleName(), msg == null? "(null)" : msg,tr );
    }
    public static void e(Class<Object> clazz, String msg, Throwable tr){//error log (exception等
        Log.e(clazz == null? "(null)" : clazz.getSimpleName(), msg == null? "(null)" : msg,tr );
    }
}
