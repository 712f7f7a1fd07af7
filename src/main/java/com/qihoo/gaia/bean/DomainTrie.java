/*
 * Stores lowercased words in a character trie where each node counts the stored words passing
 * through it. insert ignores a word already present, so those counts match distinct words. search
 * walks the path and checks the end flag; deleteWord uses the counts to cut off the first branch
 * used by that word alone.
 */
package com.qihoo.gaia.bean;

import android.text.TextUtils;

import java.util.LinkedList;

public class DomainTrie {
    /**
     * Placeholder root whose content is never compared; words begin at its children.
     */
    private Node root = new Node(' ');

    class Node {
        char content;// 节点内容
        boolean isEnd;// 是否是单词末尾
        LinkedList<Node> childList;// 子节点链表
        /**
         * After inserting "ab" and "ac", node a holds 2 while b and c each hold 1.
         */
        int count;// 后缀单词数量

        public Node(char c) {
            childList = new LinkedList<Node>();
            isEnd = false;
            content = c;
            count = 0;
        }

        /**
         * Linear scan of the children; null when none holds this character.
         */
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

    public boolean isEmpty() {
        if (root == null || root.childList == null || root.childList.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 插入一个单词
     */
    public void insert(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        word = word.toLowerCase();
        // 检查这个单词是否在这个字典树中，这里可以根据具体的需要来定
        if (search(word)) {
            return;
        }
        // 加入到树中
        Node current = root;
        for (int i = 0; i < word.length(); i++) {
            Node child = current.subNode(word.charAt(i));// 是否存在
            if (child != null) {
                current = child;
            } else {
                current.childList.add(new Node(word.charAt(i)));
                current = current.subNode(word.charAt(i));
            }
            // 后缀增1
            current.count++;
        }
        // 将单词的最后一个字符设置成end状态
        current.isEnd = true;
    }

    /**
     * 查找一个单词
     */
    public boolean search(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        word = word.toLowerCase();
        Node current = root;
        for (int i = 0; i < word.length(); i++) {
            Node child = current.subNode(word.charAt(i));// 是否存在
            if (child != null) {// 存在，继续往下走
                current = child;
            } else {// 不存在，查询结束
                return false;
            }
        }
        // Reaching the last character is not enough: with only "abc" stored, "ab" ends on b, whose
        // end flag is false.
        if (current.isEnd == true) {// 判断单词是否结束
            // 以此单词结尾，表示单词存在
            return true;
        } else {
            return false;
        }
    }

  

    /**
     * 删除一个单词
     */
    public void deleteWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        word = word.toLowerCase();
        // 存在
        if (search(word)) {
            Node current = root;
            Node child;
            // 路劲节点的后缀数量(含自己)
            for (char c : word.toCharArray()) {
                child = current.subNode(c);
                // 后缀单词，至多删除一个
                if (child.count == 1) {
                    current.childList.remove(child);
                    return;
                }

                // 进入下一层
                current = child;
                child.count--;
            }
            // 该单词的最后一个节点设为false
            current.isEnd = false;
        }

    }

}
