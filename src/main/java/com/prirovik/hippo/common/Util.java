package com.prirovik.hippo.common;

import android.util.Log;

import com.prirovik.hippo.struct.SDKError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 常用工具类方法
 */
public class Util {
    //struct字符串中各项之间使用的分隔符号
    public static final String kStructDelimiterInString = "\u0001";
    public static final String StorageInstallReferrerKey = "InstallReferrer";
    public static final String GlobalStorageKey = "LocalStorage";

    /**
     * 返回字符串数组中的index
     * @param a 需要查找的数组
     * @param obj 查找的对象
     * @return int 索引index，未找到则返回为-1
    */
    public static int indexOf( String[] a , String obj) {
        if (null != a) {
            for (int i = 0; i < a.length; i++) {
                if (a[i] == obj || (a[i] != null && a[i].equals(obj))) {
                    return i;
                }
            }
        }
        return -1;
    }
    /** 返回整型数组中的index
     * @param a 需要查找的数组
     * @param val 查找的值
     * @return int 索引index，未找到则返回为-1
     */
    public static int indexOf( int[] a, int val ) {
        if ( null != a ) {
            for ( int i = 0; i < a.length; i += 1 ) {
                if ( a[ i ] == val ) {
                    return i;
                }
            }
        }
        return -1;
    }
    public static int indexOf( JSONArray a, int val ) throws JSONException {
        for ( int i = 0; i < a.length(); i += 1 ) {
            if ( a.getInt(i) == val ) {
                return i;
            }
        }
        return -1;
    }
    /*
    将ArrayList<Integer>转化为int[]
     */
    public static int[] IntArrayListToArray(ArrayList<Integer> listparam){
        int[] array = new int[listparam.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = listparam.get(i);
        }
        return array;
    }
    /**
     * callback给unity时，返回使用字符做分隔符的字符串
     * @param msgid 回调消息的id
     * @param param 回调args中的其他参数
     * @return 返回用\u0002做分隔符的字符串, 第一个值为msgid，其他为param中的项
     */
    public static String encodeUnityMessage(String msgid, String[] param) {
        StringBuilder sb = new StringBuilder(msgid);
        if (param != null && param.length > 0) {
            for (int i = 0; i < param.length; i++) {
                sb.append('\u0002');
                sb.append(param[i]);
            }
        }
        return sb.toString();
    }
    public static String encodeUnityMessage(String msgid, ArrayList<String> param) {
        StringBuilder sb = new StringBuilder(msgid);
        if (param != null && param.size() > 0) {
            for (int i = 0; i < param.size(); i++) {
                sb.append('\u0002');
                sb.append(param.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * 构建描述struct的字符串，数组之间以Util.kStructDelimiterInString分隔，即\u0001
     * @param params 处理为struct描述的字符串
     * @return 返回用\u0001为分隔符的处理后的字符串
     */
    public static String encodeStruct(String[] params) {
        if (params == null || params.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(params[0]);
        for (int i = 1; i < params.length; i++) {
            sb.append('\u0001');
            sb.append(params[i]);
        }
        return sb.toString();
    }
    /**
     * 构建描述struct的字符串，数组之间以Util.kStructDelimiterInString分隔，即\u0001
     * @param params 处理为struct描述的字符串
     * @return 返回用\u0001为分隔符的处理后的字符串
     */
    public static String encodeStruct(ArrayList<String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(params.get(0));
        for (int i = 1; i < params.size(); i++) {
            sb.append('\u0001');
            sb.append(params.get(i));
        }
        return sb.toString();
    }

    private static final String[] kEmptyStringArray = {};
    /**
     * 分解struct描述的字符串
     * @param prop_info 描述struct数据的字符串
     * @return 返回分解后的字符串数组，\u0001即为分隔符
     */
    public static String[] decodeStruct(String prop_info) {
        if (prop_info == null || prop_info.isEmpty()) {
            return kEmptyStringArray;
        }
        return prop_info.split(kStructDelimiterInString);
    }
    /**
     * 将字符串数组的各个元素以"\t"和"\n"分隔，组合成一个易读的字符串输出
     * @param ss 需要组装的字符串数组
     * @return 返回组装后的字符串
     */
    public static String dumpStringArray( String[] ss ) {
        if ( null == ss ) {
            return "null";
        }
        StringBuilder sb = new StringBuilder( "{\n" );
        for ( int i = 0; i < ss.length; i += 1 ) {
            sb.append( "\t" ).append( ss[i] ).append( ",\n" );
        }
        sb.append( "}" );
        return sb.toString();
    }

    public static SDKError createSDKError( int errno, int errno2, String msg ) {
        SDKError result = new SDKError();
        result.err = errno;
        result.channelErrno = errno2;
        result.errmsg = msg;
        return result;
    }

    /*
        日志相关函数
     */
    public static void log(Object... objects) {
        if (objects.length > 0) {
            String value = objects[0].toString();
            for (int i = 1; i < objects.length; i += 1) {
                value += objects[i];
            }
            Log.v( "HippoJava", value );
        }
    }

    public static void warning(Object... objects) {
        if (objects.length > 0) {
            String value = objects[0].toString();
            for (int i = 1; i < objects.length; i += 1) {
                value += objects[i];
            }
            Log.w( "HippoJava", "[WARNING]" + value );
        }
    }
}
