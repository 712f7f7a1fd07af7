/*
 * Loads plugin APK files through DexClassLoader and keeps one Plugin2 per plugin name in a map
 * shared across the process. loadPlugin may first copy the plugin file out of the assets, once per
 * app version and flag key. It then returns the cached Plugin2 or has createPlugin build one.
 * createPlugin recreates a dex output folder under the files directory and loads the file only
 * when the MD5 of its signing certificates matches a fixed value. It then calls the launcher
 * class's static main(Context, Map). unloadAll empties the cache, so the next load builds new
 * class loaders.
 */
package com.qihoo.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.qihoo.util.FileUtil;
import com.qihoo.util.GlobalFlagUtil;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PluginManager2 {
	
	/**
	 * Creates the instance on the first call; later calls return that same object, so every caller
	 * works on one plugins map.
	 */
	public static PluginManager2 getInstance(){
		if(instance == null){
			instance = new PluginManager2();
		}
		return instance;
	}

	private PluginManager2(){}

	private static PluginManager2 instance;
	
	/**
	 * Cache keyed by plugin name. A name found here is returned by loadPlugin without reading the
	 * file again, so a changed plugin file under the same name is loaded only after unloadAll.
	 */
	private Map<String, Plugin2> plugins = new HashMap<String, Plugin2>();

	/**
	 * Drops every cached Plugin2 and asks for a garbage collection; afterwards any loadPlugin call
	 * for any name goes through createPlugin again.
	 */
	public void unloadAll(){
		if(plugins == null){
			plugins = new HashMap<String, Plugin2>();
		}
		plugins.clear();
		System.gc();
	}

	/**
	 * Deletes children before their directory, because File.delete fails on a non-empty directory.
	 * A null argument is ignored, and a null listFiles result skips straight to the delete.
	 */
	private void deleteRecursive(File fileOrDirectory) {
        if( fileOrDirectory==null )return;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }
	
	/**
	 * Returns the MD5 of the bytes as 32 uppercase hex digits. Each signed byte is shifted into
	 * 0..255 (-1 becomes 255, written FF), and values under 16 get a leading zero, so 10 is
	 * written 0A rather than A.
	 */
	public static String md5(byte[] source) {
	    MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.update(source, 0, source.length);
        byte[] hash = digest.digest();
        int value;

        StringBuffer buf = new StringBuffer();
        for (int offset = 0; offset < hash.length; offset++) {
            value = hash[offset];
            if (value < 0)
                value += 256;
            if (value < 16)
                buf.append("0");
            buf.append(Integer.toHexString(value));
        }
        return buf.toString().toUpperCase();
    }

    /**
     * Concatenates the raw bytes of all signatures in array order and hashes the result with md5,
     * so the digest depends on signature order; null is returned only when writing to the stream
     * throws.
     */
    private String signatureHash(Signature[] signatures) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
          for (Signature sig : signatures) {
            out.write(sig.toByteArray());
          }
            return md5(out.toByteArray());
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	/**
	 * Reads the signing certificates from the archive file without installing it. Returns true
	 * only when their combined MD5 equals the fixed expected digest, and false when the archive
	 * cannot be parsed or carries no signatures.
	 */
	private boolean isSignatureValid(Context context, String path){
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (packageInfo != null && packageInfo.signatures != null) {
            Signature[] signatures = packageInfo.signatures;
            String signatureDigest = signatureHash(signatures);
            String MD5_HASH = "3C82988056BBD600F3CA86F3179F32C2";
            if(signatureDigest.equals(MD5_HASH))
            	return true;
        }
        return false;
	}
	
	public Plugin2 loadPlugin(Context context, String pluginName, String pluginPath, String launcher, String globalFlagKey, String assetPath){
		//GlobalFlag不为空且当前版本还未设置时，才从Asset里面复制插件
		boolean needCopy = !TextUtils.isEmpty(globalFlagKey) && !GlobalFlagUtil.hasGlobalFlag(context, globalFlagKey);
		Plugin2 plugin = null;
		if(needCopy){
			// The flag is written before the copy is tried, so a failed or skipped copy is not
			// attempted again until the app's version code changes. An exception here returns null
			// without checking the cache.
			try {
				GlobalFlagUtil.setGlobalFlag(context, globalFlagKey);
				if(TextUtils.isEmpty(pluginPath))return null;
				File dexFile = new File(pluginPath);
		        if (!TextUtils.isEmpty(assetPath) && !dexFile.exists()) {
		            FileUtil.copyToFile(context.getAssets().open(assetPath), pluginPath);
		        }
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
        // Once a name is cached, the cached plugin wins over pluginPath, so a second call with
        // another path under the same name returns the first plugin.
        if(plugins.containsKey(pluginName)){
        	plugin = plugins.get(pluginName);
        }else{
        	plugin = createPlugin(context, pluginName, pluginPath, launcher);
        }
        return plugin;
	}

	/**
	 * Old optimized output for this name is deleted only when the name is not cached yet. A fresh
	 * subfolder named by the current time in milliseconds is then made for DexClassLoader output,
	 * such as files/dex/<name>/<millis>.
	 */
	private Plugin2 createPlugin(Context context, String pluginName, String pluginPath, String launcher){
		Plugin2 plugin = null;
        if(!plugins.containsKey(pluginName)){
        	File dexDir = new File(context.getFilesDir().getAbsolutePath() + "/dex/" + pluginName + "/");
        	deleteRecursive(dexDir);
        }
        final String optimizedDexOutputPath = context.getFilesDir().getAbsolutePath() + "/dex/" + pluginName + "/" + System.currentTimeMillis();
            File dexOutputDir = new File(optimizedDexOutputPath);
            dexOutputDir.mkdirs();
        ClassLoader classLoader = null;
        try {
        	// The loader is built only on a signature match. It gets an empty native library path
        	// and this class's loader as parent, so classes the host can already see are resolved
        	// from the parent first.
        	if (isSignatureValid(context, pluginPath)) {
        		classLoader = new DexClassLoader(pluginPath, optimizedDexOutputPath, "", getClass().getClassLoader());
        	}
        } catch (Exception e ) {
            e.printStackTrace();
            classLoader = null;
        }
        // When the signature check fails or loading throws, nothing is cached and null is
        // returned, so the next call starts again from scratch.
        if(classLoader != null){
        	plugin = new Plugin2();
        	plugin.setName(pluginName);
    		plugin.setPath(pluginPath);
    		plugin.setClassLoader(classLoader);
        	// The launcher must declare a public static main(Context, Map), which receives the
        	// context and a new empty HashMap. Any failure here, including a missing class or
        	// method, is only printed, and the plugin is still cached with whatever mainClass was
        	// set.
        	if(launcher != null){
                try {
                	Class<?> mainClass = classLoader.loadClass(launcher);
                	plugin.setMainClass(mainClass);
                    Method m = mainClass.getMethod("main", new Class<?>[]{ Context.class, Map.class });
                    m.invoke(mainClass, new Object[]{context, new HashMap<String, String>()});
                } catch (Throwable r) {
                    r.printStackTrace();
                }
        	}
        	plugins.put(pluginName, plugin);
        }
        return plugin;
    }
}
