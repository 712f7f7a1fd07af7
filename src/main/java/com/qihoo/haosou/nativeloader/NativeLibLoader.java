/*
 * Copies a native library for the device's CPU family out of the app's assets into a private
 * directory and returns its path for loading, or null. extractLibrary reads "library/<abi>/<name>"
 * from the assets. It reuses an existing copy only when that copy's MD5 matches the asset's bytes;
 * otherwise it copies afresh and checks the hash again. A copy that passes gets chmod 755 before
 * its path is returned.
 */
package com.qihoo.haosou.nativeloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.qihoo.haosou.msearchpublic.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class NativeLibLoader {
    private static String getCpuAbi(){
        String  mCpuAbi = "armeabi";
        try {

            String abi = Build.CPU_ABI;
            String abi2 = Build.CPU_ABI2;

            // armeabi is tested first across both ABI fields, so CPU_ABI "x86" with CPU_ABI2
            // "armeabi-v7a" yields "armeabi". A value such as "arm64-v8a" contains none of the
            // three strings and also ends as "armeabi".
            if(abi != null && abi.contains("armeabi") || (abi2 != null && abi2.contains("armeabi"))){
                mCpuAbi = "armeabi";
            } else if(abi != null && abi.contains("mips") || (abi2 != null && abi2.contains("mips"))){
                mCpuAbi = "mips";
            }else if(abi != null && abi.contains("x86") || (abi2 != null && abi2.contains("x86"))){
                mCpuAbi = "x86";
            }else{
                mCpuAbi = "armeabi";
            }

        } catch (Exception e) {

        }

        return mCpuAbi;
    }
    public static String extractLibrary(Context context, String libName) {
        File soDir = context.getDir("MyLibs", Context.MODE_PRIVATE);
        if(!soDir.exists()){
            soDir.mkdirs();
        }

        String libPath = String.format("library/%s/%s",getCpuAbi(),libName);
        File soFile = new File(soDir,libName);
        String libHashMd5 = "";
            AssetManager assetManager = context.getAssets();

            if(soFile.exists()){
                // If the asset is missing, its hash is null, so the existing copy is deleted, the
                // copy below fails, and the method returns null.
                libHashMd5 = readAssetMd5(assetManager,libPath);
                String localHashMd5 = HashUtil.md5(soFile);
                // The hex digests are compared ignoring case.
                if(libHashMd5!=null&&libHashMd5.equalsIgnoreCase(localHashMd5)){
                    // A chmod failure is only printed; the path is still returned.
                    try{
        				java.lang.Process chmod = Runtime.getRuntime().exec(                    
        					"chmod 755 " + soFile.getPath());
        					chmod.waitFor();
        			}
        			catch (Throwable e) {
        			    e.printStackTrace();
        			}
                    return soFile.getPath();//校验一致，则传递so路径进行加载
                }
                else{
                    soFile.delete();//校验不一致，则对本地老的so文件进行删除
                }
            }

            // Runs on a first extraction or after a mismatched copy was deleted. The written file
            // is hashed again rather than trusting the copy.
            if(copyAsset(assetManager,libPath,soFile.getPath())){
                libHashMd5 = readAssetMd5(assetManager,libPath);
                String localHashMd5 = HashUtil.md5(soFile);
                if(libHashMd5!=null&&libHashMd5.equalsIgnoreCase(localHashMd5)){
                    try{
                        java.lang.Process chmod = Runtime.getRuntime().exec(
                            "chmod 755 " + soFile.getPath());
                            chmod.waitFor();
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return soFile.getPath();//校验一致，则传递so路径进行加载
                }
                else{
                    soFile.delete();
                    return null;
                }
            }

        // Reached when the asset could not be opened or written.
        return null;
    }

    private static String readAssetMd5(AssetManager asm,String url){

        String md5 = null;
        InputStream is = null;
        try {
            // The whole asset is buffered in memory and hashed in one go; any exception leaves the
            // result null.
            ByteArrayOutputStream bous = new ByteArrayOutputStream();
            is = asm.open(url);
            byte[] buffer = new byte[8 * 1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                bous.write(buffer, 0, length);
            }
            md5 = HashUtil.md5(bous.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(is!=null)
                    is.close();
            } catch (Exception e) {
            }
        }
        return md5;
    }

    private static boolean copyAsset(AssetManager asm,String asset, String path) {
        boolean isCopySuccess = false;
        InputStream is = null;
        FileOutputStream fous = null;
        try {
            is = asm.open(asset);
            fous = new FileOutputStream(path);
            byte[] buffer = new byte[8 * 1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                fous.write(buffer, 0, length);
            }

            // Success is decided only by the file existing after every byte was written; an
            // exception before this point leaves the result false.
            isCopySuccess = new File(path).exists();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(is!=null)
                is.close();
            } catch (Exception e) {
            }
            try {
                if(fous!=null)
                fous.close();
            } catch (Exception e) {
            }
        }
        return isCopySuccess;
    }
}
