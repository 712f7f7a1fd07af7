/*
 * Words live in a plain ArrayList rather than in Node objects: insert trims, lowercases and
 * appends without checking for duplicates, search scans for an equal string, and deleteWord
 * removes one match. buildTestData and startTest fill the list with generated words and log build
 * time, an estimated memory size and lookup time.
 */
package com.qihoo.gaia.bean;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class WebsiteTrie {
    private Node root = new Node(' ');
    private int nodeCount = 0;
    private int memSize = 0;

    class Node {
        char content;// 节点内容
        boolean isEnd;// 是否是单词末尾
        LinkedList<Node> childList;// 子节点链表
        int count;// 后缀单词数量

        public Node(char c) {
            childList = new LinkedList<Node>();
            isEnd = false;
            content = c;
            count = 0;
        }

        public Node subNode(char c) {
            Node childNode = null;
            if (childList != null) {
                for (Node eachChild : childList) {
                    if (eachChild.content == c) {
                        childNode = eachChild;
                        break;
                    }
                }
            }
            return childNode;
        }

    }

    /**
     * May hold the same word more than once; isEmpty checks this list, not the root node.
     */
    private ArrayList<String> mList = new ArrayList<String>();

    public WebsiteTrie() {
        nodeCount = 0;
        memSize = 0;
    }

    /**
     * 测试，缺省构建10W个单词
     */
    public void buildTestData() {
        long startTime = System.nanoTime();
        memSize = 0;
        for (int i = 0; i < 100000; i++) {
            String text = "Text" + i + "abc";
            mList.add(text);

            // 计算单词所占大小
            int strlen = text.length() * 2;
            // 估算字符串对象的大小，按8字节取整
            strlen = 43 + strlen;
            strlen = strlen / 8;
            strlen = strlen * 8;
            memSize += strlen;
        }
        long endTime = System.nanoTime();
        LogUtil2.logWithTag("DebugDebug", "Search Mem:" + memSize + ";build time:" + (endTime - startTime));
    }

    public void startTest() {
        long currentTime = System.nanoTime();
        Random r = new Random(currentTime);
        long searchTime = System.nanoTime();
        for (int i = 0; i < 10; i++) {
            // nextInt may be negative, giving a negative remainder and a word such as "Text-5abc"
            // that buildTestData never adds, so some timed lookups miss.
            String text = "Text" + (r.nextInt() % 100000) + "abc";
            search(text);
        }
        LogUtil2.logWithTag("DebugDebug", "Search Time:" + (System.nanoTime() - searchTime));
    }

    public boolean isEmpty() {
        if (mList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 计算内存
     */
    public int calMem() {
        if (root == null) {
            return 0;
        } else {
            return nodeCount;
        }
    }

    public void insert(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Trimming here and in search and deleteWord makes " Example.com " and "example.com" the
        // same entry.
        word = word.trim().toLowerCase();
        mList.add(word);
    }

    /**
     * 查找一个单词
     */
    public boolean search(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        word = word.trim().toLowerCase();
        return mList.contains(word);
    }

    /**
     * 删除一个单词
     */
    public void deleteWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        word = word.trim().toLowerCase();
        try {
            // word is a String, so this is remove(Object): it drops only the first equal entry,
            // and a word inserted twice is still found afterwards.
            mList.remove(word);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
