/*
 * Loads plugin classes named in a JSON config, indexes each instance by id in a list of
 * per-service maps, and lets the service callers walk the plugins of one service type. Slot 0 of
 * that list holds every plugin, and each other slot holds the plugins whose getServices() names
 * that index, so one instance can sit in several maps. The expected order is construction, then
 * loadPlugin or addPlugin, then initPlugin, then walks by the callers, and finally disposePlugin.
 * The manager also owns the CallbackManager through which callers deliver results, and one caller
 * per service type.
 */
package com.prirovik.hippo.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责插件的加载、管理与遍历，并持有各服务对应的caller。
 */
public class PluginManager {

    private static String kLogTag = "Plugin.PluginManager";

    /**
     * 用于各个caller调用的回调函数，处理函数返回结果
     */
    private CallbackManager mCallbackManager;
    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * Callers are built in field initializers with this; those run before the constructor body, so
     * mAllPlugins and mCallbackManager are still null then, and a caller's constructor must not
     * use them.
     */
    private LoginServiceCaller mLoginServiceCaller = new LoginServiceCaller( this );
    public LoginServiceCaller getLoginServiceCaller() {return mLoginServiceCaller;}
    public PayServiceCaller getPayServiceCaller() {return mPayServiceCaller;}
    public OSServiceCaller getOSServiceCaller() { return mOSServiceCaller;}
    public AdsServiceCaller getAdsServiceCaller() {return mAdsServiceCaller;}
    public LogServiceCaller getLogServiceCaller() {return mLogServiceCaller;}
    public DataStatServiceCaller getDataStatServiceCaller() {return mDataStatServiceCaller;}
    public ShareServiceCaller getShareServiceCaller() {return mShareServiceCaller;}

    /**
     * 每个plugin service都有一个对应的caller，由PluginManager负责创建
     */
    private OSServiceCaller mOSServiceCaller = new OSServiceCaller( this );
    private LogServiceCaller mLogServiceCaller = new LogServiceCaller( this );
    private DataStatServiceCaller mDataStatServiceCaller = new DataStatServiceCaller( this );
    private PayServiceCaller mPayServiceCaller = new PayServiceCaller( this );
    private AdsServiceCaller mAdsServiceCaller = new AdsServiceCaller( this );
    private ShareServiceCaller mShareServiceCaller = new ShareServiceCaller ( this );
    /**
     * 类型为0的BaseServiceCaller，可以调用所有已加载的插件。
     */
    private BaseServiceCaller mGeneralCaller = new BaseServiceCaller( this, 0 );
    public BaseServiceCaller getGeneralCaller() {
        return mGeneralCaller;
    }

    /**
     * 遍历所有插件
     */
    public interface IPluginWalker<T> {
        /**
         * @param value 当前插件对象
         * @return 为true时遍历下一个插件，返回false时终止遍历
         */
        boolean visit( T value );
    };
    /**
     * 遍历type分类的插件
     *
     * @param ids - 只遍历这些id的插件，为null或空时遍历全部
     * @param type - 预定义的一些常量，指出了PluginManager管理下的各插件分类
     * @param walker - 遍历回调
     * @param <T> - 具体插件的类型，遍历函数内部抛给cb的插件参数类型
     * @return 实际进行了回调的插件数量，大于等于0的值。若遍历期间有无效值，不计入回调统计
     */
    @SuppressWarnings("unchecked")
    public <T extends IPlugin> int walkPlugin( HashSet<String> ids, int type, IPluginWalker<T> walker ) {
        // visited counts walker calls, including the one that returns false: with three plugins
        // and a walker that stops on the first, the result is 1. type must be 0 to 8, or get
        // throws IndexOutOfBoundsException.
        int visited = 0;
        Map<String,IPlugin> plugins = mAllPlugins.get( type );
        for ( IPlugin value : plugins.values() ) {
            // An ids set that is null or empty means no filtering; otherwise plugins whose id is
            // absent are skipped and not counted.
            if ( ids != null && !ids.isEmpty() && !ids.contains(value.getPluginID())) {
                continue;
            }
            if ( value != null ) {
                visited += 1;
                if ( !walker.visit( (T) value ) ) {
                    break;
                }
            }
        }
        return visited;
    }

    /**
     * 服务分类的数量
     */
    private final int kServiceCount = 9;
    /**
     * 以服务type为下标管理所有插件，每个插件从属于一个或多个服务type。
     * mAllPlugins[0]是特殊的，作为所有插件集合。
     * ArrayList的元素是HashMap，key是pluginId，value是插件实例
     */
    private ArrayList<HashMap<String, IPlugin>> mAllPlugins;

    private ArrayList<IActivityListener> mActivityListeners;
    private Map<String, ILoginService> mAllLoginServices;

    /**
     * 对所有已创建的plugin执行init
     */
    public void initPlugin() {
        // Reads slot 0, which is keyed by id, so each plugin is initialised once even if it also
        // appears in several service slots.
        Map<String,IPlugin> plugins = mAllPlugins.get( 0 );
        Iterator<IPlugin> it = plugins.values().iterator();
        while( it.hasNext() ) {
            IPlugin plugin = it.next();
            plugin.init();
        }
    }

