/*
 * Loads an asset CSV of "name,domain" rows into memory and suggests URLs from it by scanning those
 * rows in order. The constructor reads the asset once; each kept row becomes a three-element array
 * of name, domain and a key label taken from the domain. getUrlSug then matches user input against
 * the name and that label and appends SugItem cards until the caller's list holds five.
 */
package com.qihoo.gaia.bean;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.qihoo.gaia.view.sugess.SugItem;
import com.qihoo.haosou.core.view.CardBase;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CsvTrie {
    /**
     * Each entry is {name, domain, key label}; filled by loadCsvListFromFile and read by
     * getUrlSug.
     */
    ArrayList<String[]> csvList = new ArrayList<String[]>();
    ArrayList<SugItem> sugList = new ArrayList<SugItem>();
    private final int URL_SUG_MAX = 5;
    
    public CsvTrie(final Context context, String csvName) {
        loadCsvListFromFile(context, csvName);
    }
    
    /**
     * Appends rather than replaces, so a second call on the same instance adds the rows again.
     * Without resources or assets it returns with nothing loaded; an I/O error is logged and rows
     * read before it are kept.
     */
    public void loadCsvListFromFile(final Context context, String csvName) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        LogUtil2.logMessage("time1=" + System.currentTimeMillis());
        
        Resources res = context.getResources();
        if(res == null) {
            return;
        }
        
        AssetManager am = res.getAssets();
        if(am == null)
        {
            return;
        }
        
        try {
            isr  = new InputStreamReader(am.open(csvName));
            br = new BufferedReader(isr);
            
            int k = 0;
            while (true) {
                String line = br.readLine();
                if(line == null) {
                    break;
                }
                
                // k counts every line read, skipped ones included, so the logged line count can
                // exceed the list size.
                k++;
                
                String[] info = new String[3];
                
                String[] urlArray = line.split(",");
                if(urlArray == null) {
                    continue;
                }
                
                // Lines with no comma or an extra comma are skipped, so names and domains cannot
                // contain commas.
                if(urlArray.length != 2) {
                    continue;
                }
                
                info[0] = urlArray[0];
                info[1] = urlArray[1];
                
                urlArray = info[1].split("[.]");
                if(urlArray == null) {
                    continue;
                }
                
                if(urlArray.length < 2)   //域名至少包含两段.
                {
                    continue;
                }
                if(urlArray.length == 2) {
                    info[2] = urlArray[0];
                } else if(urlArray.length > 2) {
                    info[2] = urlArray[1];
                }
                csvList.add(info);
            }
            
            LogUtil2.logMessage("time2=" + System.currentTimeMillis());
            LogUtil2.logMessage("line=" + k + " size=" + csvList.size());
        } catch (Exception e) {
            LogUtil2.logException(e);
        } finally {
            try {
                if(isr != null) {
                    isr.close();
                }
                if(br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void getUrlSug(List<CardBase> searchSug, String sugStr) {
        if(TextUtils.isEmpty(sugStr) || csvList.size() <= 0) {
            return;
        }
        
        if(sugStr.startsWith("www.")) {
            sugStr = sugStr.replaceFirst("www[.]", "");
            if(sugStr.length() <= 0)
                return;
        }
        
        for(int i=0; i< csvList.size(); i++) {
            String[] info = csvList.get(i);
            if(info.length != 3) {
                continue;
            }

            // Matches by substring on name or key label, not the full domain, so "com" finds
            // nothing unless a name or label contains it.
            if(info[0].contains(sugStr) || info[2].contains(sugStr)) {
                SugItem si = new SugItem(info[0], info[1], info[2]);
                searchSug.add(si);
                // The cap includes items already in searchSug, so a list holding two items gets at
                // most three more.
                if(searchSug.size() == URL_SUG_MAX) {
                    break;
                }
            }
        }
    }
}
