package com.qihoo.haosou.core;

import java.util.ArrayDeque;

public class TaskQueue<E> extends ArrayDeque<E> {
}