    /**
     * 释放指定的plugin，可以单独释放某一个，也可以一次性释放所有的plugin
     * @param pluginId - 要释放的plugin id，为空时释放所有plugin
     */
    public void disposePlugin( String pluginId ) {
        Util.log( "PluginManager.", "disposePlugin:", pluginId );
        // An empty id disposes and clears every slot; a non-empty id is disposed and removed from
        // each slot holding it, leaving other plugins untouched.
        if ( pluginId.isEmpty() ) {
            for ( int i = 0; i < mAllPlugins.size(); i += 1 )  {
                for (IPlugin p : mAllPlugins.get(i).values()) {
                    p.dispose();
                }
                mAllPlugins.get(i).clear();
            }
        } else {
            for (int i = 0; i < mAllPlugins.size(); i += 1) {
                if (mAllPlugins.get(i).containsKey(pluginId)) {
                    Util.log( "PluginManager.", "disposePlugin: dispose the very plugin,", pluginId );
                    mAllPlugins.get(i).get(pluginId).dispose();
                    mAllPlugins.get(i).remove(pluginId);
                }
            }
        }
    }

    /**
     * 从json字符串中加载plugin，"native"数组中的每一项按className创建插件实例并加入管理
     * @param jsonStr - 插件配置的json字符串
     */
    public void loadPlugin( String jsonStr ) {
        try {
            JSONObject pluginConfig = new JSONObject(jsonStr);
            JSONArray pluginMap;
            // A config without a native array loads nothing and returns without a warning.
            if (pluginConfig.has("native")) {
                pluginMap = pluginConfig.getJSONArray("native");
            } else {
                return;
            }
            for ( int i = 0; i < pluginMap.length(); i += 1 ) {
                try {
                    JSONObject pluginJson = pluginMap.getJSONObject( i );
                    // The class is created through its public no-argument constructor; a missing
                    // class, a missing constructor or a class that is not an IPlugin throws here
                    // and skips only this entry.
                    Object instance = Class.forName(pluginJson.getString("className")).newInstance();
                    IPlugin plugin = (IPlugin) instance;
                    if ( plugin == null ) {
                        throw new SDKErrorException(6, 0, pluginJson.getString("className") + " is not a valid plugin");
                    }
                    // The plugin receives its own config entry re-serialised with four-space
                    // indentation; setPluginManager runs only after createWithParam and addPlugin
                    // return without throwing.
                    plugin.createWithParam( pluginJson.toString(4) );
                    addPlugin( plugin );
                    if ( instance instanceof INeedPluginManager ) {
                        ((INeedPluginManager) instance).setPluginManager( this );
                    }
                } catch ( Exception e ) {
                    Util.warning("PluginManager.loadPlugin error when load json ", i, ":", jsonStr, "error:\n", e.getMessage(), "stack\n", Log.getStackTraceString(e));
                    // Logging and continuing keeps one bad entry from blocking the rest of the
                    // array.
                    continue;
                }

            }
        } catch (Exception e) {
            Util.warning("PluginManager.loadPlugin error:", e.toString());
            return;
        }

    }

    /**
     * 获取type服务分类下所有的plugin名字列表
     * @param type - 预定义的service分类type
     * @return 一个encode之后的字符串，可通过Util.decodeStruct获取
     */
    public String getPluginList( int type ) {
        Util.log( "PluginManager.", "getPluginList for type ", type );
        ArrayList<String> result = new ArrayList<String>();
        // Filters slot 0 by each plugin's declared services rather than reading slot type. The
        // output is flattened triples of id, type and version: two matches give six fields joined
        // by the U+0001 delimiter, and no match gives an empty string.
        Map<String, IPlugin> plugins = mAllPlugins.get(0);
        Iterator<IPlugin> iter = plugins.values().iterator();
        while ( iter.hasNext() ) {
            IPlugin plugin = iter.next();
            int idx = Util.indexOf( plugin.getServices(), type );
            if (idx < 0) {
                continue;
            }
            result.add(plugin.getPluginID());
            result.add(plugin.getPluginType());
            result.add(plugin.getPluginVersion());
        }
        return Util.encodeStruct(result);
    }

    public void addPlugin( IPlugin plugin ) {
        String id = plugin.getPluginID();
        int [] services = plugin.getServices();

        // Ids are checked only against slot 0: a duplicate is logged and dropped, so the first
        // plugin with an id keeps it and the later one reaches no service slot.
        if ( mAllPlugins.get(0).containsKey( id ) ) {
            Util.log( "addPlugin ----> plugin id duplicated at ", id);
            return ;
        } else {
            mAllPlugins.get(0).put(id, plugin);
        }

        if ( services.length > 0 ) {
            for (int i = 0; i < services.length; i += 1) {
                // A service number outside 0 to 8 throws IndexOutOfBoundsException after the
                // plugin is already in slot 0 and in any earlier service slots.
                mAllPlugins.get(services[i]).put(id, plugin);
            }
        }
    }

    public PluginManager() {
        mCallbackManager = new CallbackManager( this );
        mAllPlugins = new ArrayList<HashMap<String, IPlugin>>();
        mActivityListeners = new ArrayList<IActivityListener>();
        mAllLoginServices = new HashMap<String, ILoginService>();

        // Creates kServiceCount (9) empty maps so every index from 0 to 8 exists before addPlugin
        // or walkPlugin indexes into the list.
        for ( int i = 0; i < kServiceCount; i += 1 ) {
            mAllPlugins.add(new HashMap<String, IPlugin>());
        }
    }

}
